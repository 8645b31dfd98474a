/*
 * Main screen that controls a background service and shows its Wi-Fi state through two toggle
 * tiles. On resume it builds the outgoing broadcast intent and registers a receiver for replies.
 * It then makes sure the service is running under a matching identifier, copies the current state
 * from ServiceMainApplication and redraws the tiles. Tile clicks send mode 1 (Wi-Fi) or mode 2
 * (service), resume sends mode 3, and the drawer exit sends mode 4 before a worker thread waits
 * for the service to stop and finishes the screen. b_is_service_started, i_main_wifi_state and
 * i_main_mobile_state are written both by static queries and by the receiver, and serviceControls
 * reads them. Everything that sends depends on the intent built in onResume, which onPause clears.
 */
package eu.valriza.tools.wifiautopro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityMain extends ActivityInheritedBasic {

	private ImageButton am_ib_start_stop_wifi;
	private ImageButton am_ib_start_stop_service;

	private TextView am_tv_start_stop_wifi;
	private TextView am_tv_start_stop_service;

	private FrameLayout am_fl_start_stop_wifi;
	private FrameLayout am_fl_start_stop_service;

	private FrameLayout am_fl_warning;

	/**
	 * Built in onResume and set to null in onPause, so sendBroadcastService sends nothing between
	 * a pause and the next resume.
	 */
	Intent intent_broadcast_from_activity_to_service;

    /**
     * At most one polling thread of each kind runs, because startServiceIdentifier and
     * stopServiceIdentifier return early while their thread is still alive.
     */
    Thread thr_thread_check_service = null;
    Thread thr_thread_stop_service = null;
    /**
     * Shared by both worker threads: set true just before a thread starts and back to false at the
     * end of its runnable; while it is true, checkAndRunService will not restart the service.
     */
    volatile boolean b_thread_runned = false;
    /**
     * Empty means this screen has not yet learned the service's identifier; it is written from
     * worker threads, hence volatile.
     */
    volatile String serviceIdentifier = "";

	/**
	 * True only between onResume and onPause.
	 */
	boolean main_activity_is_top = false;

	private boolean b_is_service_started = false;

	/**
	 * Same default the receiver uses when the reply lacks the extra.
	 */
	private int i_main_wifi_state = 10;
	private int i_main_mobile_state = 10;

	@Override
	protected void onConfigureActivityInherited() {
		// required - resources
		i_aib_layout_res_id_portrait = R.layout.activity_main_portrait;
		i_aib_layout_res_id_landscape = R.layout.activity_main_landscape;
		i_aib_layout_res_drawer = R.id.am_dl_main; // required for drawer navigation
		// required - allow resources
		b_is_allow_start_grid = true;
		// required - vocabulary
		i_activity_mode = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppMethods.SaveLogOnEvent(1, "onCreate");
		} catch (Exception e) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Order matters: the intent and the receiver must exist before sendBroadcastService(3,
		// ...) runs below, otherwise that send is dropped and the reply cannot be received.
		try{
			// set SHARED_PREFS
			c_configuration.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE, true);

			// broadcast names
	        String s_broadcast_name_1 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_a_va_s";	// link from activity to service
	    	String s_broadcast_name_2 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_s_va_a";	// link from service to activity

	    	/* service's broadcast */
	    	try {
	    	    intent_broadcast_from_activity_to_service = new Intent(s_broadcast_name_1);
		        // register broadcast
		        registerReceiver(broadcastReceiverFromServiceToActivity, new IntentFilter(s_broadcast_name_2));
			} catch (Exception ex1) {
			}

		    // check and run or stop and start service
		    checkAndRunService();

	    	/* service's on/off case */
		    if (ServiceMainApplication.isServiceRunning()) {
		    	b_is_service_started = ServiceMainApplication.isServiceOn();
		    	i_main_wifi_state = ServiceMainApplication.isWifiState();
		    	i_main_mobile_state = ServiceMainApplication.isMobileState();
		    	// Mode 3 carries no flags; a mode-3 reply whose status moves to
		    	// C_WIFI_ON__CONNECTION_ON makes the receiver call onClickService(true).
		    	sendBroadcastService(3, false, false);
		    }

		    // service
		    serviceControls();

			showLimitsWindow();

			// show flag
			main_activity_is_top = true;

			AppMethods.SaveLogOnEvent(1, "onResume");
		}
		catch (Exception ex){
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			AppMethods.SaveLogOnEvent(1, "onStart");
		} catch (Exception e) {
			return;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			AppMethods.SaveLogOnEvent(1, "onRestart");
		} catch (Exception e) {
			return;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		/* broadcast */
		try {
	        // Paired with the registerReceiver call in onResume; if that registration did not
	        // happen, the exception is absorbed by the catch.
	        unregisterReceiver(broadcastReceiverFromServiceToActivity);
	        if (intent_broadcast_from_activity_to_service != null) {
		    	intent_broadcast_from_activity_to_service = null;
	        }
		}
		catch (Exception ex) {
		}

		try {
			// show flag
			main_activity_is_top = false;

	    	// configurations save
	    	saveParameters();

	    	AppMethods.SaveLogOnEvent(1, "onPause");
		}
		catch (Exception e) {
			return;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		try {
			AppMethods.SaveLogOnEvent(1, "onStop");
		} catch (Exception e) {
			return;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			AppMethods.SaveLogOnEvent(1, "onDestroy");
		} catch (Exception e) {
			return;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {

	    	/* service's on/off case */
		    if (ServiceMainApplication.isServiceRunning()) {
		    	b_is_service_started = ServiceMainApplication.isServiceOn();
		    	i_main_wifi_state = ServiceMainApplication.isWifiState();
		    	i_main_mobile_state = ServiceMainApplication.isMobileState();
		    }

		    // service
		    serviceControls();

			AppMethods.SaveLogOnEvent(1, "onConfigurationChanged");
		}
		catch (Exception e) {
			return;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			AppMethods.SaveLogOnEvent(1, "onSaveInstanceState");
		} catch (Exception e) {
			return;
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try{
			AppMethods.SaveLogOnEvent(1, "onRestoreInstanceState");
		}
		catch (Exception e) {
			return;
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		try{
			AppMethods.SaveLogOnEvent(1, "onRetainNonConfigurationInstance");
		}
		catch (Exception e) {
			return null;
		}
		return null;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onCreateServiceSavedInstanceState(Bundle savedInstanceState) {
		try{
			checkAndRunService();
		}
		catch (Exception ex){
			return;
		}
	}
	@Override
	protected void onLoadConfiguration() {
		try{
			//--- parameters
			loadParameters();
		}
		catch (Exception ex){
			return;
		}
	}
	@Override
	protected void onLoadControls(EventType et_event_type) {
		try{
			ll_AdMob = (LinearLayout)findViewById(R.id.am_ll_admob);
			am_fl_start_stop_wifi = (FrameLayout)findViewById(R.id.am_fl_start_stop_wifi);
			am_fl_start_stop_wifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean b_check_wifi = true;
					boolean b_new_wifi_status = false;
					try {
				    	onClickService(true);

						if (b_check_wifi) {
							// The status decides the requested Wi-Fi state: A (off) asks for true,
							// while B and C ask for false; any other status leaves false. Example:
							// status A sends mode 1 with b_wifi_started true.
							ConnectivityCenter.WifiFullStatus i_full_status = ServiceMainApplication.getFullStatus(i_main_wifi_state, i_main_mobile_state);
							if (i_full_status == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF) {
								b_new_wifi_status = true;
							}
							if (i_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) {
								b_new_wifi_status = false;
							}
							if (i_full_status == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON) {
								b_new_wifi_status = false;
							}
					        // The service flag is sent unchanged; only the Wi-Fi part is toggled.
					        sendBroadcastService(1, b_is_service_started, b_new_wifi_status);
						}
					}
					catch (Exception ex){
					}
				}
			});
			am_ib_start_stop_wifi = (ImageButton)findViewById(R.id.am_ib_start_stop_wifi);
			am_tv_start_stop_wifi = (TextView)findViewById(R.id.am_tv_start_stop_wifi);
			am_fl_start_stop_service = (FrameLayout)findViewById(R.id.am_fl_start_stop_service);
			am_fl_start_stop_service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
				    	onClickService(false);

						boolean b_check_wifi = true;
						if (b_check_wifi) {
					        // Sends the opposite of the local flag, for example false gives true;
					        // the local flag itself changes only when the service's reply reaches
					        // the receiver.
					        sendBroadcastService(2, !b_is_service_started, false);
						}
					}
					catch (Exception ex){
					}
				}
			});
			am_ib_start_stop_service = (ImageButton)findViewById(R.id.am_ib_start_stop_service);
			am_tv_start_stop_service = (TextView)findViewById(R.id.am_tv_start_stop_service);
			am_fl_warning = (FrameLayout)findViewById(R.id.am_fl_warning);
			am_fl_warning.setVisibility(View.GONE);
		}
		catch (Exception ex){
			return;
		}
	}
	@Override
	protected void onPreferencesConfigure(Intent preferences_intent) {
	}
	@Override
	protected void onEnabled_DisabledControls(boolean b_enabled) {
	}
	@Override
	protected boolean onKeyDownService() {
		// serviceBack always returns false.
		return serviceBack();
	}
	@Override
	protected void onBeforeDisplayView(int i_index) {
		switch (i_index) {
			// Sends mode 4, then waits for the service to stop on a worker thread that ends with
			// finish().
			case 99: // exit from drawer menu
				try {
			        sendBroadcastService(4, false, false);
					stopServiceIdentifier();
				} catch (Exception ex1) {
				}
				break;
		}
	}
	@Override
	protected void onBeforeFinished(){
	}


	///////////////////////////////////////////////// ADDITIONALLY - SERVICE ////////////////////////////////////////////////////////////
	private void showLimitsWindow(){
	}
	///////////////////////////////////////////////// ADDITIONALLY - SERVICE ////////////////////////////////////////////////////////////
	/**
     * check / starting up service
     *
     */
	private void checkAndRunService() {
		try {
			String s_identifier_from_service = ServiceMainApplication.getIdentifier();

			// The start branch reduces to: service not running, no worker thread running, and
			// either the two identifiers differ or both are empty. Example: local "" and service
			// "x" start the service; local "x" and service "x" take the else branch, which only
			// copies the service's identifier. A running service always takes the else branch.
			if (
					!ServiceMainApplication.isServiceRunning()
     				&&
     				!b_thread_runned
     				&&
     				(
	     				(
	     					!serviceIdentifier.equals(s_identifier_from_service)
	     					&&
	     					!s_identifier_from_service.equals("")
	     					&&
	     					serviceIdentifier.equals("")
	     				)
	     				||
     					(
	     					!serviceIdentifier.equals(s_identifier_from_service)
	     					&&
	     					!s_identifier_from_service.equals("")
	     					&&
	     					!serviceIdentifier.equals("")
     					)
     					||
     					(
	     					!serviceIdentifier.equals(s_identifier_from_service)
	     					&&
	     					s_identifier_from_service.equals("")
	     					&&
	     					!serviceIdentifier.equals("")
     					)
     					||
     					(
	     					serviceIdentifier.equals(s_identifier_from_service)
	     					&&
	     					s_identifier_from_service.equals("")
	     					&&
	     					serviceIdentifier.equals("")
     					)
     				)
     			) { // start service
				// create new identifier and pass to service
				String s_identifier = AppMethodsDate.getIdentifierDate();
				//
				AppMethodsVon.ServiceManagerStop(this, null, true, false, true);
				//
	            startServiceIdentifier(); // check getting identifier
	            // The service is stopped first, then the polling thread is started, and finally
	            // the service is started with the newly made identifier; the thread keeps reading
	            // getIdentifier until it returns something non-empty.
	            AppMethodsVon.ServiceManagerStart(this, null, true, false, true, 1, s_identifier, null);
			}
			else {
				// set local identifier for identy activities
				serviceIdentifier = s_identifier_from_service;
			}
		}
		catch (Exception ex){
		}
	}

	/**
     * start identifier service
     *
     */
    public void startServiceIdentifier(){
    	// Returns early if the previous polling thread is still alive, so polls never overlap.
    	if (AppMethods.isThreadRunning(thr_thread_check_service)) return;
    	Runnable r_runnable = new Runnable() {
            @Override
            public void run() {
                try {
                	// Polls at most 10 times, 500 ms apart (about 5 s); if the identifier is still
                	// empty, serviceIdentifier keeps its old value.
                	int i_wait_counter = 0;
                	String s_identifier = ServiceMainApplication.getIdentifier();
                	while (
                			s_identifier.equals("")
                			&&
                			i_wait_counter < 10
                		) {
                		i_wait_counter ++;
                		Thread.sleep(500);
                		s_identifier = ServiceMainApplication.getIdentifier();
                	}
                	if (!s_identifier.equals("")) {
                		serviceIdentifier = s_identifier;
                	}
                	// Clearing the flag lets a later checkAndRunService start the service again.
                	b_thread_runned = false;
                }
                catch ( Exception e ) {
                }
            }
        };
        try {
	        // Set before start() so the UI thread sees it at once, even before the runnable is
	        // scheduled.
	        b_thread_runned = true;
	        thr_thread_check_service = new Thread( r_runnable );
	        thr_thread_check_service.start();
        }
        catch(Exception e ) {
        	b_thread_runned = false;
        }
    }

    /**
     * stop identifier service
     *
     */
    public void stopServiceIdentifier(){
    	// Returns early while an earlier stop thread is still alive.
    	if (AppMethods.isThreadRunning(thr_thread_stop_service)) return;
    	Runnable r_runnable = new Runnable() {
            @Override
            public void run() {
                try {
	            	// Waits up to 10 × 500 ms for getMainServiceStoped to report true, then stops
	            	// the service and finishes either way.
	            	int i_wait_counter = 0;
	            	boolean b_stop = ServiceMainApplication.getMainServiceStoped();
	            	while (
	            			!b_stop
	            			&&
	            			i_wait_counter < 10
	            		) {
	            		i_wait_counter ++;
                		Thread.sleep(500);
                		b_stop = ServiceMainApplication.getMainServiceStoped();
	            	}
	            	AppMethodsVon.ServiceManagerStop(ActivityMain.this, null, true, false, true);
					finish();
                	b_thread_runned = false;
                }
                catch ( Exception e ) {
                }
            }
        };
        try {
	        // Uses the same flag as the polling thread, so checkAndRunService also holds off while
	        // the stop thread runs.
	        b_thread_runned = true;
	        thr_thread_stop_service = new Thread( r_runnable );
	        thr_thread_stop_service.start();
        }
        catch(Exception e ) {
        	b_thread_runned = false;
        }
    }

    private BroadcastReceiver broadcastReceiverFromServiceToActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
        		// service (data)
        		String s_error = intent.getStringExtra("s_error"); // if error == "" -> ok
        	    // The old status is computed before the fields are overwritten, so the change
        	    // between old and new can be detected below.
        	    ConnectivityCenter.WifiFullStatus i_full_status_old = ServiceMainApplication.getFullStatus(i_main_wifi_state, i_main_mobile_state);;
            	    b_is_service_started = intent.getBooleanExtra("b_is_service_started", false);
            	    // Missing extras fall back to false, 10 and mode 0; a mode of 0 never matches
            	    // the mode-3 branch.
            	    i_main_wifi_state = intent.getIntExtra("i_main_wifi_state", 10);
            	    i_main_mobile_state = intent.getIntExtra("i_main_mobile_state", 10);
        	    int i_mode = intent.getIntExtra("i_mode", 0);
    	    	ConnectivityCenter.WifiFullStatus i_full_status_new = ServiceMainApplication.getFullStatus(i_main_wifi_state, i_main_mobile_state);

    	    	// An empty s_error means success and the tiles are redrawn; otherwise the text is
    	    	// shown as a toast and the tiles are left unchanged.
    	    	if (s_error.equals("")) { // ok
	        	    serviceControls();
	        	    // Fires only for a mode-3 reply whose old status was A, B or C and whose new
	        	    // status is C. Example: old B (Wi-Fi on, no connection) and new C. An old
	        	    // status outside those three does not trigger it.
	        	    if (
	        	    		i_mode == 3
	        	    		&&
        	    			(
        	    				(
        	    					i_full_status_old == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF
	        	    			)
        	    				||
	        	    			(
	        	    				i_full_status_old == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF
	        	    			)
	        	    			||
	        	    			(
	        	    				i_full_status_old == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON
	        	    			)
        	    			)
	        	    		&&
	        	    		i_full_status_new == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON
	        	    ) { // if wifi connected
	        	    	onClickService(true);
	        	    }
    	    	}
    	    	else { // error
					AppMethods.showToastService(ActivityMain.this, 0, s_error);
    	    	}
        	}
            catch (Exception e) {
            }
        }
    };

    /**
     * service's controls make / update
     *
     */
	private void serviceControls(){
		/* service's space */
		// start/stop service
		if (b_is_service_started) {
			// A running service shows the enabled icon with a "stop" label; otherwise it shows the
			// disabled icon with a "start" label.
			am_ib_start_stop_service.setImageResource(R.drawable.na_selector_ib_service_enabled);
			am_tv_start_stop_service.setText(getResources().getString(R.string.d_service) + " " + getResources().getString(R.string.d_stop));
		}
		else {
			am_ib_start_stop_service.setImageResource(R.drawable.na_selector_ib_service_disabled);
			am_tv_start_stop_service.setText(getResources().getString(R.string.d_service) + " " + getResources().getString(R.string.d_start));
		}

		/* wifi space */
		ConnectivityCenter.WifiFullStatus i_full_status = ServiceMainApplication.getFullStatus(i_main_wifi_state, i_main_mobile_state);
		// start/stop wifi
		if (i_full_status == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF) {
			// Only statuses A, B and C update the Wi-Fi tile: A gets a "start" label, while B and
			// C get "stop" with different icons; any other status leaves the tile as it was.
			am_ib_start_stop_wifi.setImageResource(R.drawable.na_selector_ib_wifi_disabled);
			am_tv_start_stop_wifi.setText(getResources().getString(R.string.d_wifi) + " " + getResources().getString(R.string.d_start));
		}
		if (i_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) {
			am_ib_start_stop_wifi.setImageResource(R.drawable.na_selector_ib_wifi_switching);
			am_tv_start_stop_wifi.setText(getResources().getString(R.string.d_wifi) + " " + getResources().getString(R.string.d_stop));
		}
		if (i_full_status == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON) {
			am_ib_start_stop_wifi.setImageResource(R.drawable.na_selector_ib_wifi_enabled);
			am_tv_start_stop_wifi.setText(getResources().getString(R.string.d_wifi) + " " + getResources().getString(R.string.d_stop));
		}
	}

	/**
	 * The same intent object is reused, so each call overwrites the four extras before sending;
	 * when the intent is null the call does nothing.
	 */
	private void sendBroadcastService(int i_mode, boolean b_service_started, boolean b_wifi_started) {
		try {
			if (intent_broadcast_from_activity_to_service != null) {
				// 1 identifies this screen as the sender
				intent_broadcast_from_activity_to_service.putExtra("i_source", 1);
				intent_broadcast_from_activity_to_service.putExtra("i_mode", i_mode);
				intent_broadcast_from_activity_to_service.putExtra("b_service_started", b_service_started);
				intent_broadcast_from_activity_to_service.putExtra("b_wifi_started", b_wifi_started);
				sendBroadcast(intent_broadcast_from_activity_to_service);
			}
		}
		catch (Exception e) {
		}
	}

	private boolean serviceBack() {
		return false;
	}

	private void loadParameters(){
	}

	private void saveParameters(){
	}
}
