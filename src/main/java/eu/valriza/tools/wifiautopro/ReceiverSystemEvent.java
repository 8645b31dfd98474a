/*
 * Turns system broadcasts into numbered operation codes and forwards them to the app's background
 * service, starting that service first when it is not running. onReceive reads the stored
 * configuration and maps Wi-Fi, connectivity and screen actions only while the app-enable flag is
 * set; boot is handled on its own. checkAndRunService then either broadcasts at once, or stops and
 * restarts the service. In the restart case startServiceIdentifier polls on a thread until the
 * service publishes an identifier, and sendBroadcastService then delivers the code.
 */
package eu.valriza.tools.wifiautopro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class ReceiverSystemEvent extends BroadcastReceiver {
	
	/**
	 * Built on the first send and reused afterwards; each send overwrites its two extras with the
	 * current codes.
	 */
	Intent intent_broadcast_from_receiver_to_service = null;
	
	/**
	 * Set just before the poll thread starts and cleared by that thread when polling ends, so
	 * checkAndRunService takes the broadcast path while a poll is pending.
	 */
	boolean b_thread_runned = false;
	Thread thr_thread_check_service = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			
			VonConfigurations cc = new VonConfigurations(context);
			VonConfigurations.ConfigurationsDataRecord cdr = cc.getConfiguration();
			
			boolean b_wifi_state_send_to_service = false;
			boolean b_service_check_and_start = false;
			int i_operation = 0;
			
			String s_action = intent.getAction();
			
			int i_wifi_mode = 0;

			//IBA AK JE TOTO ZAPNUTE MOZES RIESIT SCREEN_ON NA ZNOVA ZAPOJENIE DO SIETE
			
			if ( cdr.cdr_b_CONST_NON_PREF_ACTUAL_APP_ENABLE == true ) {
				
				if (s_action.equals("android.net.wifi.WIFI_STATE_CHANGED")) { //zmena v wifi rohranici
					
					// A missing extra defaults to WIFI_STATE_UNKNOWN and maps to 10. A value
					// outside the five cases leaves i_operation at 0.
					int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					
					switch(extraWifiState){
						case WifiManager.WIFI_STATE_DISABLING:
							i_operation = 11;
							break;
						case WifiManager.WIFI_STATE_DISABLED:
							i_operation = 12;
							break;
						case WifiManager.WIFI_STATE_ENABLING:
							i_operation = 13;
							break;
						case WifiManager.WIFI_STATE_ENABLED:
							i_operation = 14;
							break;
						case WifiManager.WIFI_STATE_UNKNOWN:
							i_operation = 10;
							break;
					}
					
					b_wifi_state_send_to_service = true;
					b_service_check_and_start = true;
				}
				
				if (s_action.equals("android.net.wifi.STATE_CHANGE")) { //status rohranica (ak sa zmeni stav rohranica tak aj toto spravi zmenu)
					i_operation = 15;
					b_wifi_state_send_to_service = true;
					b_service_check_and_start = true;
				}
				
				if (s_action.equals("android.net.conn.CONNECTIVITY_CHANGE")) { //pripojenie na WIFI, odpojenie od WIFI (aj 3G)
					i_operation = 16;
					b_wifi_state_send_to_service = true;
					b_service_check_and_start = true;
				}
				
				if (s_action.equals(Intent.ACTION_SCREEN_ON) || s_action.equals(Intent.ACTION_SCREEN_OFF)) { //zapnutie obrazovky
					
					if (s_action.equals(Intent.ACTION_SCREEN_ON)) { //zapnutie obrazovky
						i_operation = 20;
						
						long l_service_lch = cc.getLongConfigurationsByName(VonConfigurations.CONST_SERVICE_LCH);
						long l_now = AppMethodsDate.getTimeInMillis();
						
						// Example: stored 1000 ms and now 12000 ms gives 11000 > 10000, so
						// i_wifi_mode becomes 1 and 12000 is stored. A second screen-on at 15000
						// gives 3000, so the mode stays 0 and the stored time is kept.
						long l_delta = 10000;
						if (l_now - l_service_lch > l_delta) { //delta z servisu je vacsi ako znamy iba vtedy aktualizuj aby to nebolo zbytocne spamovanie servisu
							i_wifi_mode = 1;
							cc.setLongConfigurationsByName(VonConfigurations.CONST_SERVICE_LCH, l_now);
						}
					}
					if (s_action.equals(Intent.ACTION_SCREEN_OFF)) { //vypnutie obrazovky
						i_operation = 21;
					}
					
					b_wifi_state_send_to_service = true; //chod do servisu
					b_service_check_and_start = true;
				}
			}
				
			// Boot is checked outside the enable flag. With autostart on, it sets that flag for
			// later broadcasts, but no send flag is set, so only a plain check with codes 0, 0
			// follows and code 30 is not delivered.
			if (s_action.equals(Intent.ACTION_BOOT_COMPLETED)) { //start pocitaca, alebo globale zapnutie
				i_operation = 30;
				
				if (cdr.cdr_b_CONST_SYSTEM_AUTOSTART == true) {
					cc.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE, true);
					b_service_check_and_start = true;
				}
			}
				
			if ( b_wifi_state_send_to_service == true) {
				checkAndRunService(context, i_operation, i_wifi_mode);
			}
			else {
				if (b_service_check_and_start == true) {
					checkAndRunService(context, 0, 0);
				}
			}
		}
		catch (Exception e) {}
	}
	
	private void checkAndRunService(Context context, int i_type, int i_mode) {
		
		try {
			
			String s_identifier_from_service = ServiceMainApplication.getIdentifier();
			
			// The restart path needs all three conditions: service not running, no poll thread
			// flagged and no identifier published. Otherwise the code goes out at once by
			// broadcast.
			if (ServiceMainApplication.isServiceRunning() == false && b_thread_runned == false && s_identifier_from_service.equals("")) { //servis nebezi a nebezi ani thred a serviceIdentifier je prazdny
			
				String s_identifier = AppMethodsDate.getIdentifierDate(); //create identifier date
				
				// Stop comes before the poll thread and the start, so the thread is already
				// waiting when the new service is asked to start.
				AppMethodsVon.ServiceManagerStop(context, null, true, false, true); //stop
				startServiceIdentifier(context, i_type, i_mode); //start check identifier
				AppMethodsVon.ServiceManagerStart(context, null, true, false, true, 3, s_identifier, null); //start service
			}
			else {
				sendBroadcastService(context, i_type, i_mode); //send broadcast mode
			}
		}
		catch (Exception e) {}
	}

	public void startServiceIdentifier(final Context context, final int i_type, final int i_mode) {
		
		if (AppMethods.isThreadRunning(thr_thread_check_service) == false) {
			
			final Runnable r_runnable = new Runnable() {
				public void run() {
					
					String s_tmp = "";
					
					try {
						
						int i_iterator = 0;
						int i_max_iterator = 10;
						
						s_tmp = ServiceMainApplication.getIdentifier(); //cakaj na identifier
						
						// Polls up to 10 times at 500 ms intervals, about 5 seconds in all. If the
						// identifier never appears, the code is dropped without a send.
						while (s_tmp.equals("") && i_iterator < i_max_iterator) {
							i_iterator++;
							Thread.sleep(500); //cakaj a skontroluj znova
							s_tmp = ServiceMainApplication.getIdentifier();
						}
						
						if (s_tmp.equals("") == false) { //servis identifier na 100%
							sendBroadcastService(context, i_type, i_mode); //send broadcast mode
						}
						
						// Cleared after polling whether or not a broadcast was sent, so a later
						// event may start the service again.
						b_thread_runned = false;
					}
					catch (Exception e) {}
				}
			};
			
			try {
				b_thread_runned = true;
				thr_thread_check_service = new Thread(r_runnable);
				thr_thread_check_service.start();
			}
			catch (Exception e) {
				b_thread_runned = false;
			}
		}
	}
	
	private void sendBroadcastService(Context c_context, int i_operation, int i_mode) {
		
		try {
			
			if (intent_broadcast_from_receiver_to_service == null) {
				// The action is the service package name from AppMethods.getPackageNameService
				// plus a fixed suffix. The extras i_operation and i_mode carry the codes chosen in
				// onReceive.
				String s_broadcast_name_1 = AppMethods.getPackageNameService(c_context.getApplicationContext(), true) + ".f_r1_va_s";
				intent_broadcast_from_receiver_to_service = new Intent(s_broadcast_name_1);
			}
			
			if (intent_broadcast_from_receiver_to_service != null) {
				intent_broadcast_from_receiver_to_service.putExtra("i_operation", i_operation);
				intent_broadcast_from_receiver_to_service.putExtra("i_mode", i_mode);
				
				c_context.sendBroadcast(intent_broadcast_from_receiver_to_service);
			}
		}
		catch (Exception e) {}
	}
}
