package eu.valriza.tools.wifiautopro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Caches the last wifi and mobile status in public fields. The fields change only when
 * getConnectivityStatus runs, and they keep their previous values if it fails.
 */
public class ConnectivityCenter 
{	
	// I. Objects, variables and methods
	// A. Connection types
	public enum TypeConnectivity
	{ A_WIFI, B_MOBILE }; 
	
	// B. Wifi full status
	public enum WifiFullStatus
	{ A_WIFI_OFF__CONNECTION_OFF,        // Wifi is off 
	  B_WIFI_ON__CONNECTION_OFF,         // Wifi is active, but there is no wifi signal
	  C_WIFI_ON__CONNECTION_ON,          // Wifi is active and there is a wifi signal
	}
	
	// C. Connectivities status
	private Context wc_c_context;
	public boolean isWifiEnabled = false;
	public boolean WifiIsConnected = false;
	public boolean WifiIsConnectedOrConnecting = false;
	public boolean WifiIsAvailable = false;
	public NetworkInfo.State WifiState = NetworkInfo.State.UNKNOWN;
	public NetworkInfo.DetailedState WifiDetailedState = NetworkInfo.DetailedState.DISCONNECTED;
	
	// Mobile connectivities status
	public boolean MobileIsConnected = false;
	public boolean MobileIsConnectedOrConnecting = false;
	public boolean MobileIsAvailable = false;
	public NetworkInfo.State MobileState = NetworkInfo.State.UNKNOWN;
	
	// II. Object constructor
	public ConnectivityCenter(Context c_context)
	{
		wc_c_context = c_context;
	}
	
	// III. Methods
	// Check current connectivity by type
	public void getConnectivityStatus(TypeConnectivity tc_type)
	{
		try
		{
			// Get connectivity services
			ConnectivityManager connManager = (ConnectivityManager) wc_c_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			int conn_type = 0;
			switch (tc_type)
			{
				case A_WIFI:
					conn_type = ConnectivityManager.TYPE_WIFI;	
					WifiManager wm_wifi_manager = (WifiManager) wc_c_context.getSystemService(Context.WIFI_SERVICE);
					// isWifiEnabled is refreshed only for A_WIFI requests.
					isWifiEnabled = wm_wifi_manager.isWifiEnabled();
					break;
				case B_MOBILE:
					conn_type = ConnectivityManager.TYPE_MOBILE;	
					break;
			}
			
			// Current connectivities
			NetworkInfo info = connManager.getNetworkInfo(conn_type);
			// Check
			switch (tc_type)
			{
				case A_WIFI:
					WifiState = info.getState(); // Wifi state
					WifiDetailedState = info.getDetailedState(); // Wifi detailed state
					WifiIsConnected = info.isConnected(); // Wifi is connected?
					WifiIsConnectedOrConnecting = info.isConnectedOrConnecting(); // Wifi is connected or connecting?
					WifiIsAvailable = info.isAvailable(); // Wifi is available?
					break;
				case B_MOBILE:
					MobileState = info.getState(); // Mobile state
					MobileIsConnected = info.isConnected(); // Mobile is connected?
					MobileIsConnectedOrConnecting = info.isConnectedOrConnecting(); // Mobile is connected or connecting?
					MobileIsAvailable = info.isAvailable(); // Mobile is available?
					break;
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	// Enable or disable wifi
	public boolean switchOnOffWifiConnectivity(boolean b_switch_on_true__off_false)
	{
		boolean b_return = false;
		try
		{
			WifiManager wm_wifi_manager = (WifiManager) wc_c_context.getSystemService(Context.WIFI_SERVICE);			
			// Status is refreshed first so the switch-on check below reads current values.
			getConnectivityStatus(TypeConnectivity.A_WIFI);
			if (b_switch_on_true__off_false == true) 	// Switch on
			{
				// When wifi is already connected or connecting, nothing is called and false is
				// returned, so false does not always mean failure.
				if (WifiIsConnectedOrConnecting == false)
				{
					b_return = wm_wifi_manager.setWifiEnabled(true);
				}
			}
			else										// Switch off
			{
				b_return = wm_wifi_manager.setWifiEnabled(false);
			}
		}
		catch (Exception ex)
		{
		}
		return b_return;
	}
	

	// Switch on/off mobile data
	public boolean setMobileDataEnabled(boolean enabled, boolean testing_only)   
	{
		boolean b_return = false;
		ConnectivityManager conman = (ConnectivityManager) wc_c_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try 
		{   
		    // Reflection reaches ConnectivityManager's internal service object. Any lookup failure
		    // is caught and returns false.
		    Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
		    iConnectivityManagerField.setAccessible(true);
		    Object iConnectivityManager = iConnectivityManagerField.get(conman);
		    Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		    Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled" , Boolean.TYPE);
		    setMobileDataEnabledMethod.setAccessible(true);
		    
		    // Set mobile data
		    if (testing_only == false) 
		    { 
		    	// When testing_only is true, the result only shows that the method was found, and
		    	// mobile data is left unchanged.
		    	setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled); 
		    }
		    // All went right
		    b_return = true;
		} 
		catch (ClassNotFoundException e) 
		{   
		    e.printStackTrace();   
		} 
		catch (InvocationTargetException e)
		{
			e.printStackTrace();   	
		}
		catch (NoSuchMethodException e) 
		{   
		    e.printStackTrace();   
		} 
		catch (IllegalAccessException e) 
		{   
		    e.printStackTrace();   
		} 
		catch (NoSuchFieldException e) 
		{   
		    e.printStackTrace();   
		} 
		catch (Exception e) 
		{   
		    e.printStackTrace();   
		} 
		return b_return;
	}
}
