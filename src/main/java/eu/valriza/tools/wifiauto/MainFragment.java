/*
 * Shows two toggle buttons, one for a Wi-Fi/connection state and one for a background service, and
 * keeps them in step with broadcasts exchanged with the rest of the app. Taps never change the
 * displayed state directly: they send an intent on the package-prefixed f_a_na_s action.
 * Broadcasts arriving on f_s_na_a reach stateReceiver, which stores the service, Wi-Fi and mobile
 * states and redraws through updateButtons. initViews must run first because it creates
 * serviceIntent, registers the receiver and creates prefs, and onDestroyView undoes the first two.
 * A Handler given by the host receives message 1 when a mode-2 broadcast reports the connection
 * up.
 */
package eu.valriza.tools.wifiauto;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.valriza.tools.wifiauto.services.NetworkController;
import eu.valriza.tools.wifiauto.services.ServiceMainApplication;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.R;

public class MainFragment extends Fragment {

    /**
     * Created in initViews; updateButtons and the Wi-Fi click read it, so neither may run before
     * initViews.
     */
    PrefsStore prefs = null;
    private FrameLayout startStopWifiLayout;
    private ImageButton wifiIcon;
    private TextView wifiLabel;
    private FrameLayout serviceLayout;
    private ImageButton serviceIcon;
    private TextView serviceLabel;

    /**
     * 10 is also the default used when an incoming broadcast lacks the state extra, so the initial
     * and "unreported" states are the same.
     */
    private int wifiState = 10;
    private int mobileState = 10;
    private Handler handler;
    private boolean serviceStarted = false;

    Intent serviceIntent;

