/*
 * A background Android service keeps Wi-Fi and mobile data switched according to user requests,
 * widget taps, timed alarms and a transmit-traffic watch, and it mirrors the combined state in a
 * notification, home-screen widgets and a status broadcast. Three app-private receivers (activity,
 * control, widget) and one system-event receiver are registered in initialize(1). Each receiver
 * re-reads the settings and the network state codes before it acts, then calls applyState,
 * setServiceEnabled or the alarm and traffic helpers. Two worker threads, one for alarms and one
 * for traffic, hand their disable requests to the main-thread Handler through scheduleDisable.
 * State that callers elsewhere read through the static getters lives in static fields, so it
 * outlives any single service instance within the process.
 */
package eu.valriza.tools.wifiauto.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import eu.valriza.tools.wifiauto.MainActivity;
import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiauto.services.NetworkController.NetworkType;
import eu.valriza.tools.wifiauto.services.ServiceStateHandler.StartSource;
import eu.valriza.tools.wifiauto.services.ServiceStateHandler.SwitchAction;
import eu.valriza.tools.wifiauto.services.ServiceStateHandler.TriggerType;
import eu.valriza.tools.wifiauto.tools.AlarmHelper;
import eu.valriza.tools.wifiauto.tools.CommonUtils;
import eu.valriza.tools.wifiauto.tools.TMApplication;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.AppMethodsDate;
import eu.valriza.tools.wifiautopro.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class ServiceMainApplication extends Service
{
  /**
   * Code of whoever last drove the service: 1 activity receiver, 2 control receiver, 3 widget
   * receiver, or the "von_mode" extra of the start intent. ServiceStateHandler.sourceForCode maps
   * it to a StartSource when a switch is reported.
   */
  private static int triggerSource = -1;
  /**
   * Taken from the start intent's "s_identifier" extra, so it may be null; getIdentifier turns
   * null into "". onDestroy resets it to "".
   */
  private static String identifier = "";
  // Network state codes: 1 disabled, 10 unknown, 11 disconnecting, 12 disconnected, 13 connecting, 14 connected
  private static int wifiState = 10;
  /**
   * Mobile state uses the same codes as Wi-Fi, except that readMobileState never returns 1, so
   * mobile is never seen as disabled.
   */
  private static int mobileState = 10;
  /**
   * Previous values are compared only by control operation 16 to detect on/off edges; being
   * static, they survive a restart of the service within the process.
   */
  private static int previousWifiState = 10;
  private static int previousMobileState = 10;
  /**
   * Mirror of the stored service-enabled preference. loadSettings overwrites it on every call, so
   * an in-memory change lasts only if it is also written to PrefsStore, as setServiceEnabled does.
   */
  private static boolean serviceEnabled = false;
  /**
   * Set in onCreate and cleared in onDestroy, for other classes through getServiceRunning.
   */
  private static boolean serviceRunning = false;
  /**
   * Static, so the first onStartCommand in the process reads the network state once and later
   * service instances keep the values the receivers have updated.
   */
  private static boolean initialized = false;
  /**
   * Set only when the activity sends mode 4; nothing here clears it again.
   */
  private static boolean stoppedByUser = false;

  /**
   * Registered in initialize(1) for screen, Wi-Fi and connectivity broadcasts and unregistered in
   * releaseResources(1).
   */
  ReceiverSystemEvent systemEventReceiver = null;
  private TMApplication app;

  /**
   * One intent with the to-activity action, built only by initialize(1); sendStatus overwrites its
   * extras on every call and sends nothing while it is null.
   */
  Intent stateIntent = null;
  NotificationManager notificationManager = null;
  NotificationCompat.Builder notificationBuilder = null;
  RemoteViews notificationView = null;
  PendingIntent contentIntent = null;
  /**
   * 0 until the first onStartCommand sets it from the combined state (1 if Wi-Fi is on but nothing
   * is connected, otherwise 2). Control operation 12 sets it to 1, and operation 14 vibrates only
   * when it is 1 and then sets it to 2, so one vibration follows each 12-then-14 sequence.
   */
  private int connectionPhase = 0;

  private int notificationIcon = 0;
  private int notificationDrawable = 0;

  private boolean showNotification = true;
  private boolean vibrateEnabled = true;
  private String autoMode = "0";
  private int delaySeconds = 0;
  private int trafficThreshold = 0;

  /**
   * Cancel flag for the delayed disable posted by scheduleDisable; applyState(true, ...) clears
   * it, so an enable that arrives inside the delay suppresses the pending disable.
   */
  private boolean pendingDisable = false;

  private int notificationId = 1;
  private String channelId = "";
  private String channelName = "";

  /**
   * Counts onStartCommand calls for this instance only.
   */
  long startCount = 0;


  /**
   * Replaced as a whole by loadAlarms and read by the alarm thread without a lock, hence volatile.
   * checkAlarms, hasPendingAlarm and loadAlarms synchronize on the service instance.
   */
  private volatile List<Alarm> alarms = null;
  /**
   * Refreshed by updateScreenState from the traffic thread and onStartCommand; onStartCommand
   * skips the notification, widget and status refresh while it is false.
   */
  boolean screenOn = true;

  private IBinder binder = new LocalBinder();

  /**
   * Each worker thread keeps running while its flag below is true, and a new one is started only
   * after isThreadAlive reports the previous one finished.
   */
  private Thread trafficThread = null;
  private Thread alarmThread = null;
  boolean trafficMonitoring = false;
  boolean alarmMonitoring = false;
  /**
   * Time of the last alarm reload. onStartCommand forces a reload when more than 60 000 ms have
   * passed since it.
   */
  long lastAlarmCheck = 0;

  /**
   * Kept in sync with the comma-separated KEY_WIDGET_IDS preference through loadWidgetIds and
   * saveWidgetIds; null means no widgets are known.
   */
  private int[] widgetIds = null;
  private int[] deletedWidgetIds = null;

  /**
   * Created with the no-argument constructor, so it is bound to the Looper of the thread that
   * builds the service. Posts from the worker threads therefore run there, which lets
   * scheduleDisable and the toasts be triggered from background threads.
   */
  private final Handler handler = new Handler();

  public ServiceMainApplication()
  {
    super();
  }

  /**
   * Folds the two state codes into one of three states. Example: Wi-Fi 1 with mobile 12 gives A;
   * Wi-Fi 12 with mobile 12 gives B; Wi-Fi 1 with mobile 14 gives C, because an active mobile link
   * alone counts as connected.
   */
  public static NetworkController.WifiState getCombinedState(int wifiState, int mobileState)
  {
    NetworkController.WifiState combinedState = NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF;
    // Reaching B or C needs either Wi-Fi not disabled or mobile connecting/connected; everything
    // else stays A.
    if (isNotDisabled(wifiState) || ServiceMainApplication.isNetworkActive(mobileState))
    {
      if (!ServiceMainApplication.isNetworkActive(wifiState) && !ServiceMainApplication.isNetworkActive(mobileState))
      {
        combinedState = NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF;
      }
      else
      {
        combinedState = NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON;
      }
    }
    return combinedState;
  }

  /**
   * Parses the stored list such as "4,9," back into ints. split drops the trailing empty entry, so
   * that example yields two ids, and an empty string sets the array to null. A parse exception is
   * swallowed and leaves the array partly filled.
   */
  private void loadWidgetIds(PrefsStore ps)
  {
    try
    {
      String sWidgetIds = ps.getString(PrefsStore.KEY_WIDGET_IDS, "");
      if (!sWidgetIds.equals(""))
      {
        // Each element goes through AppMethods.StrToInt, so the array length equals the number of
        // comma-separated entries.
        String[] asw = sWidgetIds.split(",");
        widgetIds = new int[asw.length];
        for (int i = 0; i < asw.length; i++)
        {
          widgetIds[i] = AppMethods.StrToInt(asw[i]);
        }
      }
      else
      {
        widgetIds = null;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Writes the ids as "id," for each entry, for example [4, 9] becomes "4,9,". A null array stores
   * "", which loadWidgetIds reads back as null.
   */
  private void saveWidgetIds(PrefsStore ps)
  {
    try
    {
      String sWidgetIds = "";
      if (widgetIds != null)
      {
        for (int i = 0; i < widgetIds.length; i++)
        {
          sWidgetIds = sWidgetIds + AppMethods.IntToStr(widgetIds[i]) + ",";
        }
      }
      ps.putString(PrefsStore.KEY_WIDGET_IDS, sWidgetIds);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Takes the start source and identifier from a start intent. Only source 3 carries widget ids,
   * which replace the current list and are persisted when present.
   */
  private void handleIntent(Intent intent)
  {
    triggerSource = intent.getIntExtra("von_mode", 0);
    identifier = intent.getStringExtra("s_identifier");
    // A source-3 intent without "widget_id" sets widgetIds to null without touching the stored
    // list, and the next loadWidgetIds in onStartCommand restores it.
    if (triggerSource == 3)
    {
      widgetIds = intent.getIntArrayExtra("widget_id");
      if (widgetIds != null)
      {
        saveWidgetIds(new PrefsStore(getApplicationContext()));
      }
    }
  }

  /**
   * Updates screenOn from PowerManager; any failure leaves the previous value in place.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
  private void updateScreenState()
  {
    try
    {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

      boolean isScreenOn = false;
      // isInteractive exists from API 20; older releases only have the deprecated isScreenOn.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
      {
        isScreenOn = pm.isInteractive();
      }
      else
      {
        isScreenOn = pm.isScreenOn();
      }

      if (screenOn != isScreenOn)
      {
        screenOn = isScreenOn;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Broadcasts the service flag, both state codes, an error text and a mode number to the activity
   * with the action set in initialize(1). The parameters shadow the static fields of the same
   * names.
   */
  private void sendStatus(boolean serviceEnabled, int wifiState, int mobileState, String sError, int iMode)
  {
    try
    {
      // stateIntent is built only by initialize(1), so nothing is sent before the service has been
      // created.
      if (stateIntent != null)
      {
        stateIntent.putExtra("s_error", sError);
        stateIntent.putExtra("b_is_service_started", serviceEnabled);
        stateIntent.putExtra("i_main_wifi_state", wifiState);
        stateIntent.putExtra("i_main_mobile_state", mobileState);
        stateIntent.putExtra("i_mode", iMode);
        sendBroadcast(stateIntent);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Picks an icon and a status line from serviceEnabled and the Wi-Fi/mobile states, then posts or
   * cancels the notification. The iMode argument does not affect the result.
   */
  private void updateNotification(int iMode)
  {
    String sMainState = "";
    try
    {
      String sTitle = getResources().getString(R.string.app_name_pro);
      sMainState = "";

      NetworkController.WifiState wifiConnectionState = ServiceMainApplication.getWifiConnectionState(wifiState);
      NetworkController.WifiState mobileConnectionState = ServiceMainApplication.getMobileConnectionState(mobileState);
      NetworkController.WifiState combinedState = ServiceMainApplication.getCombinedState(wifiState, mobileState);

      // The enabled and disabled branches mirror each other and differ only in the drawable set
      // and the "service active/inactive" word. In A and B the text is identical and only the icon
      // differs.
      if (serviceEnabled)
      {
        if (combinedState == NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF)
        {
          notificationDrawable = R.drawable.service_listen_on_wifi_off;
          sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
        }
        if (combinedState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF)
        {
          notificationDrawable = R.drawable.service_listen_on_wifi_switch;
          sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
        }
        if (combinedState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
        {
          // C means at least one link is active, and an active link always maps to C in its own
          // state, so one of the three sub-cases always matches. Example: Wi-Fi 12 with mobile 14
          // takes the third branch.
          if (wifiConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON && mobileConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
          {
            notificationDrawable = R.drawable.service_listen_on_wifi_on_mobile_on;
            sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_mobile_data) + ": " + getResources().getString(R.string.pref_x_cb_active);
          }
          else if (wifiConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON && mobileConnectionState != NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
          {
            notificationDrawable = R.drawable.service_listen_on_wifi_on_mobile_off;
            sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_mobile_data) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
          }
          else if (wifiConnectionState != NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON && mobileConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
          {
            notificationDrawable = R.drawable.service_listen_on_wifi_off_mobile_on;
            sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_mobile_data) + ": " + getResources().getString(R.string.pref_x_cb_active);
          }
        }
      }
      else
      {
        if (combinedState == NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF)
        {
          notificationDrawable = R.drawable.service_listen_off_wifi_off;
          sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
        }
        if (combinedState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF)
        {
          notificationDrawable = R.drawable.service_listen_off_wifi_switch;
          sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
        }
        if (combinedState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
        {
          if (wifiConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON && mobileConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
          {
            notificationDrawable = R.drawable.service_listen_off_wifi_on_mobile_on;
            sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_mobile_data) + ": " + getResources().getString(R.string.pref_x_cb_active);
          }
          else if (wifiConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON && mobileConnectionState != NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
          {
            notificationDrawable = R.drawable.service_listen_off_wifi_on_mobile_off;
            sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_active) + " " + getResources().getString(R.string.d_mobile_data) + ": " + getResources().getString(R.string.pref_x_cb_inactive);
          }
          else if (wifiConnectionState != NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON && mobileConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON)
          {
            notificationDrawable = R.drawable.service_listen_off_wifi_off_mobile_on;
            sMainState = getResources().getString(R.string.d_service) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_wifi) + ": " + getResources().getString(R.string.pref_x_cb_inactive) + " " + getResources().getString(R.string.d_mobile_data) + ": " + getResources().getString(R.string.pref_x_cb_active);
          }
        }
      }

      // loadSettings forces showNotification to true from Android O, so cancelling only happens on
      // older releases.
      if (showNotification)
      {
        // Both objects are null after releaseResources until initialize rebuilds them, and then
        // nothing is posted.
        if (notificationView != null && notificationManager != null)
        {
          notificationBuilder.setSmallIcon(notificationDrawable);
          notificationView.setImageViewResource(R.id.cn_iv_image_right, notificationDrawable);
          notificationView.setTextViewText(R.id.cn_tv_title, sTitle);
          notificationView.setTextViewText(R.id.cn_tv_text, sMainState);

          Notification n = notificationBuilder.build();
          // From O on, each update calls startForeground again with the same id, which both
          // refreshes the notification and keeps the service in the foreground.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
            startForeground(notificationId, n);
          }
          else
          {
            notificationManager.notify(notificationId, n);
          }
        }
      }
      else
      {
        // Without the notification, only the id is cancelled, and the builder and views stay in
        // place for a later update.
        if (notificationManager != null)
        {
          notificationManager.cancel(notificationId);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Loads settings, binds the application object, reloads alarms and then builds the notification
   * channel, builder and custom view. Mode 1 also registers all receivers and creates the status
   * intent; mode 2, used after releaseResources(2), rebuilds only the notification parts so the
   * receivers are not registered twice. Every step sits in one try, so a failure skips all later
   * steps silently.
   */
  public void initialize(int iMode)
  {
    try
    {
      // initialize(false) on the store runs before loadSettings so the settings are read from an
      // initialized store.
      PrefsStore ps = new PrefsStore(getApplicationContext());
      ps.initialize(false);
      loadSettings(ps);

      // Channel id is derived from the package name with ".ONE" appended.
      channelId = AppMethods.getPackageNameService(getApplicationContext(), false) + ".ONE";
      channelName = "ChannelOne";

      app = (TMApplication) getApplication();
      app.initialize(getApplication().getApplicationContext(), null);
      // app must be set before refreshAlarms, because AlarmHelper.loadAlarms receives it.
      refreshAlarms(true);

      // The four action names share one package-derived prefix, and their suffixes tell the
      // directions apart: one outgoing to the activity, three incoming from activity, control
      // receiver and widget.
      if (iMode == 1)
      {
        String sToActivityAction = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_s_na_a";
        String sFromActivityAction = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_a_na_s";
        String sFromReceiverAction = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_r1_na_s";
        String sFromWidgetAction = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_r3_na_s";

        // Saved here for sendStatus and cleared by releaseResources(1).
        stateIntent = new Intent(sToActivityAction);
        registerAppReceiver(activityReceiver, new IntentFilter(sFromActivityAction));
        registerAppReceiver(controlReceiver, new IntentFilter(sFromReceiverAction));
        registerAppReceiver(widgetReceiver, new IntentFilter(sFromWidgetAction));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        systemEventReceiver = new ReceiverSystemEvent();
        registerReceiver(systemEventReceiver, filter);
      }

      notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

      // Cancelling the existing PendingIntent before building a new one means the activity stack
      // is created afresh instead of reusing an older matching PendingIntent. An exception,
      // including a null result, ends initialize early.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
      {
        buildContentIntent().cancel();
        contentIntent = buildContentIntent();
      }
      else
      {
        contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
      }

      notificationIcon = AppMethods.getApplicationIcon();

      // Channels are required from Android O; the builder below uses channelId on every release,
      // and older ones ignore it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription("Channel one");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationManager.createNotificationChannel(channel);
      }

      // The custom layout's left image is the app icon; updateNotification fills in the right
      // image, title and text.
      notificationView = new RemoteViews(getPackageName(), R.layout.notification_custom);
      notificationBuilder = new NotificationCompat.Builder(this, channelId);
      notificationBuilder.setContentTitle(getResources().getString(R.string.d_information));
      notificationBuilder.setContentText(getResources().getString(R.string.d_information));
      notificationBuilder.setAutoCancel(false);
      notificationBuilder.setOngoing(true);
      notificationBuilder.setContentIntent(contentIntent);
      notificationBuilder.setContent(notificationView);
      notificationBuilder.setOnlyAlertOnce(true);

      // The background colour is set through RemoteViews reflection by method name, and only from
      // API 21.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
      {
        notificationView.setInt(R.id.cn_rl_main, "setBackgroundColor", Color.BLACK);
      }

      notificationView.setImageViewResource(R.id.cn_iv_image_left, notificationIcon);
      notificationView.setTextViewText(R.id.cn_tv_title, "");
      notificationView.setTextViewText(R.id.cn_tv_text, "");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * From API 33 the receiver is registered as not exported. Before that, only senders holding the
   * app's ".permission.APP_BROADCAST" permission can reach it.
   */
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
    }
  }

  /**
   * Marks a disable as pending and posts it to the main-thread handler after delaySeconds seconds
   * (for example 30 gives 30 000 ms; 0 runs it on the next loop pass). When it runs it saves the
   * current states for a later restore and switches everything off, but only if no
   * applyState(true, ...) has cleared the flag meanwhile.
   */
  public void scheduleDisable(final PrefsStore ps)
  {
    Runnable stopTask = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Each call posts its own runnable. All of them check the same flag, so after several
          // calls the first one to run does the disable and clears the flag, and the rest do
          // nothing.
          if (pendingDisable)
          {
            saveLastStates();
            applyState(false, ps, "");
            pendingDisable = false;
          }
        }
        catch (Exception e)
        {
        }
      }
    };
    pendingDisable = true;
    // The int multiplication is done before widening to long.
    handler.postDelayed(stopTask, (delaySeconds * 1000));
  }

  /**
   * Posts a full teardown (releaseResources(1)) after 10 ms on the handler's thread.
   */
  public void scheduleStop()
  {
    Runnable stopTask = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          releaseResources(1);
        }
        catch (Exception e)
        {
        }
      }
    };
    handler.postDelayed(stopTask, 10);
  }

  /**
   * Reloads settings first so serviceEnabled reflects the stored value, writes the preference only
   * when the requested value differs, and then always reports the resulting on/off action to
   * ServiceStateHandler as a user-triggered service event.
   */
  public void setServiceEnabled(boolean servEnabled)
  {
    PrefsStore ps = new PrefsStore(getApplicationContext());
    loadSettings(ps);
    if (servEnabled)
    {
      if (!serviceEnabled)
      {
        ps.putBoolean(PrefsStore.KEY_SERVICE_ENABLED, true);
        serviceEnabled = true;
      }
    }
    else
    {
      if (serviceEnabled)
      {
        ps.putBoolean(PrefsStore.KEY_SERVICE_ENABLED, false);
        serviceEnabled = false;
      }
    }

    // The initial A_TO_UNKNOW is always overwritten on the next line.
    SwitchAction action = SwitchAction.A_TO_UNKNOW;
    action = serviceEnabled ? SwitchAction.B_TO_SWITCH_ON : SwitchAction.C_TO_SWITCH_OFF;
    ServiceStateHandler sh = new ServiceStateHandler(getApplicationContext(), TriggerType.C_TE_SERVICE_USER);
    sh.applySwitch(sh.sourceForCode(triggerSource), action);
  }

  /**
   * With enable false, both networks are switched off. With enable true, each network is switched
   * on according to the autoMode argument, which shadows the field: user, widget and alarm paths
   * pass "-1", while control operation 20 passes the stored mode. It reads the static state
   * fields, so callers refresh them first.
   */
  public void applyState(boolean enable, PrefsStore ps, String autoMode)
  {
    if (enable)
    {
      // Clearing the flag makes any disable still waiting in scheduleDisable do nothing when it
      // runs.
      pendingDisable = false;
      // These codes are written by saveLastStates just before a disable, so "last" means the state
      // before the most recent switch-off.
      NetworkController.WifiState lastWifiState = NetworkController.WifiState.fromCode(ps.getInt(PrefsStore.KEY_LAST_WIFI_STATE));
      NetworkController.WifiState lastMobileState = NetworkController.WifiState.fromCode(ps.getInt(PrefsStore.KEY_LAST_MOBILE_STATE));

      // Mobile is switched on when it is currently inactive and either mode is "2", or mode is "0"
      // or "-1" and mobile was active before the last disable. Example: mode "-1", saved mobile C,
      // current mobile 12 switches mobile on.
      if ((isActive(lastMobileState) && !isNetworkActive(mobileState) && autoMode.equals("0")) ||
          (!isNetworkActive(mobileState) && autoMode.equals("2")) ||
          (isActive(lastMobileState) && !isNetworkActive(mobileState) && autoMode.equals("-1")))
      {
        switchConnection(true, NetworkType.B_MOBILE);
      }
      // Wi-Fi is switched on when it is currently inactive and either mode is "1", or mode is "0"
      // or "3" and it was on before the last disable.
      if ((isActive(lastWifiState) && !isNetworkActive(wifiState) && (autoMode.equals("0") || autoMode.equals("3"))) ||
          (!isNetworkActive(wifiState) && autoMode.equals("1")))
      {
        switchConnection(true, NetworkType.A_WIFI);
      }
      else if (!isNetworkActive(wifiState) && autoMode.equals("-1"))
      {
        // Mode "-1" turns Wi-Fi on whenever it is inactive, without looking at the saved state,
        // whereas mobile in that mode depends on the saved state.
        switchConnection(true, NetworkType.A_WIFI);
      }
    }
    else
    {
      // The network type is ignored when switching off; switchConnection(false, ...) handles Wi-Fi
      // and mobile together.
      switchConnection(false, null);
    }
  }

  /**
   * Starts the alarm poller only if monitoring is wanted and no earlier poller thread is still
   * alive.
   */
  public void startAlarmThread()
  {
    // A thread in state NEW also counts as alive, so only a terminated or absent thread is
    // replaced.
    if (alarmMonitoring && !isThreadAlive(alarmThread))
    {
      Runnable alarmTask = new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            while (alarmMonitoring)
            {
              if (alarms == null || alarms.size() == 0)
              {
                alarmMonitoring = false;
              }
              else
              {
                // When nothing is pending the flag is cleared, but this pass still runs
                // checkAlarms and sleeps once before the loop ends.
                if (!hasPendingAlarm())
                {
                  alarmMonitoring = false;
                }
                checkAlarms();
                // checkAlarms runs once per second, so each alarm minute is seen about sixty
                // times; the lastRun check inside it makes an alarm fire only once per minute.
                Thread.sleep(1000);
              }
            }
          }
          catch (Exception e)
          {
          }
        }
      };
      alarmThread = new Thread(alarmTask);
      alarmThread.start();
    }
  }

  /**
   * Polls the device-wide transmitted byte count every interval seconds and schedules a disable
   * when a tick shows no new transmission or when trafficThreshold ticks have passed. After the
   * disable is scheduled, monitoring stops until another start.
   */
  public void startTrafficThread(final int interval)
  {
    if (trafficMonitoring && !isThreadAlive(trafficThread))
    {
      Runnable trafficTask = new Runnable()
      {
        @Override
        public void run()
        {
          long lOldTxBytes = 0;
          long lNewTxBytes = 0;
          long lTicCounter = 0;
          long lDiffBytes = 0;
          try
          {
            while (trafficMonitoring)
            {
              updateScreenState();

              // readTotalTxBytes returns 0 on an exception, and TrafficStats reports -1 when the
              // counters are unsupported.
              lNewTxBytes = readTotalTxBytes();

              // A reading of 0 counts as no traffic and keeps the previous total as the baseline
              // for the next tick.
              if (lNewTxBytes == 0)
              {
                lDiffBytes = 0;
                lNewTxBytes = lOldTxBytes;
              }
              else if (lNewTxBytes > 0)
              {
                // On the first tick (counter 0) the whole total counts as the difference, so any
                // non-zero total avoids an immediate disable.
                if (lTicCounter > 0)
                {
                  lDiffBytes = lNewTxBytes - lOldTxBytes;
                }
                else
                {
                  lDiffBytes = lNewTxBytes;
                }
              }
              else
              {
                // -1 forces a zero difference; other negative values leave the previous difference
                // in place. In both cases the baseline becomes 0.
                if (lNewTxBytes == -1)
                {
                  lDiffBytes = 0;
                }
                lNewTxBytes = 0;
              }

              // A threshold of 0 disables on the first tick. A positive threshold T forces a
              // disable once the tick counter exceeds T. Example: T = 3 with interval 1 passes
              // ticks 0 to 3 and forces the disable on tick 4, about four seconds in, unless a
              // quiet tick came earlier.
              if (trafficThreshold == 0)
              {
                lDiffBytes = 0;
              }
              if (trafficThreshold > 0 && trafficThreshold < (lTicCounter * 1))
              {
                lDiffBytes = 0;
              }

              // Auto disable on time-out and traffic-time-out
              if (lDiffBytes == 0)
              {
                PrefsStore ps = new PrefsStore(getApplicationContext());
                loadSettings(ps);
                scheduleDisable(ps);

                // Setting the flag ends this loop after its sleep, and the next startTrafficThread
                // can then create a new thread.
                trafficMonitoring = false;
              }

              lTicCounter = lTicCounter + 1;
              Thread.sleep(interval * 1000);
              // The baseline is updated after the sleep, so the next tick measures bytes sent
              // during the sleep.
              lOldTxBytes = lNewTxBytes;
            }
          }
          catch (Exception e)
          {
          }
        }
      };
      trafficThread = new Thread(trafficTask);
      trafficThread.start();
    }
  }

  /**
   * Treats every state except TERMINATED as alive, including NEW, BLOCKED and WAITING.
   */
  private boolean isThreadAlive(Thread thread)
  {
    if (thread == null)
    {
      return false;
    }
    else
    {
      return thread.getState() == Thread.State.TERMINATED ? false : true;
    }
  }

  /**
   * Fires each active alarm whose time matches the current moment and records lastRun so it fires
   * once per minute. Odd types (5, 7, 9) switch networks on with mode "-1", and even types (6, 8,
   * 10) schedule a disable. Fired alarms are written back through the app's alarm store. It is
   * synchronized with loadAlarms, so the list cannot be swapped mid-scan.
   */
  private synchronized void checkAlarms()
  {
    try
    {
      if (alarms == null || alarms.size() == 0)
      {
        return;
      }
      // One timestamp is used for all matching in this pass, so every alarm is compared against
      // the same minute.
      long current = AppMethodsDate.getTimeInMillis();
      if (alarms.size() > 0)
      {
        PrefsStore ps = new PrefsStore(getApplicationContext());
        loadSettings(ps);
        for (int i = 0; i < alarms.size(); i++)
        {
          Alarm alarm = alarms.get(i);
          if (!alarm.isActive())
          {
            continue;
          }
          // Skipping alarms whose lastRun falls in the current minute is what turns the
          // once-per-second polling into a single firing.
          if (!CommonUtils.isSameMinute(alarm.getLastRun(), current))
          {
            // Types 5 and 6 match on the full timestamp's minute, so they fire on that one date
            // only.
            if ((alarm.getType() == 5
                || alarm.getType() == 6) && CommonUtils.isSameMinute(alarm.getTime(), current))
            {
              alarm.setLastRun(AppMethodsDate.getTimeInMillis());
              if (alarm.getType() == 5)
              {
                applyState(true, ps, "-1");
              }
              if (alarm.getType() == 6)
              {
                scheduleDisable(ps);
              }
              app.getAlarmStore().updateAlarm(alarm);
            }
            // Types 7 and 8 compare only the time of day, so they repeat daily.
            if ((alarm.getType() == 7
                || alarm.getType() == 8) && CommonUtils.isSameTimeOfDay(alarm.getTime(), current))
            {
              alarm.setLastRun(AppMethodsDate.getTimeInMillis());
              if (alarm.getType() == 7)
              {
                applyState(true, ps, "-1");
              }
              if (alarm.getType() == 8)
              {
                scheduleDisable(ps);
              }
              app.getAlarmStore().updateAlarm(alarm);
            }
            // Types 9 and 10 also need today's weekday to be among the alarm's stored weekdays, as
            // checked by CommonUtils.hasWeekday.
            if (alarm.getType() == 9
                || alarm.getType() == 10)
            {
              int weekDay = CommonUtils.getDayOfWeek(CommonUtils.toDate(current));
              if (CommonUtils.hasWeekday(alarm.getWeekdays(), weekDay) && CommonUtils.isSameTimeOfDay(alarm.getTime(), current))
              {
                alarm.setLastRun(AppMethodsDate.getTimeInMillis());
                if (alarm.getType() == 9)
                {
                  applyState(true, ps, "-1");
                }
                if (alarm.getType() == 10)
                {
                  scheduleDisable(ps);
                }
                app.getAlarmStore().updateAlarm(alarm);
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Pushes the current state to all known widgets. By default they show the Wi-Fi-only state, and
   * the combined state is shown unless the mobile root state is stored as -1.
   */
  public void updateWidgets()
  {
    try
    {
      if (widgetIds != null)
      {
        NetworkController.WifiState wifiConnectionState = ServiceMainApplication.getWifiConnectionState(wifiState);
        NetworkController.WifiState combinedWifiConnectionState = ServiceMainApplication.getCombinedState(wifiState, mobileState);

        PrefsStore ps = new PrefsStore(getApplicationContext());
        // switchConnection stores -1 after a failed mobile data switch and 1 after a successful
        // one, so after a failure the widgets go back to showing Wi-Fi alone.
        if (!(ps.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE) == -1))
        {
          wifiConnectionState = combinedWifiConnectionState;
        }

        UpdateWidgetService.updateWidgets(getApplicationContext(), widgetIds, wifiConnectionState, serviceEnabled);
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Reports whether any active alarm is close enough to need the per-second poller. refreshAlarms
   * uses it to start the thread, and the thread uses it to stop. Any exception counts as nothing
   * pending.
   */
  private synchronized boolean hasPendingAlarm()
  {
    try
    {
      if (alarms == null || alarms.size() == 0)
      {
        return false;
      }
      long current = AppMethodsDate.getTimeInMillis();
      long currentMinutes = CommonUtils.toDayMinutes(current);
      if (alarms.size() > 0)
      {
        for (int i = 0; i < alarms.size(); i++)
        {
          Alarm alarm = alarms.get(i);
          if (!alarm.isActive())
          {
            continue;
          }
          if (alarm.getType() == 5 || alarm.getType() == 6)
          {
            // One-shot alarms count as pending from 60 000 ms before their time until 60 000 ms
            // after it. Example: an alarm 5 minutes ahead gives 300 000, which is below 360 000,
            // so it is pending.
            if (alarm.getTime() - current < 6 * 60000 && alarm.getTime() - current >= -1 * 60000)
            {
              return true;
            }
          }
          if (alarm.getType() == 9
              || alarm.getType() == 10
              || alarm.getType() == 7
              || alarm.getType() == 8)
          {
            // Repeating types compare only the two toDayMinutes values. The difference must lie in
            // [-60, 360). Example: alarm 480 and now 400 give 80, which is pending.
            long alarmMinutes = CommonUtils.toDayMinutes(alarm.getTime());
            long diff = alarmMinutes - currentMinutes;
            if (diff < 6 * 60 && diff >= -1 * 60)
            {
              return true;
            }
          }
        }
      }
      return false;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /**
   * Stores the Wi-Fi and mobile connection states as codes so that a later applyState(true, ...)
   * in modes "0", "3" or "-1" knows what to turn back on. Mobile is stored only as A or C.
   */
  private void saveLastStates()
  {
    PrefsStore ps = new PrefsStore(getApplicationContext());
    NetworkController.WifiState wifiConnectionState = ServiceMainApplication.getWifiConnectionState(wifiState);
    NetworkController.WifiState mobileConnectionState = ServiceMainApplication.getMobileConnectionState(mobileState);
    ps.putInt(PrefsStore.KEY_LAST_WIFI_STATE, wifiConnectionState.getCode());
    ps.putInt(PrefsStore.KEY_LAST_MOBILE_STATE, mobileConnectionState.getCode());
  }

  /**
   * Copies one settings snapshot into the fields, including serviceEnabled, so in-memory changes
   * not written to PrefsStore are lost on the next call.
   */
  private void loadSettings(PrefsStore ps)
  {
    PrefsStore.SettingsSnapshot ss = ps.getSettings();
    // From Android O the notification is always shown, because updateNotification relies on it for
    // startForeground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      showNotification = true;
    }
    else
    {
      showNotification = ss.showNotification;
    }
    vibrateEnabled = ss.vibrate;
    autoMode = ss.autoMode;
    delaySeconds = ss.delaySeconds;
    trafficThreshold = ss.trafficThreshold;
    serviceEnabled = ss.serviceEnabled;
  }

  /**
   * Mode 1 is a full teardown: notification objects, binder, system receiver, status intent and
   * the three app receivers. Any other mode drops only the notification objects, as
   * controlReceiver does before initialize(2) rebuilds them.
   */
  private void releaseResources(int iMode)
  {
    try
    {
      if (notificationManager != null)
      {
        notificationManager.cancel(notificationId);
        notificationManager = null;
      }
      if (notificationBuilder != null)
      {
        notificationBuilder = null;
      }
      if (notificationView != null)
      {
        notificationView = null;
      }
      // After this block onBind returns null and sendStatus stops sending until initialize(1) runs
      // again.
      if (iMode == 1)
      {
        if (binder != null)
        {
          binder = null;
        }
        if (systemEventReceiver != null)
        {
          unregisterReceiver(systemEventReceiver);
          systemEventReceiver = null;
        }
        if (stateIntent != null)
        {
          stateIntent = null;
        }

        if (activityReceiver != null)
        {
          unregisterReceiver(activityReceiver);
        }
        if (controlReceiver != null)
        {
          unregisterReceiver(controlReceiver);
        }
        if (widgetReceiver != null)
        {
          unregisterReceiver(widgetReceiver);
        }
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Builds a PendingIntent that opens MainActivity as a launcher entry, with its declared parent
   * activities placed on the back stack. It returns null if any step throws.
   */
  private PendingIntent buildContentIntent()
  {
    PendingIntent piResult = null;
    try
    {
      Intent resultIntent = new Intent(this, MainActivity.class);
      resultIntent.setAction(Intent.ACTION_MAIN);
      resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

      TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
      stackBuilder.addParentStack(MainActivity.class);
      stackBuilder.addNextIntent(resultIntent);

      // FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent instead of
      // creating a second one.
      piResult = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    catch (Exception ex)
    {
    }
    return piResult;
  }

  /**
   * Reloads the alarm list from AlarmHelper when asked to, or when none is loaded yet. Otherwise
   * it keeps the cached list and leaves lastAlarmCheck unchanged.
   */
  private synchronized void loadAlarms(boolean immediate)
  {
    try
    {
      if (immediate || alarms == null)
      {
        // The new list takes the old one's place before the old one is emptied, so the alarm
        // thread never sees an empty list in between.
        List<Alarm> previous = alarms;
        alarms = AlarmHelper.loadAlarms(app);
        if (previous != null)
        {
          previous.clear();
        }
        // Only real reloads move this timestamp, which sets the 60-second reload rule in
        // onStartCommand.
        lastAlarmCheck = AppMethodsDate.getTimeInMillis();
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Reloads alarms if asked, and starts the poller only when an alarm falls inside
   * hasPendingAlarm's window. Alarms further out wait for a later refresh.
   */
  private void refreshAlarms(final boolean immediate)
  {
    try
    {
      loadAlarms(immediate);
      // hasPendingAlarm and loadAlarms are both synchronized, so the check sees the list that has
      // just been loaded.
      if (hasPendingAlarm())
      {
        alarmMonitoring = true;
        startAlarmThread();
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Converts the controller's Wi-Fi state into this class's codes. Wi-Fi switched off returns 1
   * before the connection state is checked, and an exception or any unmatched state gives 10.
   */
  private int readWifiState()
  {
    int iWifiState = 10;
    try
    {
      NetworkController wifiController = new NetworkController(getApplicationContext());
      wifiController.refreshNetworkState(NetworkType.A_WIFI);
      // The disabled check comes first, so a disabled radio reporting DISCONNECTED yields 1, not
      // 12.
      if (wifiController.wifiEnabled == false)
      {
        return 1;
      }
      switch (wifiController.wifiNetState)
      {
        case CONNECTED:
          iWifiState = 14;
          break;
        case CONNECTING:
          iWifiState = 13;
          break;
        case DISCONNECTED:
          iWifiState = 12;
          break;
        case DISCONNECTING:
          iWifiState = 11;
          break;
        case SUSPENDED:
          iWifiState = 10;
          break;
        case UNKNOWN:
          iWifiState = 10;
          break;
      }
    }
    catch (Exception ex)
    {
    }
    return iWifiState;
  }

  /**
   * Same mapping as readWifiState for mobile data, without the disabled case, so it returns 10 to
   * 14 only.
   */
  private int readMobileState()
  {
    int iMobileState = 10;
    try
    {
      NetworkController mobileController = new NetworkController(getApplicationContext());
      mobileController.refreshNetworkState(NetworkType.B_MOBILE);
      switch (mobileController.mobileNetState)
      {
        case CONNECTED:
          iMobileState = 14;
          break;
        case CONNECTING:
          iMobileState = 13;
          break;
        case DISCONNECTED:
          iMobileState = 12;
          break;
        case DISCONNECTING:
          iMobileState = 11;
          break;
        case SUSPENDED:
          iMobileState = 10;
          break;
        case UNKNOWN:
          iMobileState = 10;
          break;
      }
    }
    catch (Exception ex)
    {
    }
    return iMobileState;
  }

  /**
   * Switches on only the requested network, or switches off Wi-Fi plus mobile data if mobile is
   * active. It records whether mobile switching works in KEY_MOBILE_ROOT_STATE (1 works, -1
   * failed, with a toast), and reports each network that actually switched to ServiceStateHandler
   * with the current trigger source.
   */
  private void switchConnection(boolean activate, NetworkType networkType)
  {
    NetworkController dataNetworkController;
    boolean mobileSwitched = false;
    boolean wifiSwitched = false;
    if (activate)
    {
      dataNetworkController = new NetworkController(getApplicationContext());
      if (networkType == NetworkType.A_WIFI)
      {
        if (dataNetworkController.setWifi(true))
        {
          wifiSwitched = true;
        }
      }

      if (networkType == NetworkType.B_MOBILE)
      {
        // The call with true as the second argument decides success and the stored root state.
        // Only after it succeeds does the call with false run, and its result is what gets
        // reported.
        mobileSwitched = dataNetworkController.setMobileData(true, true);
        if (!mobileSwitched)
        {
          PrefsStore ps = new PrefsStore(getApplicationContext());
          ps.putInt(PrefsStore.KEY_MOBILE_ROOT_STATE, -1);
          // timed tasks switch on from the task thread, which has no Looper for a toast
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              AppMethods.showToastService(getApplicationContext(), 0, getResources().getString(R.string.d_this_option_requires_root_privileges));
            }
          });
        }
        else
        {
          PrefsStore ps = new PrefsStore(getApplicationContext());
          if (ps.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE) != 1)
          {
            ps.putInt(PrefsStore.KEY_MOBILE_ROOT_STATE, 1);
          }
          // The stored 1 is written only when it differs, which avoids a preference write on every
          // switch.
          mobileSwitched = dataNetworkController.setMobileData(true, false);
        }
      }
    }
    else
    {
      dataNetworkController = new NetworkController(getApplicationContext());
      wifiSwitched = dataNetworkController.setWifi(false);
      // mobileState is re-read here so the decision to switch mobile off uses the live state, not
      // the one cached by the caller.
      mobileState = readMobileState();
      if (isNetworkActive(mobileState))
      {
        // This disable path can run on the main thread from the scheduleDisable runnable or from a
        // receiver, so the toast below is shown directly.
        mobileSwitched = dataNetworkController.setMobileData(false, true);
        if (!mobileSwitched)
        {
          PrefsStore ps = new PrefsStore(getApplicationContext());
          ps.putInt(PrefsStore.KEY_MOBILE_ROOT_STATE, -1);
          AppMethods.showToastService(getApplicationContext(), 0, getResources().getString(R.string.d_this_option_requires_root_privileges));
        }
        else
        {
          PrefsStore ps = new PrefsStore(getApplicationContext());
          if (ps.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE) != 1)
          {
            ps.putInt(PrefsStore.KEY_MOBILE_ROOT_STATE, 1);
          }
          dataNetworkController.setMobileData(false, false);
        }
      }
    }

    // Wi-Fi and mobile are reported separately, so a call that switches both produces two
    // ServiceStateHandler events.
    if (wifiSwitched)
    {
      SwitchAction action = SwitchAction.A_TO_UNKNOW;
      action = activate ? SwitchAction.B_TO_SWITCH_ON : SwitchAction.C_TO_SWITCH_OFF;
      ServiceStateHandler sh = new ServiceStateHandler(getApplicationContext(), TriggerType.D_TE_WIFI_USER);
      sh.applySwitch(sh.sourceForCode(triggerSource), action);
    }
    if (mobileSwitched)
    {
      SwitchAction action = SwitchAction.A_TO_UNKNOW;
      action = activate ? SwitchAction.B_TO_SWITCH_ON : SwitchAction.C_TO_SWITCH_OFF;
      ServiceStateHandler sh = new ServiceStateHandler(getApplicationContext(), TriggerType.E_TE_MOBILE_USER);
      sh.applySwitch(sh.sourceForCode(triggerSource), action);
    }
  }

  /**
   * Returns the device-wide transmitted byte total, or 0 if the call throws. The traffic thread
   * treats 0 as no traffic.
   */
  private long readTotalTxBytes()
  {
    long nTotalTxBytes = 0;
    try
    {
      nTotalTxBytes = TrafficStats.getTotalTxBytes();
    }
    catch (Exception ex)
    {
    }
    return nTotalTxBytes;
  }

  /**
   * Handles requests from the app's activity. With source 1, modes are 1 switch networks, 2 set
   * the service flag, 3 refresh UI, 4 stop and release, and 5 reload alarms. With source 16, modes
   * 1 and 5 only refresh the notification and widgets. Settings, widget ids and both network
   * states are refreshed before any branch runs.
   */
  private BroadcastReceiver activityReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intentReceived)
    {
      try
      {
        // Marks the activity as the trigger so switches made below are reported with its source.
        triggerSource = 1;

        int iVonMode = intentReceived.getIntExtra("i_source", 0);
        int iMode = intentReceived.getIntExtra("i_mode", 0);
        PrefsStore ps = new PrefsStore(getApplicationContext());
        loadSettings(ps);
        loadWidgetIds(ps);

        wifiState = readWifiState();
        mobileState = readMobileState();

        if (iVonMode == 1)
        {
          boolean bServiceStarted = intentReceived.getBooleanExtra("b_service_started", false);
          boolean bWifiStarted = intentReceived.getBooleanExtra("b_wifi_started", false);

          if (iMode == 1)
          {
            // The states are saved only before a switch-off, so the next switch-on can restore
            // what was active.
            if (!bWifiStarted)
            {
              saveLastStates();
            }
            applyState(bWifiStarted, ps, "-1");
          }
          if (iMode == 2)
          {
            setServiceEnabled(bServiceStarted);
            updateNotification(2);
            updateWidgets();
            sendStatus(serviceEnabled, wifiState, mobileState, "", 2);
          }
          if (iMode == 3)
          {
            updateNotification(3);
            updateWidgets();
          }
          // Releases receivers and the notification but does not stop the service. The stored
          // started flag and the static stoppedByUser tell other code that a user stopped it.
          if (iMode == 4)
          {
            releaseResources(1);
            ps.putBoolean(PrefsStore.KEY_SERVICE_STARTED, false);
            stoppedByUser = true;
          }
          if (iMode == 5)
          {
            refreshAlarms(true);
          }
        }
        // The two blocks are independent ifs, so a single intent runs only the branches its source
        // and mode match.
        if (iVonMode == 16)
        {
          if (iMode == 1)
          {
            updateNotification(4);
            updateWidgets();
          }
          if (iMode == 5)
          {
            updateNotification(5);
            updateWidgets();
          }
        }
      }
      catch (Exception e)
      {
      }
    }
  };

  /**
   * Handles events forwarded from the app's system receiver. Operations 10 to 16 track connection
   * phases and system-made switches, and 20 and 21 apply the screen-related actions. Every
   * operation ends with a notification, widget and status refresh using freshly read states.
   */
  private BroadcastReceiver controlReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intentReceived)
    {
      try
      {
        triggerSource = 2;
        int iOperation = intentReceived.getIntExtra("i_operation", 0);
        int iMode = intentReceived.getIntExtra("i_mode", 0);

        PrefsStore ps = new PrefsStore(getApplicationContext());
        loadSettings(ps);
        loadWidgetIds(ps);

        wifiState = readWifiState();
        mobileState = readMobileState();

        // An extra status broadcast goes out whenever either link is fully connected, before the
        // operation-specific work.
        if (wifiState == 14 || mobileState == 14)
        {
          sendStatus(serviceEnabled, wifiState, mobileState, "", 2);
        }

        if (iOperation == 10 || iOperation == 11
            || iOperation == 12 || iOperation == 13
            || iOperation == 14 || iOperation == 15
            || iOperation == 16)
        {
          if (iOperation == 14)
          {
            Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 300 ms only if the device has a vibrator, vibration is enabled in the
            // settings and operation 12 set phase 1 before. Then it sets phase 2, so repeated 14s
            // without a 12 between them stay silent.
            if (vibrator.hasVibrator() && vibrateEnabled && connectionPhase == 1)
            {
              vibrator.vibrate(300);
            }
            connectionPhase = 2;
          }
          if (iOperation == 12)
          {
            connectionPhase = 1;
          }
          // Reports a system-made switch only when a network's active/inactive status changed
          // since the previous operation 16. Example: previous Wi-Fi 12 and now 14 gives
          // B_TO_SWITCH_ON for Wi-Fi; 13 to 14 reports nothing.
          if (iOperation == 16)
          {
            SwitchAction wifiSwitchAction = SwitchAction.A_TO_UNKNOW;
            SwitchAction mobileSwitchAction = SwitchAction.A_TO_UNKNOW;
            if (ServiceMainApplication.isNetworkActive(previousWifiState) != ServiceMainApplication.isNetworkActive(wifiState))
            {
              if (ServiceMainApplication.isNetworkActive(wifiState))
              {
                wifiSwitchAction = SwitchAction.B_TO_SWITCH_ON;
              }
              else
              {
                wifiSwitchAction = SwitchAction.C_TO_SWITCH_OFF;
              }
            }
            if (ServiceMainApplication.isNetworkActive(previousMobileState) != ServiceMainApplication.isNetworkActive(mobileState))
            {
              if (ServiceMainApplication.isNetworkActive(mobileState))
              {
                mobileSwitchAction = SwitchAction.B_TO_SWITCH_ON;
              }
              else
              {
                mobileSwitchAction = SwitchAction.C_TO_SWITCH_OFF;
              }
            }

            // The previous values are updated before reporting, so the next operation 16 compares
            // against this event even if a report throws.
            previousWifiState = wifiState;
            previousMobileState = mobileState;

            if (wifiSwitchAction != SwitchAction.A_TO_UNKNOW)
            {
              ServiceStateHandler sh = new ServiceStateHandler(getApplicationContext(), TriggerType.A_TE_WIFI_SYSTEM);
              sh.applySwitch(StartSource.A_SE_EMPTY, wifiSwitchAction);
            }
            if (mobileSwitchAction != SwitchAction.A_TO_UNKNOW)
            {
              ServiceStateHandler sh = new ServiceStateHandler(getApplicationContext(), TriggerType.B_TE_MOBILE_SYSTEM);
              sh.applySwitch(StartSource.A_SE_EMPTY, mobileSwitchAction);
            }
          }
        }

        if (iOperation == 20 || iOperation == 21)
        {
          // Mode 1 rebuilds the notification objects without touching receiver registration.
          if (iMode == 1)
          {
            releaseResources(2);
            initialize(2);
          }
          // Both screen actions need the service to be enabled, and each also needs its
          // AlarmHelper screen action (1 or 2) to be turned on.
          if (serviceEnabled)
          {
            if (iOperation == 20)
            {
              if (AlarmHelper.isScreenActionEnabled(app, 1))
              {
                applyState(true, ps, autoMode);
              }
              // Operation 20 always stops the traffic watch, whatever the state action did.
              trafficMonitoring = false;
            }
            if (iOperation == 21)
            {
              if (AlarmHelper.isScreenActionEnabled(app, 2))
              {
                trafficMonitoring = true;
                startTrafficThread(1);
              }
            }
          }
        }
        updateNotification(6);
        updateWidgets();
        sendStatus(serviceEnabled, wifiState, mobileState, "", 3);
      }
      catch (Exception e)
      {
      }
    }

  };

  /**
   * Handles widget events: 1 store ids and refresh, 2 remove deleted ids, 3 toggle networks, 4
   * toggle the service. Each call first marks the service as started in the preferences and
   * reloads settings and network states.
   */
  private BroadcastReceiver widgetReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intentReceived)
    {
      try
      {
        triggerSource = 3;
        int iOperation = intentReceived.getIntExtra("i_widget_mode", 0);
        PrefsStore ps = new PrefsStore(getApplicationContext());
        ps.putBoolean(PrefsStore.KEY_SERVICE_STARTED, true);
        loadSettings(ps);

        wifiState = readWifiState();
        mobileState = readMobileState();

        if (iOperation == 1)
        {
          widgetIds = intentReceived.getIntArrayExtra("widget_id");
          saveWidgetIds(ps);
          updateWidgets();
        }

        // Keeps the stored ids that are not in the deleted array and then reloads the list.
        // Example: stored [4, 7, 9] with deleted [7] stores "4,9,". If no ids were stored, the
        // preference is left unchanged.
        if (iOperation == 2)
        {
          loadWidgetIds(ps);
          deletedWidgetIds = intentReceived.getIntArrayExtra("widget_id");

          //collect the widget-id list without the deleted ones
          Boolean bMatch = false;
          String sRemainingIds = "";
          if (widgetIds != null)
          {
            for (int i = 0; i < widgetIds.length; i++)
            {
              bMatch = false;
              for (int j = 0; j < deletedWidgetIds.length; j++)
              {
                if (widgetIds[i] == deletedWidgetIds[j])
                {
                  bMatch = true;
                  break;
                }
              }
              if (!bMatch)
              {
                sRemainingIds = sRemainingIds + AppMethods.IntToStr(widgetIds[i]) + ",";
              }
            }
            ps.putString(PrefsStore.KEY_WIDGET_IDS, sRemainingIds);
          }
          //force load "cleaned" widget-id's list
          loadWidgetIds(ps);
        }

        if (iOperation == 3)
        {
          widgetIds = intentReceived.getIntArrayExtra("widget_id");
          saveWidgetIds(ps);
          NetworkController.WifiState wifiConnectionState = ServiceMainApplication.getWifiConnectionState(wifiState);
          NetworkController.WifiState combinedWifiConnectionState = ServiceMainApplication.getCombinedState(wifiState, mobileState);
          // When mobile switching has not failed, the toggle looks at the combined state, so an
          // active mobile link alone counts as on and the tap switches everything off.
          wifiConnectionState = ps.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE) != -1 ? combinedWifiConnectionState : wifiConnectionState;
          boolean wifiActive = wifiConnectionState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF || wifiConnectionState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON;
          if (wifiActive)
          {
            saveLastStates();
          }
          // Switches off when on (after saving the states) and on with mode "-1" when off.
          applyState(!wifiActive, ps, "-1");
        }

        if (iOperation == 4)
        {
          widgetIds = intentReceived.getIntArrayExtra("widget_id");
          saveWidgetIds(ps);
          // Toggles against serviceEnabled, which loadSettings has just reloaded from the
          // preferences.
          setServiceEnabled(!serviceEnabled);
          updateNotification(7);
          updateWidgets();
          sendStatus(serviceEnabled, wifiState, mobileState, "", 4);
        }
      }
      catch (Exception e)
      {
      }
    }
  };

  /**
   * Returned by onBind as the binder; it offers no methods, so binding clients get no access to
   * the service.
   */
  public class LocalBinder extends Binder
  {
  }

  public static int getMobileState()
  {
    return mobileState;
  }

  public static boolean getServiceEnabled()
  {
    return serviceEnabled;
  }

  public static boolean getServiceRunning()
  {
    return serviceRunning;
  }

  public static int getWifiState()
  {
    return wifiState;
  }

  /**
   * Copies the static into a local before the null check, so a concurrent reset cannot turn the
   * result into null between check and return.
   */
  public static String getIdentifier()
  {
    String sIdentifier = identifier;
    return sIdentifier == null ? "" : sIdentifier;
  }

  // 13 = connecting, 14 = connected
  public static boolean isNetworkActive(int state)
  {

    return state == 13 || state == 14;
  }

  /**
   * A code of 1 gives A, 13 or 14 gives C, and any other code, including 10, gives B.
   */
  public static NetworkController.WifiState getWifiConnectionState(int wifiState)
  {
    NetworkController.WifiState connectionState = NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF;
    if (isNotDisabled(wifiState))
    {
      connectionState = ServiceMainApplication.isNetworkActive(wifiState) ? NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON : NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF;
    }
    return connectionState;
  }

  /**
   * Yields only A or C: active codes 13 and 14 give C and everything else gives A.
   */
  public static NetworkController.WifiState getMobileConnectionState(int mobileState)
  {
    NetworkController.WifiState connectionState = NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF;
    if (isNetworkActive(mobileState))
    {
      connectionState = ServiceMainApplication.isNetworkActive(mobileState) ? NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON : NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF;
    }
    return connectionState;
  }

  // 1 = wifi disabled
  public static boolean isNotDisabled(int wifiState)
  {
    return wifiState != 1;
  }

  /**
   * Any state other than A counts as active, so B (Wi-Fi on, not connected) also triggers a
   * restore in applyState.
   */
  public static boolean isActive(NetworkController.WifiState connectionState)
  {
    return connectionState != NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF;
  }

  public static boolean getStoppedByUser()
  {
    return ServiceMainApplication.stoppedByUser;
  }

  /**
   * Returns null after releaseResources(1) has cleared the binder.
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  @Override
  public void onRebind(Intent intent)
  {
  }

  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
  }

  /**
   * Runs initialize(1) first, so receivers and notification objects exist before any start command
   * arrives. Traffic monitoring is flagged on, but its thread only starts from control operation
   * 21.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    try
    {
      // initialize may have started the alarm poller through refreshAlarms, and the line setting
      // alarmMonitoring below changes the flag that poller loops on.
      initialize(1);
      serviceRunning = true;
      trafficMonitoring = true;
      alarmMonitoring = false;
      AppMethods.SaveLogOnEvent(8, "onCreate");
    }
    catch (Exception e)
    {
    }

  }

  /**
   * Clearing both monitoring flags lets the worker threads leave their loops after their current
   * sleep. releaseResources(1) then drops the notification and unregisters the receivers before
   * the framework's onDestroy.
   */
  @Override
  public void onDestroy()
  {
    try
    {
      serviceRunning = false;
      trafficMonitoring = false;
      alarmMonitoring = false;
      releaseResources(1);
      identifier = "";

      AppMethods.SaveLogOnEvent(8, "onDestroy");
    }
    catch (Exception e)
    {
    }
    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    try
    {
      AppMethods.SaveLogOnEvent(8, "onStart");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * On each start it reloads settings, takes the source and widget ids from the intent, reads
   * network states once per process, sets the initial connection phase and reloads alarms if the
   * last load is over a minute old. Only while the screen is on does it refresh the notification,
   * widgets and activity status.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    try
    {
      AppMethods.SaveLogOnEvent(8, "onStartCommand");

      PrefsStore ps = new PrefsStore(getApplicationContext());
      loadSettings(ps);

      // A malformed intent is ignored here, and the rest of the start still runs.
      try
      {
        if (intent != null)
        {
          handleIntent(intent);
        }
      }
      catch (Exception ex1)
      {
      }

      startCount = startCount + 1;

      loadWidgetIds(ps);

      // Later starts keep the states that the receivers have kept up to date instead of reading
      // them again.
      if (!initialized)
      {
        wifiState = readWifiState();
        mobileState = readMobileState();
        initialized = true;
      }

      // Only the first start of an instance sets the phase, because it leaves 0 and the receivers
      // change it afterwards.
      if (connectionPhase == 0)
      {
        NetworkController.WifiState combinedWifiConnectionState = ServiceMainApplication.getCombinedState(wifiState, mobileState);
        if (combinedWifiConnectionState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF)
        {
          connectionPhase = 1;
        }
        else
        {
          connectionPhase = 2;
        }
      }

      // Example: a last load 90 000 ms ago forces a reload; 30 000 ms ago keeps the cached list
      // but still checks for pending alarms.
      boolean lastAlarmElapsed = AppMethodsDate.getTimeInMillis() - lastAlarmCheck > 60 * 1000;
      refreshAlarms(lastAlarmElapsed);

      updateScreenState();
      // On Android O and later the first startForeground call comes from updateNotification, so
      // this branch must run for the service to enter the foreground.
      if (screenOn)
      {
        updateNotification(1);
        updateWidgets();
        sendStatus(serviceEnabled, wifiState, mobileState, "", 1);
      }
      super.onStartCommand(intent, flags, startId);
    }
    catch (Exception e)
    {
    }
    return START_STICKY;  // Service is restarted without the intent.
  }
}
