/*
 * Reads and changes the device's Wi-Fi and mobile-data state. refreshNetworkState queries the
 * platform ConnectivityManager and WifiManager and caches the results in public fields. setWifi
 * refreshes first and then reads those fields, so its decision rests on current data.
 * setMobileData reaches a hidden platform method by reflection. The enums name the two network
 * kinds and encode a Wi-Fi state as an integer code that can be turned back into the enum.
 */
package eu.valriza.tools.wifiauto.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import eu.valriza.tools.wifiautopro.AppMethods;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkController {

    //----------------------------------------------------------------------------------------------
    // Variables for NetworkController (Class)
    //----------------------------------------------------------------------------------------------

    public boolean wifiEnabled = false;
    /**
     * Set from isConnectedOrConnecting, so a link still being established already counts as
     * connected.
     */
    public boolean wifiConnected = false;
    public NetworkInfo.State wifiNetState = NetworkInfo.State.UNKNOWN;

    public NetworkInfo.State mobileNetState = NetworkInfo.State.UNKNOWN;
    /**
     * Used for every system-service lookup, so the caller's Context must stay valid for as long as
     * this controller is used.
     */
    private Context context = null;

    //----------------------------------------------------------------------------------------------
    // Constructor for NetworkController (Class)
    //----------------------------------------------------------------------------------------------

    public NetworkController(Context context) {
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------
    // Public Methods for NetworkController (Class)
    //----------------------------------------------------------------------------------------------

    public void refreshNetworkState(NetworkType networkType) {

        // Any failure is swallowed and leaves the cached fields as they were. One example is
        // getNetworkInfo returning null when the device lacks that network type.
        try {
            ConnectivityManager mainConnectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Mobile is the default query type and only the Wi-Fi case changes it, so B_MOBILE
            // needs no branch in this first switch.
            int requestType = ConnectivityManager.TYPE_MOBILE;

            switch(networkType) {
                case A_WIFI :
                    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    // wifiEnabled is refreshed only for A_WIFI; a mobile refresh leaves it
                    // untouched.
                    wifiEnabled = wifiManager.isWifiEnabled();
                    requestType = ConnectivityManager.TYPE_WIFI;
                    break;
            }

            NetworkInfo networkInfo = mainConnectivityManager.getNetworkInfo(requestType);

            switch(networkType) {
                case A_WIFI :
                    wifiNetState = networkInfo.getState();
                    networkInfo.getDetailedState();
                    networkInfo.isConnected();
                    wifiConnected = networkInfo.isConnectedOrConnecting();
                    break;
                case B_MOBILE :
                    mobileNetState = networkInfo.getState();
                    networkInfo.isConnected();
                    networkInfo.isConnectedOrConnecting();
                    break;
                default :

                    return;
            }

            networkInfo.isAvailable();
        }
        catch(Exception e) {

        }
    }

    public boolean setWifi(boolean value) {
        boolean retVal = false;

        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            // Refreshing first makes wifiConnected current before the decision below whether to
            // switch Wi-Fi on.
            refreshNetworkState(NetworkType.A_WIFI);

            if (value) {
                // Enabling is skipped while Wi-Fi is connected or connecting, and retVal then
                // stays false. For example, setWifi(true) on a connected device changes nothing
                // and returns false.
                if (!wifiConnected) retVal = wifiManager.setWifiEnabled(true);
            }
            else {
                // Disabling is always requested, whatever the cached state.
                retVal = wifiManager.setWifiEnabled(false);
            }
        }
        catch(Exception e)  {

        }

        // Returns the platform's answer from setWifiEnabled, or false if a lookup or call threw.
        return(retVal);
    }

    public boolean setMobileData(boolean value, boolean testingOnly)	{
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean retVal = false;

        try {
            // Resolves the runtime class of the service object, which may be a platform subclass
            // rather than ConnectivityManager itself.
            Class<?> connectivityManagerClass =
                    Class.forName(connectivityManager.getClass().getName());

            // getDeclaredField searches only that exact class. If mService is declared elsewhere
            // in the hierarchy, the NoSuchFieldException branch ends the attempt with false.
            Field iConnectivityManagerField =
                    connectivityManagerClass.getDeclaredField("mService");

            // The field is private, so access checks must be lifted before get can read the
            // internal service object.
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);

            Class<?> iConnectivityManagerClass =
                    Class.forName(iConnectivityManager.getClass().getName());

            // Looks up setMobileDataEnabled taking a primitive boolean on the internal service's
            // own class; a missing method leads to the NoSuchMethodException branch.
            Method setMobileDataEnabledMethod =
                    iConnectivityManagerClass.getDeclaredMethod(
                            "setMobileDataEnabled", Boolean.TYPE);

            setMobileDataEnabledMethod.setAccessible(true);

            // With testingOnly set the lookup still runs but nothing is changed.
            if (!testingOnly)
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, value);

            // True means the reflective lookup succeeded and the call did not throw; it does not
            // confirm mobile data is on, and with testingOnly it is true without any change.
            retVal = true;
        }
        catch(ClassNotFoundException e) {
            // Each failure kind only prints its stack trace. retVal stays false because it is set
            // only after the lookups and the optional call succeed.
            e.printStackTrace();
        }
        catch(InvocationTargetException e) {
            e.printStackTrace();
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
        }
        catch(NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return(retVal);
    }

    //----------------------------------------------------------------------------------------------
    // Enum Definitations and other Classes for NetworkController (Class)
    //----------------------------------------------------------------------------------------------

    public enum NetworkType {
        A_WIFI,
        B_MOBILE
    }

    /**
     * Encodes Wi-Fi on/off and connected states as integer codes, with 0 standing for an unknown
     * state.
     */
    public enum WifiState {
        X_UNKNOW(0),
        A_WIFI_OFF__CONNECTION_OFF(1),
        B_WIFI_ON__CONNECTION_OFF(2),
        C_WIFI_ON__CONNECTION_ON(3);

        private int code;

        WifiState(int code) {
            this.code = code;
        }

        /**
         * Searches all values in turn. Any code without a match, such as 7 or -1, falls back to
         * X_UNKNOW, as does 0 through its own entry.
         */
        public static WifiState fromCode(int code) {

            for (WifiState wifiState : WifiState.values()) {
                if (wifiState.getCode() == code) return(wifiState);
            }

            return(WifiState.X_UNKNOW);
        }

        public int getCode() {
            return(code);
        }

        @Override
        public String toString() {
            // The text is derived from the numeric code only, so C_WIFI_ON__CONNECTION_ON is
            // rendered from 3 rather than from its name.
            return(AppMethods.IntToStr(code));
        }
    }
}
