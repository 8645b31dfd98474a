/*
 * Runs a sticky background service that keeps wifi and mobile data in step with the screen. It
 * also keeps an ongoing notification, the home-screen widgets and the main activity up to date
 * with the connection state and the service on/off flag. Commands arrive through start intents and
 * three app-private broadcast receivers (activity, receiver, widget). Each handler first reloads
 * the stored configuration and re-reads the device state into static fields, then acts, then
 * refreshes the notification, the widgets and the activity. When the event marked screen off
 * arrives, a worker thread watches outgoing traffic. When it sees none, or the suspension time has
 * run out, it posts a delayed switch-off. The event marked screen on cancels that switch-off and
 * restores connections according to the configured action.
 */
package eu.valriza.tools.wifiautopro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Started as sticky and also bindable. Most of the working state is static, so the static getters
 * below can report it to other components without a binding, and it stays in place if the service
 * is recreated in the same process.
 */
public class ServiceMainApplication extends Service {

    /**
     * Source of the latest event. serviceControl sets it from the start intent (0 when the extra
     * is missing) and each receiver overwrites it with 1, 2 or 3. serviceAuto and
     * serviceWifiDevice read it to tag the clicks they record.
     */
    private static int i_von_mode = -1; //1 - From Activity / 2 - From Receiver / 3 - From Widget
    /**
     * Taken from the start intent's "s_identifier" extra; it becomes null when a start intent
     * lacks that extra.
     */
    private static String s_identifier = "";

    /**
     * True from the end of onCreate until onDestroy; isServiceRunning reports it.
     */
    private static boolean main_service_working = false;
    /**
     * Only the stop command from the activity sets this, and nothing in this class sets it back to
     * false.
     */
    private static boolean main_service_stoped = false;
    /**
     * Lets onStartCommand read the device state only once per process. After that the receivers
     * keep main_wifi_state and main_mobile_state current.
     */
    private static boolean main_service_wifi_checked = false;
    /**
     * The user-level on/off flag of the service. Every getConfigurationService call reloads it
     * from storage, and serviceAuto changes and persists it. The screen on/off handling runs only
     * while it is true.
     */
    private static boolean main_service_on = false;
    //10 UNKNOWN or SUSPENDED, 11 DISCONNECTING, 12 DISCONNECTED, 13 CONNECTING, 14 CONNECTED, 1 WIFI DISABLED
    private static int main_wifi_state = 10;
    /**
     * Uses the same codes as main_wifi_state, but getMobileStatus only produces 10 to 14; code 1
     * comes only from getWifiStatus.
     */
    private static int main_mobile_state = 10;
    /**
     * Snapshot of the states seen at the previous operation-16 event, used to detect transitions.
     * Starting at 10 (not connected) means the first event after a connected reading records a
     * switch-on.
     */
    private static int receive_wifi_state = 10;
    private static int receive_mobile_state = 10;

    /**
     * Registered in onCreateService mode 1 for screen, wifi and connectivity system actions, and
     * kept here so closeAllObjects(1) can unregister it.
     */
    ReceiverSystemEvent sr_Receiver = null;
    /**
     * A single intent reused for every reply to the activity; each send overwrites its extras. It
     * is null before onCreateService(1) and after closeAllObjects(1), and
     * sendBroadcastServiceToActivity does nothing while it is null.
     */
    Intent intent_broadcast_from_service_to_acticity = null;
    /**
     * The notification objects are rebuilt by onCreateService and dropped by closeAllObjects in
     * both modes.
     */
    NotificationManager mNotificationManager = null;
    /**
     * mBuilder and mRemoteViews are only created on API 15 and above; older versions build each
     * notification through AppMethods in sendNotify.
     */
    NotificationCompat.Builder mBuilder = null;
    RemoteViews mRemoteViews = null;
    PendingIntent mContentIntent = null;

    /**
     * App icon resource, shown as the left image of the custom layout or, below API 15, decoded as
     * the large icon.
     */
    private int i_icon_app = 0;
    /**
     * Chosen by sendNotify from the service flag and the full connection status.
     */
    private int i_icon_notify = 0;
    //CONFIGURATIONS
    private boolean b_von_notification_active = true;
    private boolean b_von_notification_vibration_active = true; //if is vibration active, system vibrate at every new event
    private String s_von_ACTION_WHEN_SCREEN_TURN_ON = "0";//0-ALL, 1-ONLY WIFI, 2-ONLY MOBILE
    /**
     * Multiplied by 1000 when the switch-off is posted, so 30 gives a 30000 ms delay and 0 posts
     * it to run as soon as the handler gets to it.
     */
    private int i_von_ACTION_WIFI_OFF_DELAY = 0;//SECONDS
    /**
     * Compared with the monitor loop's tick count, not with elapsed seconds. The two only match
     * when the loop interval is 1 second, as it is in the screen-off call.
     */
    private int i_von_ACTION_WIFI_OFF_SUSPENSION = 0;//SECONDS, 0-MEANS NO SUSPENSION
    /**
     * Set when a delayed switch-off is posted and checked again when it runs.
     * serviceWifiMainDirect(true) clears it, so a screen-on inside the delay cancels the pending
     * switch-off. It is volatile because the worker thread sets it and the handler thread reads
     * it.
     */
    private volatile boolean b_von_runable_active = false;
    //CONFIGURATIONS
    private int NOTIFICATION_ID = 1;

    /**
     * Incremented once per onStartCommand.
     */
    long l_count_service_started = 0;
    long l_count_async_started = 0;
    long l_count_send_list_to_activity = 0;
    int i_notify = 1;

    /**
     * Refreshed by checkScreen. onStartCommand only pushes the notification, widget and activity
     * updates while it is true.
     */
    boolean b_isScreenOn = true;

    /**
     * closeAllObjects(1) nulls it, after which onBind returns null.
     */
    private IBinder mBinder = new LocalBinder();