    @SuppressLint("ValidFragment")
    public MainFragment(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * arg1 and arg2 are always zero; any send error is swallowed.
     */
    private void sendToHandler(int key, Object obj) {
        try {
            Message msg = handler.obtainMessage();
            msg.what = key;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
        catch (Exception ex) {}
    }

    /**
     * Nothing is sent unless initViews created serviceIntent; after onDestroyView it is null again. Every call
     * reuses the same Intent, so each send overwrites the previous extras. Modes used here: 1 for
     * the Wi-Fi button, 2 for the service button, 3 at setup.
     */
    private void broadcastState(int i_mode, boolean i_b_new_service_state, boolean i_b_new_wifi_state) {
        try {
            if(serviceIntent != null) {
                serviceIntent.putExtra("i_source", 1);
                serviceIntent.putExtra("i_mode", i_mode);
                serviceIntent.putExtra("b_service_started", i_b_new_service_state);
                serviceIntent.putExtra("b_wifi_started", i_b_new_wifi_state);
                getActivity().sendBroadcast(serviceIntent);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * The service button shows "stop" when running and "start" otherwise. For Wi-Fi, the combined
     * Wi-Fi/mobile state is used whenever KEY_MOBILE_ROOT_STATE is anything but -1; otherwise the
     * Wi-Fi-only state is used. Both B and C show "stop", and a state outside A, B or C leaves the
     * icon and label unchanged.
     */
    private void updateButtons() {
        if(serviceStarted) {
            serviceIcon.setImageResource(R.drawable.na_selector_ib_service_enabled);
            serviceLabel.setText(getResources().getString(R.string.d_service) + " " + getResources().getString(R.string.d_stop));
        }
        else {
            serviceIcon.setImageResource(R.drawable.na_selector_ib_service_disabled);
            serviceLabel.setText(getResources().getString(R.string.d_service) + " " + getResources().getString(R.string.d_start));
        }

        NetworkController.WifiState curWifiState = ServiceMainApplication.getWifiConnectionState(wifiState);
        NetworkController.WifiState curState = ServiceMainApplication.getCombinedState(wifiState, mobileState);
        if(prefs.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE) != -1) {
            curWifiState = curState;
        }

        if(curWifiState == NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF) {
            wifiIcon.setImageResource(R.drawable.na_selector_ib_wifi_disabled);
            wifiLabel.setText(getResources().getString(R.string.d_wifi) + " " + getResources().getString(R.string.d_start));
        }
        if(curWifiState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF) {
            wifiIcon.setImageResource(R.drawable.na_selector_ib_wifi_switching);
            wifiLabel.setText(getResources().getString(R.string.d_wifi) + " " + getResources().getString(R.string.d_stop));
        }
        if(curWifiState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON) {
            wifiIcon.setImageResource(R.drawable.na_selector_ib_wifi_enabled);
            wifiLabel.setText(getResources().getString(R.string.d_wifi) + " " + getResources().getString(R.string.d_stop));
        }

    }

    /**
     * Runs on each broadcast matching the f_s_na_a filter registered in initViews.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String msg = intent.getStringExtra("s_error");
                // Taken before the fields are overwritten so it reflects the state shown until
                // now.
                NetworkController.WifiState prevState = ServiceMainApplication.getCombinedState(wifiState, mobileState);

                serviceStarted = intent.getBooleanExtra("b_is_service_started", false);
                wifiState = intent.getIntExtra("i_main_wifi_state", 10);
                mobileState = intent.getIntExtra("i_main_mobile_state", 10);
                int mode = intent.getIntExtra("i_mode", 0);
                NetworkController.WifiState curState = ServiceMainApplication.getCombinedState(wifiState, mobileState);

                // Only an empty s_error redraws the buttons; a non-empty error leaves them as they
                // were, even though the three fields above have already changed. A missing extra
                // gives null, and the resulting exception is swallowed at the same point.
                if(msg.equals("")) {
                    updateButtons();

                    if(mode == 2) {  // notify the handler while the connection is up
                        if ((curState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)) {
                            sendToHandler(1, null);
                        }
                        if ((prevState == NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF) ||
                            (prevState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF) ||
                            (prevState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)) {

                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Throws if the receiver was never registered; the catch absorbs that.
            getActivity().unregisterReceiver(stateReceiver);
            if(serviceIntent != null) {
                // Clearing the intent makes any later broadcastState call a no-op.
                serviceIntent = null;
            }
        }
        catch (Exception ex) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Portrait selects fragment_main_p and landscape selects fragment_main_l; any other
        // orientation leaves the ID at 0.
        int resLandV = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.fragment_main_l : 0;
        int resId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.fragment_main_p : resLandV;
        View rootView = inflater.inflate(resId, container, false);
        initViews(rootView, savedInstanceState);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initViews(View v, Bundle savedInstanceState) {
        try {
            final String S_A_NA_S = AppMethods.getPackageNameService(getActivity().getApplicationContext(), true) + ".f_a_na_s";  // action of broadcasts sent to the service
            final String S_S_NA_A = AppMethods.getPackageNameService(getActivity().getApplicationContext(), true) + ".f_s_na_a";  // action of broadcasts received from the service

            // If registration fails, serviceIntent is still set, so taps are still sent while
            // replies are never heard.
            try {
                serviceIntent = new Intent(S_A_NA_S);
                getActivity().registerReceiver(stateReceiver, new IntentFilter(S_S_NA_A));
            }
            catch (Exception ex) {}

            prefs = new PrefsStore(getActivity().getApplicationContext());

            startStopWifiLayout = (FrameLayout) v.findViewById(R.id.fm_fl_start_stop_wifi);
            startStopWifiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same state selection rule as updateButtons, so a tap acts on exactly
                        // what the button currently shows.
                        int prefValue = prefs.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE);
                        NetworkController.WifiState curWifiState = ServiceMainApplication.getWifiConnectionState(wifiState);
                        NetworkController.WifiState curState = ServiceMainApplication.getCombinedState(wifiState, mobileState);
                        if (prefValue != -1) {
                            curWifiState = curState;
                        }

                        // The requested Wi-Fi flag is true only from state A, meaning turn on;
                        // from B or C it is false, meaning turn off. Any other state also gives
                        // false.
                        boolean b_wifi_started = curWifiState == NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF;
                        if (curWifiState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF) {
                            b_wifi_started = false;
                        }
                        if (curWifiState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON) {
                            b_wifi_started = false;
                        }

                        broadcastState(1, serviceStarted, b_wifi_started);
                    }
                    catch (Exception ex) {}

                }
            });
            wifiIcon = (ImageButton) v.findViewById(R.id.fm_ib_start_stop_wifi);
            wifiLabel = (TextView) v.findViewById(R.id.fm_tv_start_stop_wifi);

            serviceLayout = (FrameLayout) v.findViewById(R.id.fm_fl_start_stop_service);
            serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Requests the opposite of the last known service state. The Wi-Fi flag is
                        // fixed at false for mode 2.
                        broadcastState(2, !serviceStarted, false);
                    }
                    catch (Exception ex) {}
                }
            });
            serviceIcon = (ImageButton) v.findViewById(R.id.fm_ib_start_stop_service);
            serviceLabel = (TextView) v.findViewById(R.id.fm_tv_start_stop_service);

            // When the service already runs, the fields are seeded from its static state so the
            // first drawing is correct without waiting for a broadcast, and a mode-3 broadcast is
            // then sent.
            if(ServiceMainApplication.getServiceRunning()) {
                serviceStarted = ServiceMainApplication.getServiceEnabled();
                wifiState = ServiceMainApplication.getWifiState();
                mobileState = ServiceMainApplication.getMobileState();
                broadcastState(3, false, false);
            }

            // Must follow the findViewById calls and the creation of prefs, since updateButtons
            // dereferences all of them.
            updateButtons();
            setupViews();
        }
        catch (Exception ex) {}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void setupViews() {
        try {
            onInit();
        }
        catch (Exception ex) {}
    }

    /**
     * Empty hook for subclasses, called last in setup; exceptions from it are swallowed by
     * setupViews.
     */
    protected void onInit() {

    }

}
