/*
 * Forwards home-screen widget events to the app's background service as mode codes 1 to 4 together
 * with widget ids. The events are update, delete, and two click actions marked with a
 * start_service extra. Each event goes through checkAndRunService, which either broadcasts at
 * once, or stops and restarts the service while a poll thread waits for the service's identifier
 * and then broadcasts. The static serviceIdentifier holds the last identifier seen, and comparing
 * it with the service's current one decides which path is taken.
 */
package eu.valriza.tools.wifiautopro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ReceiverWidgetProvider extends AppWidgetProvider {
	
	Intent intent_broadcast_from_receiver_to_service;
	
	// Static: the system makes a new receiver for each broadcast, and these must outlive it.
	static volatile String serviceIdentifier = "";
	static volatile boolean b_thread_runned = false;
	static Thread thr_thread_check_service = null;

	/**
	 * Actions the click intents must carry; onReceive acts on them only when the intent's
	 * start_service extra is true.
	 */
	public static String WIDGET_ACTION_ONCLICK_WIFI = "waoc_click1";
	public static String WIDGET_ACTION_ONCLICK_SERVICE = "waoc_click2";
	  
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	  
		try {
			
			ComponentName thisWidget = new ComponentName(context, ReceiverWidgetProvider.class);
			// All ids of this provider are sent, not just the appWidgetIds passed in. They serve
			// both as the ids for a service start and as the ids in the broadcast.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			int i_UPDATE_SERVICE = 1;
			
			checkAndRunService(context, i_UPDATE_SERVICE, allWidgetIds, allWidgetIds);
		}
		catch (Exception e) {}
	}
	  
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	  
		super.onDeleted(context, appWidgetIds);
	  
		try {
			
			int i_DELETED_SERVICE = 2;
			
			// Null is passed as the full id list, so a restart from here starts the service
			// without widget ids, while the broadcast still names the deleted ones.
			checkAndRunService(context, i_DELETED_SERVICE, null, appWidgetIds);
		}
		catch (Exception e) {}
	}
	  
	@Override
	public void onReceive(Context context, Intent intent) {
	  
	    super.onReceive(context, intent);
	    
	    try {
	    	int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	    	
	    	String s_action = intent.getAction();
	    	boolean b_start = intent.getBooleanExtra("start_service", false);
	    	
	    	if (b_start == true) {
	    		
	    		if (s_action.equals(WIDGET_ACTION_ONCLICK_WIFI)) {
	    			
	    			int i_ONCLICK_WIFI_MODE = 3;
	    			
		    		checkAndRunService(context, i_ONCLICK_WIFI_MODE, allWidgetIds, allWidgetIds);
	    		}
	    		
	    		if (s_action.equals(WIDGET_ACTION_ONCLICK_SERVICE)) {
	    			
	    			int i_ONCLICK_SERVICE_MODE = 4;
	    			
		    		checkAndRunService(context, i_ONCLICK_SERVICE_MODE, allWidgetIds, allWidgetIds);
	    		}
	    	}
	    }
	    catch (Exception e) {}
	}
	
	private void checkAndRunService(Context context, int i_type, int[] allappWidgetIds, int[] selappWidgetIds) {
		
		try {
			
			String s_identifier_from_service = ServiceMainApplication.getIdentifier();
			
			// The four grouped cases reduce to: stored and current identifiers differ, or both are
			// empty. Only a matching non-empty pair skips the restart; stored "" with current ""
			// still restarts when the service is not running.
			if (ServiceMainApplication.isServiceRunning() == false && b_thread_runned == false &&
					((serviceIdentifier.equals(s_identifier_from_service) == false && s_identifier_from_service.equals("") == false && serviceIdentifier.equals("") == true) || 
					(serviceIdentifier.equals(s_identifier_from_service) == false && s_identifier_from_service.equals("") == false && serviceIdentifier.equals("") == false) ||
					(serviceIdentifier.equals(s_identifier_from_service) == false && s_identifier_from_service.equals("") == true && serviceIdentifier.equals("") == false) ||
					(serviceIdentifier.equals(s_identifier_from_service) == true && s_identifier_from_service.equals("") == true && serviceIdentifier.equals("") == true))) {
			
				String s_identifier = AppMethodsDate.getIdentifierDate();  //create identifier date
				
				AppMethodsVon.ServiceManagerStop(context, null, true, false, true); //stop
				startServiceIdentifier(context, i_type, selappWidgetIds); //start check identifier
				AppMethodsVon.ServiceManagerStart(context, null, true, false, true, 3, s_identifier, allappWidgetIds); //start service
			}
			else {
				// Storing the current identifier gives the next event something to compare
				// against. This branch also runs while the service is up or a poll is pending.
				serviceIdentifier = s_identifier_from_service;
				
				sendBroadcastService(context, i_type, selappWidgetIds); //send broadcast mode
			}
		}
		catch (Exception e) {}
	}
	
	public void startServiceIdentifier(final Context context, final int i_type, final int[] appWidgetIds) {
		
		if (AppMethods.isThreadRunning(thr_thread_check_service) == false) {
			
			final Runnable r_runnable = new Runnable() {
				public void run() {
					
					String s_tmp = "";
					
					try {
						
						int i_iterator = 0;
						int i_max_iterator = 10;
						
						s_tmp = ServiceMainApplication.getIdentifier(); //cakaj na identifier
						
						// Up to 10 checks 500 ms apart, about 5 seconds. If the identifier stays
						// empty, no broadcast is sent and serviceIdentifier is unchanged.
						while (s_tmp.equals("") && i_iterator < i_max_iterator) {
							i_iterator++;
							Thread.sleep(500); //cakaj a skontroluj znova
							s_tmp = ServiceMainApplication.getIdentifier();
						}
						
						if (s_tmp.equals("") == false) { //servis identifier na 100%
							
							// Stored before sending, so a later event seeing the same non-empty
							// identifier takes the broadcast path instead of restarting.
							serviceIdentifier = s_tmp;
						
							sendBroadcastService(context, i_type, appWidgetIds); //send broadcast mode to service
						}
						
						// Cleared after polling whether or not a broadcast went out, so the next
						// event can choose the restart path again.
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
	
	private void sendBroadcastService(Context context, int i_widget_mode, int[] appWidgetIds) {
		
		try {
			
			if (intent_broadcast_from_receiver_to_service == null) {				
				// Uses its own action suffix, distinct from the one ReceiverSystemEvent sends. The
				// extras i_widget_mode and widget_id carry the mode code and the id array.
				String s_broadcast_name_1 = AppMethods.getPackageNameService(context.getApplicationContext(), true) + ".f_r3_va_s";
				intent_broadcast_from_receiver_to_service = new Intent(s_broadcast_name_1);
			}
			
			if (intent_broadcast_from_receiver_to_service != null) {
				intent_broadcast_from_receiver_to_service.putExtra("i_widget_mode", i_widget_mode);
				intent_broadcast_from_receiver_to_service.putExtra("widget_id", appWidgetIds);
				
				context.sendBroadcast(intent_broadcast_from_receiver_to_service);
			}
		}
		catch (Exception e) {}
	}
	
}