    /**
     * Hands bound clients the LocalBinder, whose getService gives direct access to this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Builds the notification tap target: ActivityMain launched as the launcher entry, with its
     * parent stack so back navigation works. Any exception yields null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private PendingIntent getNotificationPendingIntent() {
        PendingIntent pi_return = null;
        try {
            Intent resultIntent = new Intent(ServiceMainApplication.this, ActivityMain.class);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ServiceMainApplication.this);
            stackBuilder.addParentStack(ActivityMain.class);
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity on
            // every call, with the extras updated in place.
            pi_return = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ignored) {
        }
        return pi_return;
    }

    /**
     * Full setup runs first. Only then is the service marked as working, and the monitor thread
     * allowed to start on the next screen-off.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            onCreateService(1);

            main_service_working = true;
            mThreadCanStarted = true;
            AppMethods.SaveLogOnEvent(8, "onCreate");
        } catch (Exception ignored) {
        }
    }

    /**
     * Mode 1 does the full setup: reply intent, the three app receivers, the system event receiver
     * and the notification objects. Any other mode reloads the configuration and rebuilds only the
     * notification objects, matching closeAllObjects(2), which releases only those.
     */
    public void onCreateService(int i_mode) {
        try {
            VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
            c_conf.setConfigurationsDefault(false);
            getConfigurationService(c_conf);

            if (i_mode == 1) { //all
                // Each action name is the package name from AppMethods plus a fixed suffix. The
                // activity, the event receiver and the widgets must build the same strings, or
                // their broadcasts will not reach these receivers.
                String s_broadcast_name_1 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_s_va_a";//main_BROADCAST_FROM_SERVICE_TO_ACTIVITY
                String s_broadcast_name_2 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_a_va_s";//main_BROADCAST_FROM_ACTIVITY_TO_SERVICE
                String s_broadcast_name_3 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_r1_va_s";//main_BROADCAST_FROM_RECEIVER_TO_SERVICE
                String s_broadcast_name_5 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_r3_va_s";//main_BROADCAST_FROM_WIDGET_TO_SERVICE

                intent_broadcast_from_service_to_acticity = new Intent(s_broadcast_name_1);
                // Limits delivery of the replies to this app's own package.
                intent_broadcast_from_service_to_acticity.setPackage(getPackageName());
                registerAppReceiver(broadcastReceiverFromActivityToService, new IntentFilter(s_broadcast_name_2));

                registerAppReceiver(broadcastReceiverFromReceiverToService, new IntentFilter(s_broadcast_name_3));

                registerAppReceiver(broadcastReceiverFromWidgetToService, new IntentFilter(s_broadcast_name_5));

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                // Registered with plain registerReceiver for system actions, unlike the three
                // app-internal channels above.
                sr_Receiver = new ReceiverSystemEvent();
                registerReceiver(sr_Receiver, filter);
            }

            mNotificationManager = (NotificationManager) getSystemService(ServiceMainApplication.NOTIFICATION_SERVICE);

            // On API 16 and above the existing PendingIntent is cancelled before a new one is
            // fetched, so the notification gets a fresh token instead of the old one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getNotificationPendingIntent().cancel();
                mContentIntent = getNotificationPendingIntent();
            } else {
                Intent resultIntent = new Intent(ServiceMainApplication.this, ActivityMain.class);
                // Before API 16 there is no task stack; it falls back to a plain activity
                // PendingIntent with the same request code and flag.
                mContentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            i_icon_app = AppMethods.getApplicationIcon();

            // The custom layout path requires API 15; sendNotify checks the same version before
            // using mBuilder and mRemoteViews.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_custom);

                mBuilder = new NotificationCompat.Builder(ServiceMainApplication.this);

                mBuilder.setContentTitle(getResources().getString(R.string.d_information))
                        .setContentText(getResources().getString(R.string.d_information))
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentIntent(mContentIntent)
                        .setContent(mRemoteViews);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The black background is only applied from Lollipop on.
                    mRemoteViews.setInt(R.id.cn_rl_main, "setBackgroundColor", Color.BLACK);
                }
                mRemoteViews.setImageViewResource(R.id.cn_iv_image_left, i_icon_app);
                // Title and text stay blank until sendNotify fills them with the app name and the
                // status line.
                mRemoteViews.setTextViewText(R.id.cn_tv_title, "");
                mRemoteViews.setTextViewText(R.id.cn_tv_text, "");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used for the three app-internal channels only; the system event receiver is registered
     * directly.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the app-private receivers are registered as not exported; below it they
        // require the app's signature permission. Either way only this app can deliver those
        // actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    /**
     * Legacy start callback; here it only logs, and onStartCommand does the work.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        try {
            AppMethods.SaveLogOnEvent(8, "onStart");
        } catch (Exception ignored) {
        }
    }

    public void onConfigurationChanged(Intent rootIntent) {
    }

    @Override
    public void onRebind(Intent rootIntent) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    /**
     * Reloads the configuration, applies any command extras and reloads the widget list from
     * storage. It reads the device state the first time only, then, if the screen is on, refreshes
     * the notification, the widgets and the activity with mode 1. START_STICKY is returned even
     * after an exception.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            AppMethods.SaveLogOnEvent(8, "onStartCommand");

            VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
            getConfigurationService(c_conf);

            // A sticky restart delivers a null intent, so the command extras are only read when an
            // intent is present.
            if (intent != null) {
                try {
                    serviceControl(intent);
                } catch (Exception ignored) {
                }
            }

            //INFORMATIONS VARIABLES -----------------------------------------------------------------------
            l_count_service_started++;
            //INFORMATIONS VARIABLES -----------------------------------------------------------------------

            getWidgetActiveList(c_conf);

            // The static flag makes this a one-time read per process. Later start commands reuse
            // whatever the receivers last stored.
            if (!main_service_wifi_checked) {
                main_wifi_state = getWifiStatus();
                main_mobile_state = getMobileStatus();
                main_service_wifi_checked = true;
            }

            // The screen state is re-read first because b_isScreenOn is only refreshed here and by
            // the monitor thread.
            checkScreen();
            if (b_isScreenOn) {
                sendNotify();

                serviceWidgets();

                // Mode 1 tells the activity that this reply comes from a service start.
                sendBroadcastServiceToActivity(main_service_on, main_wifi_state, main_mobile_state, "", 1);
            }

            // The superclass result is ignored; the method always returns START_STICKY.
            super.onStartCommand(intent, flags, startId);
        } catch (Exception ignored) {
        }
        return START_STICKY;
    }

    /**
     * Clearing mThreadCanStarted first lets the monitor loop end after its current sleep. The full
     * teardown then removes the notification and every receiver. super.onDestroy sits outside the
     * try so it always runs.
     */
    @Override
    public void onDestroy() {
        try {
            main_service_working = false;
            mThreadCanStarted = false;
            closeAllObjects(1);
            AppMethods.SaveLogOnEvent(8, "onDestroy");
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Teardown is posted 10 ms later on the handler, so it runs after the current message.
     */
    public void closeAllObjectsRunable() {
        Runnable r_longRunningTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Mode 1 is the full teardown, including the binder and all receivers.
                    closeAllObjects(1);
                } catch (Exception ignored) {
                }
            }
        };
        handler.postDelayed(r_longRunningTask, 10);
    }

    /**
     * isInteractive is used from API 20 and isScreenOn before it. If the call fails, the previous
     * value of b_isScreenOn stays.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private void checkScreen() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(ServiceMainApplication.POWER_SERVICE);
            boolean isScreenOn_temp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn_temp = powerManager.isInteractive(); //DISPLAY/CPU ACTIVATE
            } else {
                isScreenOn_temp = powerManager.isScreenOn();
            }
            if (b_isScreenOn != isScreenOn_temp) {
                b_isScreenOn = isScreenOn_temp;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bytes sent since boot on all interfaces. TrafficStats returns -1 when it is unsupported, and
     * an exception here yields 0; the monitor loop treats both as no traffic.
     */
    private long getTotalTxBytes() {
        long l_return = 0;
        try {
            l_return = TrafficStats.getTotalTxBytes();
        } catch (Exception ignored) {
        }
        return l_return;
    }

    /**
     * Posts the switch on the handler after the configured delay. The task only acts if
     * b_von_runable_active is still true when it runs, so a screen-on that calls
     * serviceWifiMainDirect(true) during the delay cancels it. The monitor thread calls this with
     * enable false.
     */
    public void serviceWifiMainRunable(final boolean enable, final VonConfigurations c_conf, final String s_ACTION_WHEN_SCREEN_TURN_ON) {
        Runnable r_longRunningTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (b_von_runable_active) {
                        // Saving the states before switching off lets a later screen-on with
                        // action "0" restore them.
                        if (!enable) { // SAVES THE STATE BEFORE SWITCHING OFF
                            ConnectivityCenter.WifiFullStatus i_full_status = ServiceMainApplication.getFullStatus(main_wifi_state, main_mobile_state);
                            int i_local_wifi_state = main_wifi_state;
                            // Example: wifi 12 with mobile 12 gives status B, wifi on but not
                            // connected. It is stored as 14, so a restore treats wifi as having
                            // been connected and turns it back on.
                            if (i_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) { //WIFI ON BUT NOT CONNECTED IS STORED AS CONNECTED
                                i_local_wifi_state = 14;
                            }
                            c_conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS, i_local_wifi_state);
                            c_conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS, main_mobile_state);
                        }
                        serviceWifiMainDirect(enable, c_conf, "");
                        // Cleared only after the switch, so a second run of the task in the
                        // meantime would still act.
                        b_von_runable_active = false;
                    }
                } catch (Exception ignored) {
                }
            }
        };
        b_von_runable_active = true;
        handler.postDelayed(r_longRunningTask, i_von_ACTION_WIFI_OFF_DELAY * 1000);
    }

    /**
     * The parameters shadow the static fields of the same names. All five extras are rewritten on
     * the shared intent before each send, so no value is left over from the previous reply.
     */
    private void sendBroadcastServiceToActivity(boolean b_is_service_started, int main_wifi_state, int main_mobile_state, String s_error, int i_mode) {
        try {
            if (intent_broadcast_from_service_to_acticity != null) {
                intent_broadcast_from_service_to_acticity.putExtra("s_error", s_error);
                intent_broadcast_from_service_to_acticity.putExtra("b_is_service_started", b_is_service_started);
                intent_broadcast_from_service_to_acticity.putExtra("i_main_wifi_state", main_wifi_state);
                intent_broadcast_from_service_to_acticity.putExtra("i_main_mobile_state", main_mobile_state);
                intent_broadcast_from_service_to_acticity.putExtra("i_mode", i_mode); //Sent from:1=Service start, 2=Activity, 3=Receiver, 4=Widget
                sendBroadcast(intent_broadcast_from_service_to_acticity);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies one configuration snapshot into the fields. main_service_on is overwritten by the
     * stored value each time, so an in-memory change must be persisted, as serviceAuto does, or
     * the next event undoes it.
     */
    private void getConfigurationService(VonConfigurations c_conf) {
        VonConfigurations.ConfigurationsDataRecord cdr = c_conf.getConfiguration();

        b_von_notification_active = cdr.cdr_b_CONST_NOTIFICATION_ACTIVE;
        b_von_notification_vibration_active = cdr.cdr_b_CONST_NOTIFICATION_VIBRATION_ACTIVE;
        s_von_ACTION_WHEN_SCREEN_TURN_ON = cdr.cdr_s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON;
        i_von_ACTION_WIFI_OFF_DELAY = cdr.cdr_i_CONST_WIFI_OFF_DELAY;
        i_von_ACTION_WIFI_OFF_SUSPENSION = cdr.cdr_i_CONST_WIFI_OFF_SUSPENSION;
        main_service_on = cdr.cdr_b_CONST_STATUS_SERVICE;
    }

    /**
     * "Wifi on" means the wifi code is not 1, or mobile counts as connected. Examples: (1,12)
     * gives A. (12,12) gives B. (14,any) gives C. (1,14) also gives C, because a connected mobile
     * satisfies both tests.
     */
    public static ConnectivityCenter.WifiFullStatus getFullStatus(int i_local_wifi_state, int i_local_mobile_state) {
        ConnectivityCenter.WifiFullStatus wfs_return = ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF;
        if (isWifiEnabled(ConnectivityCenter.TypeConnectivity.A_WIFI, i_local_wifi_state) || isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, i_local_mobile_state)) { //WIFI ON
            if ((isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, i_local_wifi_state)) || (isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, i_local_mobile_state))) { //WIFI ON CONNECTION ON
                wfs_return = ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON;
            } else {
                wfs_return = ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF;
            }
        }
        return wfs_return;
    }

    /**
     * Both types use the same table. Codes 0, 1, 4, 10, 11 and 12 are false, and every other code
     * is true, so 13 (connecting) counts as connected. A type that is neither wifi nor mobile,
     * including null, gives false.
     */
    public static boolean isConnectStatus(ConnectivityCenter.TypeConnectivity tc_type, int i_value_checked) {
        boolean i_return = false;
        if (tc_type == ConnectivityCenter.TypeConnectivity.A_WIFI) {
            switch (i_value_checked) {
                case 0: //not set
                    i_return = false;
                    break;
                case 1: //wifi disabled
                    i_return = false;
                    break;
                case 4:
                    i_return = false;
                    break;
                case 10: //unknow
                    i_return = false;
                    break;
                case 11: //disconnecting
                    i_return = false;
                    break;
                case 12: //disconnected
                    i_return = false;
                    break;
                default:
                    i_return = true;
            }
        }
        if (tc_type == ConnectivityCenter.TypeConnectivity.B_MOBILE) {
            switch (i_value_checked) {
                case 0: //not set
                    i_return = false;
                    break;
                case 1:
                    i_return = false;
                    break;
                case 4:
                    i_return = false;
                    break;
                case 10: //unknow
                    i_return = false;
                    break;
                case 11: //disconnecting
                    i_return = false;
                    break;
                case 12: //disconnected
                    i_return = false;
                    break;
                default:
                    i_return = true;
            }
        }
        return i_return;
    }

    /**
     * The type argument is not used. Only code 1 means disabled, so 0, 10 and 12 all count as
     * enabled.
     */
    public static boolean isWifiEnabled(ConnectivityCenter.TypeConnectivity tc_type, int i_value_checked) {
        boolean i_return;
        if (i_value_checked == 1) {
            i_return = false;
        } else {
            i_return = true;
        }
        return i_return;
    }

    /**
     * Reads isWifiEnabled and WifiState after getConnectivityStatus. Disabled gives 1, and each
     * NetworkInfo state maps to 10 to 14, with SUSPENDED folded into 10. An exception, or any
     * state not listed, keeps the default 10.
     */
    private int getWifiStatus() {
        int i_result = 10;
        try {
            ConnectivityCenter wc_wifi = new ConnectivityCenter(getApplicationContext());
            wc_wifi.getConnectivityStatus(ConnectivityCenter.TypeConnectivity.A_WIFI);

            if (wc_wifi.isWifiEnabled) {
                if (wc_wifi.WifiState == NetworkInfo.State.UNKNOWN) {
                    i_result = 10;
                }
                if (wc_wifi.WifiState == NetworkInfo.State.DISCONNECTING) {
                    i_result = 11;
                }
                if (wc_wifi.WifiState == NetworkInfo.State.DISCONNECTED) {
                    i_result = 12;
                }
                if (wc_wifi.WifiState == NetworkInfo.State.CONNECTING) {
                    i_result = 13;
                }
                if (wc_wifi.WifiState == NetworkInfo.State.CONNECTED) {
                    i_result = 14;
                }
                if (wc_wifi.WifiState == NetworkInfo.State.SUSPENDED) {
                    i_result = 10;
                }
            } else {
                i_result = 1;
            }
        } catch (Exception ignored) {
        }
        return i_result;
    }

    /**
     * Same mapping as getWifiStatus but without a disabled code, so the result is always between
     * 10 and 14.
     */
    private int getMobileStatus() {
        int i_result = 10;
        try {
            ConnectivityCenter wc_wifi = new ConnectivityCenter(getApplicationContext());
            wc_wifi.getConnectivityStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE);

            if (wc_wifi.MobileState == NetworkInfo.State.UNKNOWN) {
                i_result = 10;
            }
            if (wc_wifi.MobileState == NetworkInfo.State.DISCONNECTING) {
                i_result = 11;
            }
            if (wc_wifi.MobileState == NetworkInfo.State.DISCONNECTED) {
                i_result = 12;
            }
            if (wc_wifi.MobileState == NetworkInfo.State.CONNECTING) {
                i_result = 13;
            }
            if (wc_wifi.MobileState == NetworkInfo.State.CONNECTED) {
                i_result = 14;
            }
            if (wc_wifi.MobileState == NetworkInfo.State.SUSPENDED) {
                i_result = 10;
            }
        } catch (Exception ignored) {
        }
        return i_result;
    }

    /**
     * Parses the stored comma list. String.split drops trailing empty items, so "5,9," becomes
     * {5,9}. An empty string sets the list to null, meaning no widgets, and an exception leaves
     * the previous array in place.
     */
    private void getWidgetActiveList(VonConfigurations c_conf) {
        try {
            String s_list = c_conf.getStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_LIST_ACTIVE_WIDGETS, "");
            if (!s_list.equals("")) {
                String[] s_list_items = s_list.split(",");
                allWidgetIds = new int[s_list_items.length];
                for (int i = 0; i < s_list_items.length; i++) {
                    allWidgetIds[i] = AppMethods.StrToInt(s_list_items[i]);
                }
            } else {
                allWidgetIds = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes each id followed by a comma, so {5,9} becomes "5,9,". A null list writes "", which
     * getWidgetActiveList reads back as null.
     */
    private void saveWidgetActiveList(VonConfigurations c_conf) {
        try {
            String s_all_name = "";
            if (allWidgetIds != null) {
                for (int i = 0; i < allWidgetIds.length; i++) {
                    String s_name = AppMethods.IntToStr(allWidgetIds[i]);
                    s_all_name += s_name + ",";
                }
            }
            c_conf.setStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_LIST_ACTIVE_WIDGETS, s_all_name);
        } catch (Exception ignored) {
        }
    }

    // NOTIFICATION AREA ---------------------------------------------------------------------------------------
    private void sendNotify() {
        try {
            String s_mode = "";
            String s_app_name = getResources().getString(R.string.d_app_name_pro);
            // The icon comes from a three-by-two table of full status and service flag. Status B
            // shows the switch icon, but the text still reports wifi as inactive.
            ConnectivityCenter.WifiFullStatus i_full_status = getFullStatus(main_wifi_state, main_mobile_state);

            if (main_service_on) {
                if (i_full_status == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF) {
                    i_icon_notify = R.drawable.service_listen_on_wifi_off;
                    s_mode = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
                }
                if (i_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) {
                    i_icon_notify = R.drawable.service_listen_on_wifi_switch;
                    s_mode = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
                }
                if (i_full_status == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON) {
                    i_icon_notify = R.drawable.service_listen_on_wifi_on;
                    s_mode = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_active);
                }
            } else {
                if (i_full_status == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF) {
                    i_icon_notify = R.drawable.service_listen_off_wifi_off;
                    s_mode = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
                }
                if (i_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) {
                    i_icon_notify = R.drawable.service_listen_off_wifi_switch;
                    s_mode = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
                }
                if (i_full_status == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON) {
                    i_icon_notify = R.drawable.service_listen_off_wifi_on;
                    s_mode = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_active);
                }
            }
            // When notifications are turned off in the configuration, any existing notification is
            // cancelled instead of updated.
            if (b_von_notification_active) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // Only mRemoteViews is checked; mBuilder is created alongside it in
                    // onCreateService and dropped alongside it in closeAllObjects.
                    if ((mRemoteViews != null) && (mNotificationManager != null)) {
                        mBuilder.setSmallIcon(i_icon_notify);

                        mRemoteViews.setImageViewResource(R.id.cn_iv_image_right, i_icon_notify);
                        mRemoteViews.setTextViewText(R.id.cn_tv_title, s_app_name);
                        mRemoteViews.setTextViewText(R.id.cn_tv_text, s_mode);

                        // Reusing NOTIFICATION_ID replaces the ongoing notification in place
                        // rather than adding a new one.
                        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    }
                } else {
                    if (mNotificationManager != null) {
                        // The large icon bitmap is decoded again on every update on this path.
                        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), i_icon_app);
                        Notification notification = AppMethods.buildNotificationWithBuilder(getApplicationContext(), mContentIntent, s_app_name, s_mode, i_icon_notify, largeIcon);
                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            } else {
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // NOTIFICATION AREA ---------------------------------------------------------------------------------------

    // WIDGET SERVICE ------------------------------------------------------------------------------------
    public void serviceAuto(boolean b_is_service_local) {
        // Writes the flag to storage only when it actually changes. It then always records a
        // click, switch-on or switch-off depending on the resulting flag, tagged with the current
        // event source.
        VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
        getConfigurationService(c_conf);

        if (b_is_service_local) { //is started
            if (!main_service_on) {
                c_conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_STATUS_SERVICE, true);
                main_service_on = true;
            }
        } else { //is stopped
            if (main_service_on) {
                c_conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_STATUS_SERVICE, false);
                main_service_on = false;
            }
        }
        AppLastClicks.eTypeOperation operation = AppLastClicks.eTypeOperation.A_TO_UNKNOW;
        if (main_service_on) {
            operation = AppLastClicks.eTypeOperation.B_TO_SWITCH_ON;
        } else {
            operation = AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF;
        }
        AppLastClicks alc = new AppLastClicks(getApplicationContext(), AppLastClicks.eTypeEvents.C_TE_SERVICE_USER);
        alc.saveLastClick(alc.getSourceEvents(i_von_mode), operation);
    }

    //s_ACTION_WHEN_SCREEN_TURN_ON when switching on:
    //-1 - turn on mobile data if it was connected before, otherwise turn on wifi if not connected
    //0 - restore the state saved before switching off (mobile data first, then wifi)
    //1 - turn on wifi if not connected
    //2 - turn on mobile data if not connected
    public void serviceWifiMainDirect(boolean enable, VonConfigurations c_conf, String s_ACTION_WHEN_SCREEN_TURN_ON) {
        if (enable) {
            // Clearing the flag here cancels a switch-off that is still waiting in the handler.
            b_von_runable_active = false;
            // These are the states saved just before the last switch-off, by the delayed task or
            // by the activity and widget toggles.
            int last_wifi_status = c_conf.getIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS);
            int last_mobile_status = c_conf.getIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS);
            boolean b_set = false;
            // Mobile is checked first, and when it is switched on, wifi is left alone. Example:
            // action "0" with last mobile 14 and current mobile 12 turns mobile on. Action "2"
            // with current mobile 12 also turns it on.
            if (   (     (isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, last_mobile_status))
                      && (!isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, main_mobile_state))
                      && (s_ACTION_WHEN_SCREEN_TURN_ON.equals("0"))     //1. was connected before and is disconnected now
                    )
                    ||
                    (     (!isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, main_mobile_state))
                       && (s_ACTION_WHEN_SCREEN_TURN_ON.equals("2"))      //2. is disconnected and mobile only is set
                    )
                    ||
                    (      (isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, last_mobile_status))
                        && (last_mobile_status != 10)
                        && (!isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, main_mobile_state))
                        && (s_ACTION_WHEN_SCREEN_TURN_ON.equals("-1"))    //3. direct switch and was connected before
                    )
               ) {
                serviceWifiDevice(true, ConnectivityCenter.TypeConnectivity.B_MOBILE);//ON
                b_set = true;
            }
            if (!b_set) {
                // Examples: action "1" with current wifi 12 turns wifi on. Action "0" with a saved
                // 14 and a current 1 also turns it on. An action string matching none of the
                // cases, such as "", turns nothing on.
                if (  (    (
                               (isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, last_wifi_status))
                            && (!isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, main_wifi_state))
                            && (s_ACTION_WHEN_SCREEN_TURN_ON.equals("0")) //1. was connected before and is disconnected now
                       )
                       ||(
                               (!isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, main_wifi_state))
                            && (s_ACTION_WHEN_SCREEN_TURN_ON.equals("1"))   //2. is disconnected and wifi only is set
                       )
                       ||(
                               (!isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, main_wifi_state))
                            && (s_ACTION_WHEN_SCREEN_TURN_ON.equals("-1"))    //3. direct switch and is disconnected
                       )
                   )
                ) {
                    serviceWifiDevice(true, ConnectivityCenter.TypeConnectivity.A_WIFI);
                }
            }
        } else {
            // Switching off does not look at the action; serviceWifiDevice handles wifi and a
            // connected mobile link.
            serviceWifiDevice(false, null);
        }
    }

    /**
     * Switches one connection on, or everything off, and records a user click for each switch that
     * reports success. Mobile data uses two setMobileDataEnabled calls. When the first, made with
     * true as its second argument, fails, only a root-required toast is shown and nothing is
     * recorded.
     */
    private void serviceWifiDevice(final boolean b_wifi_started_local, ConnectivityCenter.TypeConnectivity tc_type) {
        boolean b_tmp_wifi = false;
        boolean b_tmp_mobile = false;
        AppLastClicks.eTypeOperation operation = AppLastClicks.eTypeOperation.A_TO_UNKNOW;

        if (b_wifi_started_local) {
            ConnectivityCenter wc_wifi = new ConnectivityCenter(getApplicationContext());
            if (tc_type == ConnectivityCenter.TypeConnectivity.A_WIFI) {
                b_tmp_wifi = wc_wifi.switchOnOffWifiConnectivity(true);
            }
            if (tc_type == ConnectivityCenter.TypeConnectivity.B_MOBILE) {
                b_tmp_mobile = wc_wifi.setMobileDataEnabled(true, true);

                if (b_tmp_mobile == false) {
                    AppMethods.showToastService(getApplicationContext(), 0, getResources().getString(R.string.d_this_option_requires_root_privileges));
                } else {
                    b_tmp_mobile = wc_wifi.setMobileDataEnabled(true, false);
                }
            }
        } else {
            ConnectivityCenter wc_wifi = new ConnectivityCenter(getApplicationContext());
            b_tmp_wifi = wc_wifi.switchOnOffWifiConnectivity(false);
            // Re-reads and stores the mobile state so that mobile is only switched off when it
            // counts as connected.
            main_mobile_state = getMobileStatus();
            if (isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, main_mobile_state)) {//ONLY WHEN MOBILE DATA IS CONNECTED
                b_tmp_mobile = wc_wifi.setMobileDataEnabled(false, true);

                if (b_tmp_mobile == false) {
                    AppMethods.showToastService(getApplicationContext(), 0, getResources().getString(R.string.d_this_option_requires_root_privileges));
                } else {
                    // The result of the second call is not kept, so what gets recorded follows the
                    // first call's result.
                    wc_wifi.setMobileDataEnabled(false, false);
                }
            }
        }

        //LAST CLICKS SECTION -------------------------------------------------------------------------------------------------------------------------------
        if (b_tmp_wifi) {
            // Switch-on or switch-off follows the direction requested, not a state read back from
            // the device.
            operation = AppLastClicks.eTypeOperation.A_TO_UNKNOW;
            if (b_wifi_started_local) {
                operation = AppLastClicks.eTypeOperation.B_TO_SWITCH_ON;
            } else {
                operation = AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF;
            }
            AppLastClicks alc = new AppLastClicks(getApplicationContext(), AppLastClicks.eTypeEvents.D_TE_WIFI_USER);
            alc.saveLastClick(alc.getSourceEvents(i_von_mode), operation);
        }
        if (b_tmp_mobile) {
            operation = AppLastClicks.eTypeOperation.A_TO_UNKNOW;
            if (b_wifi_started_local) {
                operation = AppLastClicks.eTypeOperation.B_TO_SWITCH_ON;
            } else {
                operation = AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF;
            }
            AppLastClicks alc = new AppLastClicks(getApplicationContext(), AppLastClicks.eTypeEvents.E_TE_MOBILE_USER);
            alc.saveLastClick(alc.getSourceEvents(i_von_mode), operation);
        }
        //LAST CLICKS SECTION -------------------------------------------------------------------------------------------------------------------------------
    }

    /**
     * Skipped while no widget ids are known; otherwise every listed widget gets the current full
     * status and service flag.
     */
    public void serviceWidgets() {
        try {
            if (allWidgetIds != null) {
                ConnectivityCenter.WifiFullStatus i_full_status = getFullStatus(main_wifi_state, main_mobile_state);
                UpdateWidgetService.configureWidget(getApplicationContext(), allWidgetIds, i_full_status, main_service_on);
            }
        } catch (Exception ignored) {
        }
    }
    // WIDGET SERVICE ------------------------------------------------------------------------------------

    // GETS ---------------------------------------------------------------------------------------------
    public static boolean isServiceRunning() {
        return main_service_working;
    }

    public static boolean isServiceOn() {
        return main_service_on;
    }

    public static int isWifiState() {
        // Returns the stored wifi code (1 or 10 to 14), not a boolean.
        return main_wifi_state;
    }

    public static int isMobileState() {
        return main_mobile_state;
    }

    public static String getIdentifier() {
        return s_identifier;
    }

    public static boolean getMainServiceStoped() {
        return main_service_stoped;
    }
    // GETS ---------------------------------------------------------------------------------------------

    // SERVICE CONTROL ------------------------------------------------------------------------------------------------------
    private void serviceControl(Intent intent) {
        // Missing extras give mode 0 and a null identifier.
        i_von_mode = intent.getIntExtra("von_mode", 0);
        s_identifier = intent.getStringExtra("s_identifier");

        if (i_von_mode == 3) {
            // A widget start replaces the list and persists it. If the intent carries no ids, the
            // list becomes null here, and onStartCommand then reloads it from storage.
            allWidgetIds = intent.getIntArrayExtra("widget_id");
            if (allWidgetIds != null) {
                VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
                saveWidgetActiveList(c_conf);
            }
        }
    }

    /**
     * Mode 1 tears down everything, including the binder and all four receivers; mode 2 only
     * removes the notification and its objects. The three app receivers are not nulled, so a
     * second full call (stop command, then onDestroy) makes unregisterReceiver throw, and the
     * catch ends the method there.
     */
    private void closeAllObjects(int i_mode) {
        try {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager = null;
            }
            if (mBuilder != null) {
                mBuilder = null;
            }
            if (mRemoteViews != null) {
                mRemoteViews = null;
            }
            if (i_mode == 1) {
                if (mBinder != null) {
                    mBinder = null;
                }

                if (sr_Receiver != null) {
                    unregisterReceiver(sr_Receiver);
                    sr_Receiver = null;
                }
                if (intent_broadcast_from_service_to_acticity != null) {
                    intent_broadcast_from_service_to_acticity = null;
                }
                if (broadcastReceiverFromActivityToService != null) {
                    unregisterReceiver(broadcastReceiverFromActivityToService);
                }
                if (broadcastReceiverFromReceiverToService != null) {
                    unregisterReceiver(broadcastReceiverFromReceiverToService);
                }
                if (broadcastReceiverFromWidgetToService != null) {
                    unregisterReceiver(broadcastReceiverFromWidgetToService);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Current widget ids; null means none are known.
     */
    private int[] allWidgetIds = null;
    /**
     * Ids from the most recent remove request.
     */
    private int[] delWidgetIds = null;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * delayed switch tasks run there and not on the monitor thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each command first reloads the configuration, the widget list and both device states, so the
     * handlers below act on current values. Source 1 carries the activity's wifi, service, refresh
     * and stop commands; source 16 with mode 1 or 5 only refreshes.
     */
    private BroadcastReceiver broadcastReceiverFromActivityToService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                i_von_mode = 1; //source of the current event
                int i_source = intent.getIntExtra("i_source", 0);
                int i_mode = intent.getIntExtra("i_mode", 0); //wifi/service/refresh/stop

                VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
                getConfigurationService(c_conf);

                getWidgetActiveList(c_conf);
                main_wifi_state = ServiceMainApplication.this.getWifiStatus();
                main_mobile_state = ServiceMainApplication.this.getMobileStatus();

                //FROM ACTIVITY
                if (i_source == 1) {
                    boolean b_service_started = intent.getBooleanExtra("b_service_started", false);
                    boolean b_wifi_started = intent.getBooleanExtra("b_wifi_started", false);

                    if (i_mode == 1) { //wifi
                        if (!b_wifi_started) {
                            // Saved before switching off so that a later restore has states to
                            // use. The switch below uses action "-1", which turns mobile on if it
                            // was connected before and otherwise turns wifi on when it is
                            // disconnected.
                            c_conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS, main_wifi_state); //STATE BEFORE SWITCHING OFF
                            c_conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS, main_mobile_state); //STATE BEFORE SWITCHING OFF
                        }
                        serviceWifiMainDirect(b_wifi_started, c_conf, "-1"); //WIFI
                    }

                    // Applies the requested service flag, then pushes the result everywhere, with
                    // mode 2 telling the activity the change came from it.
                    if (i_mode == 2) { //service
                        serviceAuto(b_service_started);
                        sendNotify();
                        serviceWidgets();
                        sendBroadcastServiceToActivity(main_service_on, main_wifi_state, main_mobile_state, "", 2);
                    }

                    if (i_mode == 3) { //refresh
                        sendNotify();
                        serviceWidgets();
                    }

                    // Unregisters every receiver, so no further broadcasts reach this instance. It
                    // also persists the app as disabled and sets the flag reported by
                    // getMainServiceStoped.
                    if (i_mode == 4) { //stop
                        closeAllObjects(1);
                        c_conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE, false);
                        main_service_stoped = true;
                    }
                }

                if (i_source == 16) {
                    if (i_mode == 1) {
                        sendNotify();
                        serviceWidgets();
                    }

                    if (i_mode == 5) {
                        sendNotify();
                        serviceWidgets();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };


    /**
     * Operations 10 to 16 are connectivity notices: 14 also vibrates and 16 records system-caused
     * changes. Operations 20 and 21 are marked screen on and screen off. Every operation ends with
     * a refresh and a reply to the activity with mode 3.
     */
    private BroadcastReceiver broadcastReceiverFromReceiverToService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                i_von_mode = 2; //source of the current event
                int i_operation = intent.getIntExtra("i_operation", 0);
                int i_mode = intent.getIntExtra("i_mode", 0);
                VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
                getConfigurationService(c_conf);

                getWidgetActiveList(c_conf);
                main_wifi_state = ServiceMainApplication.this.getWifiStatus();
                main_mobile_state = ServiceMainApplication.this.getMobileStatus();

                if ((i_operation == 10)
                        || (i_operation == 11)
                        || (i_operation == 12)
                        || (i_operation == 13)
                        || (i_operation == 14)
                        || (i_operation == 15)
                        || (i_operation == 16)
                        ) {
                    if (i_operation == 14) {
                        // Vibrates for 300 ms only when the device has a vibrator and vibration is
                        // enabled in the configuration.
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 300 milliseconds
                        if ((v.hasVibrator()) && (b_von_notification_vibration_active)) {
                            v.vibrate(300);
                        }
                    }

                    if (i_operation == 16) { //records system changes of the connection states
                        AppLastClicks.eTypeOperation to_wifi_status = AppLastClicks.eTypeOperation.A_TO_UNKNOW;
                        AppLastClicks.eTypeOperation to_mobile_status = AppLastClicks.eTypeOperation.A_TO_UNKNOW;

                        // A change is only recorded when connectedness flips. Example: stored 12
                        // and current 14 records a switch-on, while 13 to 14 records nothing
                        // because both count as connected.
                        if (isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, receive_wifi_state) != isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, main_wifi_state)) {
                            if (isConnectStatus(ConnectivityCenter.TypeConnectivity.A_WIFI, main_wifi_state)) {
                                to_wifi_status = AppLastClicks.eTypeOperation.B_TO_SWITCH_ON;
                            } else {
                                to_wifi_status = AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF;
                            }
                        }
                        if (isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, receive_mobile_state) != isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, main_mobile_state)) {
                            if (isConnectStatus(ConnectivityCenter.TypeConnectivity.B_MOBILE, main_mobile_state)) {
                                to_mobile_status = AppLastClicks.eTypeOperation.B_TO_SWITCH_ON;
                            } else {
                                to_mobile_status = AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF;
                            }
                        }

                        // The snapshot is updated even when nothing changed, so the next
                        // comparison starts from the current states.
                        receive_wifi_state = main_wifi_state;
                        receive_mobile_state = main_mobile_state;

                        if (to_wifi_status != AppLastClicks.eTypeOperation.A_TO_UNKNOW) {
                            AppLastClicks alc = new AppLastClicks(getApplicationContext(), AppLastClicks.eTypeEvents.A_TE_WIFI_SYSTEM);
                            alc.saveLastClick(AppLastClicks.eSourceEvents.A_SE_EMPTY, to_wifi_status);
                        }

                        if (to_mobile_status != AppLastClicks.eTypeOperation.A_TO_UNKNOW) {
                            AppLastClicks alc = new AppLastClicks(getApplicationContext(), AppLastClicks.eTypeEvents.B_TE_MOBILE_SYSTEM);
                            alc.saveLastClick(AppLastClicks.eSourceEvents.A_SE_EMPTY, to_mobile_status);
                        }
                    }
                }

                if ((i_operation == 20) || (i_operation == 21)) { //SCREEN ON / SCREEN OFF
                    // Mode 1 rebuilds only the notification objects and reloads the configuration;
                    // the receivers stay registered.
                    if (i_mode == 1) {
                        closeAllObjects(2);
                        onCreateService(2);
                    }
                    if (main_service_on) {
                        if (i_operation == 20) {
                            // On screen on, the state is restored per the configured action.
                            // Clearing the flag makes a running monitor thread exit after its
                            // current sleep; the lock keeps it from arming a switch-off after this.
                            synchronized (ServiceMainApplication.this) {
                                serviceWifiMainDirect(true, c_conf, s_von_ACTION_WHEN_SCREEN_TURN_ON);
                                mThreadCanStarted = false;
                            }
                        }
                        if (i_operation == 21) {
                            // The flag is set before serviceThread, which only starts a thread
                            // when the flag is true and no thread is alive. If the previous thread
                            // is still sleeping, no new thread starts and the old loop carries on
                            // with the flag true again. The 1 is the tick interval in seconds.
                            mThreadCanStarted = true;
                            serviceThread(1);
                        }
                    }
                }

                // Runs for every operation, including ones that matched no case above.
                sendNotify();
                serviceWidgets();
                sendBroadcastServiceToActivity(main_service_on, main_wifi_state, main_mobile_state, "", 3);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Each widget event marks the app as enabled in storage before anything else. Modes 1 and 2
     * maintain the widget list, mode 3 toggles wifi and mode 4 toggles the service.
     */
    private BroadcastReceiver broadcastReceiverFromWidgetToService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                i_von_mode = 3; //source of the current event
                int i_widget_mode = intent.getIntExtra("i_widget_mode", 0); //1-save list, 2-remove from list, 3-switch wifi, 4-switch service
                VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
                c_conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE, true);
                getConfigurationService(c_conf);

                //INITIALIZATION AND CHECK
                main_wifi_state = ServiceMainApplication.this.getWifiStatus();
                main_mobile_state = ServiceMainApplication.this.getMobileStatus();

                if (i_widget_mode == 1) {//load all widgets_id
                    allWidgetIds = intent.getIntArrayExtra("widget_id"); //load all widgets_id
                    saveWidgetActiveList(c_conf); //save widgets to configuration
                    serviceWidgets();
                }

                // Example: stored {5,12,9} and removed {9} writes "5,12,", which reloads as
                // {5,12}. The remove intent must carry the widget_id array. When no list is
                // stored, nothing is written and the list stays null.
                if (i_widget_mode == 2) {//remove from list
                    getWidgetActiveList(c_conf);
                    delWidgetIds = intent.getIntArrayExtra("widget_id"); //load deleted widgets_id
                    Boolean b_has_delete = false;
                    String s_all_name = "";
                    if (allWidgetIds != null) {

                        for (int i = 0; i < allWidgetIds.length; i++) {
                            b_has_delete = false;
                            for (int j = 0; j < delWidgetIds.length; j++) {
                                if (allWidgetIds[i] == delWidgetIds[j]) {
                                    b_has_delete = true;
                                    break;
                                }
                            }

                            if (!b_has_delete) {
                                String s_name = AppMethods.IntToStr(allWidgetIds[i]);
                                s_all_name += s_name + ",";
                            }
                        }
                        c_conf.setStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_LIST_ACTIVE_WIDGETS, s_all_name);
                    }
                    getWidgetActiveList(c_conf);
                }

                // Status A counts as off, and B or C as on. From on, the states are saved and
                // everything is switched off. From off, the switch-on uses action "-1".
                if (i_widget_mode == 3) { //switch wifi
                    allWidgetIds = intent.getIntArrayExtra("widget_id"); //load all widgets_id
                    saveWidgetActiveList(c_conf); //save widgets to configuration
                    boolean b_wifi_actual = false;
                    ConnectivityCenter.WifiFullStatus i_full_status = getFullStatus(main_wifi_state, main_mobile_state);

                    if (i_full_status == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF) {
                        b_wifi_actual = false;
                    }
                    if (i_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) {
                        b_wifi_actual = true;
                    }
                    if (i_full_status == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON) {
                        b_wifi_actual = true;
                    }

                    if (b_wifi_actual) {
                        c_conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS, main_wifi_state); //STATE BEFORE SWITCHING OFF
                        c_conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS, main_mobile_state); //STATE BEFORE SWITCHING OFF
                    }
                    serviceWifiMainDirect(!b_wifi_actual, c_conf, "-1"); //WIFI
                }

                // Toggles the stored service flag, then pushes the result to the notification, the
                // widgets and the activity with mode 4.
                if (i_widget_mode == 4) { //switch service
                    allWidgetIds = intent.getIntArrayExtra("widget_id"); //load all widgets_id
                    saveWidgetActiveList(c_conf); //save widgets to configuration
                    serviceAuto(!main_service_on);
                    sendNotify();
                    serviceWidgets();
                    sendBroadcastServiceToActivity(main_service_on, main_wifi_state, main_mobile_state, "", 4);
                }
            } catch (Exception ignored) {
            }
        }
    };
    // SERVICE CONTROL ------------------------------------------------------------------------------------------------------

    // THREAD CONTROL ------------------------------------------------------------------------------------------------------
    public class LocalBinder extends Binder {

        /**
         * Gives in-process clients that bound through onBind a direct reference to this instance.
         */
        ServiceMainApplication getService() {
            return ServiceMainApplication.this;
        }
    }

    /**
     * Holds the single monitor thread; isThreadRunning checks it before a new one is started.
     */
    private Thread mythread = null;
    /**
     * Both the permission to start the monitor thread and its loop condition. It is set true by
     * onCreate and by the screen-off event. It is set false by onDestroy, by the screen-on event
     * and after a switch-off has been posted.
     */
    volatile boolean mThreadCanStarted = false;

    /**
     * A thread that has been created but not yet started also counts as running; only null or
     * TERMINATED frees the slot.
     */
    private boolean isThreadRunning() {
        boolean b_return = false;
        if (mythread != null) {
            Thread.State state = mythread.getState();
            if (state != Thread.State.TERMINATED) {
                b_return = true;
            }
        }
        return b_return;
    }

    /**
     * Each tick is interval seconds long and re-reads the screen state and the total bytes sent.
     * It arms at most one delayed switch-off, then clears the flag so the loop ends after that
     * tick's sleep.
     */
    public void serviceThread(final int interval) {
        if (mThreadCanStarted && (!isThreadRunning())) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        long lTotalTxBytesPrevious = 0;
                        long lTotalTxBytesLast = 0;
                        long lDelta = 0;
                        long lCount = 0;
                        while (mThreadCanStarted) {
                            checkScreen();

                            // Delta is the growth since the previous tick, or the raw total on the
                            // first tick. Example: a first tick reading 5000 gives 5000, so
                            // nothing happens; a second tick also reading 5000 gives 0 and arms
                            // the switch-off. A reading of 0 or -1 gives 0.
                            lTotalTxBytesLast = getTotalTxBytes();
                            if (lTotalTxBytesLast == 0) {
                                lDelta = 0;
                            } else {
                                if (lTotalTxBytesLast > 0) {
                                    if (lCount > 0) {
                                        lDelta = lTotalTxBytesLast - lTotalTxBytesPrevious;
                                    } else {
                                        lDelta = lTotalTxBytesLast;
                                    }
                                    lTotalTxBytesPrevious = lTotalTxBytesLast;
                                } else {
                                    if (lTotalTxBytesLast == -1) {
                                        lDelta = 0; //TRAFFIC STATS ARE NOT SUPPORTED
                                    }
                                    lTotalTxBytesPrevious = 0;
                                }
                            }
                            // With suspension 0 the delta is always forced to 0, so the switch-off
                            // is armed on the first tick whatever the traffic.
                            if (i_von_ACTION_WIFI_OFF_SUSPENSION == 0) {
                                lDelta = 0;
                            }
                            long l_time = 1;
                            // l_time is fixed at 1, so this counts ticks rather than seconds.
                            // Example: suspension 60 forces the delta to 0 once lCount reaches 61,
                            // even while traffic continues.
                            if ((i_von_ACTION_WIFI_OFF_SUSPENSION > 0) && (i_von_ACTION_WIFI_OFF_SUSPENSION < lCount * l_time)) {
                                lDelta = 0;
                            }

                            //NO TRAFFIC OR SUSPENSION EXPIRED - SWITCH OFF
                            if (lDelta == 0) {
                                // The configuration is reloaded so the delay and action used are
                                // the latest stored ones.
                                VonConfigurations c_conf = new VonConfigurations(getApplicationContext());
                                getConfigurationService(c_conf);
                                // Armed only while the screen is still off (see screen on).
                                synchronized (ServiceMainApplication.this) {
                                    if (mThreadCanStarted) serviceWifiMainRunable(false, c_conf, s_von_ACTION_WHEN_SCREEN_TURN_ON);
                                    // Clearing the flag inside the lock means a switch-off is
                                    // armed once per screen-off, and the loop exits after the
                                    // sleep below.
                                    mThreadCanStarted = false;
                                }
                            }
                            lCount++;
                            // An interrupt during the sleep is caught by the outer handler and
                            // ends the thread.
                            Thread.sleep(interval * 1000);
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            // A new thread is created each time, because a terminated Thread cannot be restarted.
            mythread = new Thread(runnable);
            mythread.start();
        }
    }
    // THREAD CONTROL ------------------------------------------------------------------------------------------------------
}
