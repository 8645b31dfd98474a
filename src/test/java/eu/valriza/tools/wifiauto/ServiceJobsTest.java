/*
 * Robolectric tests that run ServiceMainApplication against the broadcasts and system shadows the
 * app relies on. They cover the main screen's buttons and the service's replies, timed tasks,
 * screen-on and screen-off tasks with the notification, the start through the job scheduler and
 * the stop, and the receiver permission on older SDKs. startService builds and starts the service
 * with an identifier, and the shared service field is destroyed after each test. control builds
 * the mode broadcasts the screens send. Wi-Fi and network states are set on the WifiManager and
 * ConnectivityManager shadows, so the service reads them as it would on a device.
 */
package eu.valriza.tools.wifiauto;

import static eu.valriza.tools.wifiauto.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import eu.valriza.tools.wifiauto.data.AlarmStore;
import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiauto.services.ServiceMainApplication;
import eu.valriza.tools.wifiauto.services.ServiceStarter;
import eu.valriza.tools.wifiauto.services.TestJobService;
import eu.valriza.tools.wifiauto.tools.CommonUtils;
import eu.valriza.tools.wifiauto.tools.TMApplication;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/** The newer service's jobs, driven as the app joins them; the screens stay behind the refused licence check. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startService or by the job test; stopService destroys it so its receivers do not
     * reach the next test.
     */
    private ServiceController<ServiceMainApplication> service;

    @After
    public void stopService() {
        // Null when a test never started the service.
        if (service != null) service.destroy();
    }

    @Test
    public void mainFragmentButtonsReachTheServiceAndItsReplySetsThem() {
        // Mobile disconnected and Wi-Fi off give the A state that the first reply reports.
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        wifi().setWifiEnabled(false);
        startService("main");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.am_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_main, 0);
        idle();
        TextView wifiLabel = activity.findViewById(R.id.fm_tv_start_stop_wifi);
        TextView serviceLabel = activity.findViewById(R.id.fm_tv_start_stop_service);
        ImageButton wifiIcon = activity.findViewById(R.id.fm_ib_start_stop_wifi);

        // the system tells of the network; the service's reply: Wi-Fi off, no connection (A)
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // With Wi-Fi off the button offers start; the service is running, so its button offers
        // stop.
        assertEquals(label(R.string.d_wifi, R.string.d_start), wifiLabel.getText().toString());
        assertEquals(label(R.string.d_service, R.string.d_stop), serviceLabel.getText().toString());
        assertEquals(R.drawable.na_selector_ib_wifi_disabled, shadowOf(wifiIcon.getDrawable()).getCreatedFromResId());

        // The click switches Wi-Fi on, but the label changes only after the system's state
        // broadcast below.
        activity.findViewById(R.id.fm_fl_start_stop_wifi).performClick();
        idle();
        assertTrue(wifi().isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        // Wi-Fi on, not yet connected (B)
        assertEquals(label(R.string.d_wifi, R.string.d_stop), wifiLabel.getText().toString());
        assertEquals(R.drawable.na_selector_ib_wifi_switching, shadowOf(wifiIcon.getDrawable()).getCreatedFromResId());
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // connected (C)
        assertEquals(R.drawable.na_selector_ib_wifi_enabled, shadowOf(wifiIcon.getDrawable()).getCreatedFromResId());

        // mobile data needed root: with Wi-Fi off and mobile data on the button shows Wi-Fi alone (A, not C)
        wifi().setWifiEnabled(false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(label(R.string.d_wifi, R.string.d_start), wifiLabel.getText().toString());

        // The service button turns the service off and stores serviceEnabled as false, and the
        // label then offers start again.
        activity.findViewById(R.id.fm_fl_start_stop_service).performClick();
        idle();
        assertFalse(new PrefsStore(app).getSettings().serviceEnabled);
        assertEquals(label(R.string.d_service, R.string.d_start), serviceLabel.getText().toString());

        // a reply that carries an error leaves the buttons as they are
        app.sendBroadcast(new Intent(action(".f_s_na_a")).putExtra("s_error", "busy").putExtra("b_is_service_started", true));
        idle();
        assertEquals(label(R.string.d_service, R.string.d_start), serviceLabel.getText().toString());
    }

    @Test
    public void timedTasksSwitchAtTheirMinuteAndKeepTheirLastRun() throws Exception {
        while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(200); // the check must fall in this minute
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        wifi().setWifiEnabled(false);
        startService("tasks");
        // This is the same store the service reads, taken from the application object.
        AlarmStore store = ((TMApplication) app).getAlarmStore();
        // All four times fall in the current minute or whole days before it, so only each task's
        // type and day mask decide whether it runs now.
        long now = System.currentTimeMillis();
        int today = CommonUtils.getDayOfWeek(CommonUtils.toDate(now));
        Alarm onceOn = new Alarm(0, "once on", 0, 5, now, 0, true, 0);
        Alarm dailyOff = new Alarm(0, "daily off", 0, 8, daysAgo(now, 1), 0, true, 0);
        // A mask with only today's bit, at today minus one; for example, Tuesday (3) sets bit 2.
        Alarm weeklyOff = new Alarm(0, "weekly off", 0, 10, daysAgo(now, 7), 1 << (today - 1), true, 0);
        // 127 sets all seven day bits; clearing today's leaves every day but this one, so this
        // task must not run.
        Alarm otherDaysOn = new Alarm(0, "other days on", 0, 9, daysAgo(now, 7), 127 & ~(1 << (today - 1)), true, 0);
        // The checks below look each task up through getId after this call.
        for (Alarm alarm : new Alarm[] {onceOn, dailyOff, weeklyOff, otherDaysOn}) store.updateAlarm(alarm);

        // the task screen saved them: the service reloads its tasks (mode 5) and its thread checks them
        app.sendBroadcast(control(5));
        idle();
        // Waits up to five seconds for the weekly task's last run, the sign that the task thread
        // has gone through the list.
        for (int i = 0; i < 50 && store.get(weeklyOff.getId()).getLastRun() == 0; i++) Thread.sleep(100);
        // Wi-Fi is on before idling: the off switches are still queued on the main looper, and the
        // idle below runs them.
        assertTrue(wifi().isWifiEnabled());
        for (Alarm alarm : new Alarm[] {onceOn, dailyOff, weeklyOff}) {
            assertTrue(alarm.getName(), CommonUtils.isSameMinute(now, store.get(alarm.getId()).getLastRun()));
        }
        // Today is cleared from its mask, so it never ran.
        assertEquals(0, store.get(otherDaysOn.getId()).getLastRun());
        idle();
        assertFalse(wifi().isWifiEnabled());

        // the next checks in this minute find each task's last run: nothing switches again
        Thread.sleep(1200);
        idle();
        // Still off: the once-on task did not switch Wi-Fi on a second time.
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void screenEventsActByTheirActiveTasksAndSettingsAndTheNotificationShowsTheState() throws Exception {
        PrefsStore prefs = new PrefsStore(app);
        prefs.putString(PrefsStore.KEY_SCREEN_ON_ACTION, "1");
        // A 2 s off delay makes the switch-off due 2000 ms after screen off, which the looper
        // times below check.
        prefs.putString(PrefsStore.KEY_OFF_DELAY, "2");
        prefs.putString(PrefsStore.KEY_TRAFFIC_WAIT, "3");
        ShadowTrafficStats.setTotalTxBytes(4096);
        wifi().setWifiEnabled(false);
        startService("screen");
        AlarmStore store = ((TMApplication) app).getAlarmStore();
        // The first mode-1 task is turned inactive, to show that the screen-on setting alone does
        // not switch Wi-Fi.
        Alarm screenOnTask = store.getByMode(1).get(0);
        screenOnTask.setActive(false);
        store.updateAlarm(screenOnTask);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertFalse(wifi().isWifiEnabled());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.drawable.service_listen_on_wifi_off_mobile_on, n.getSmallIcon().getResId());
        // The notification's custom layout is inflated to read the text it shows.
        TextView text = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.cn_tv_text);
        String on = app.getString(R.string.pref_x_cb_active);
        assertEquals(app.getString(R.string.d_service) + ": " + on + " " + app.getString(R.string.d_wifi) + ": "
                + app.getString(R.string.pref_x_cb_inactive) + " " + app.getString(R.string.d_mobile_data) + ": " + on,
                text.getText().toString());
        // Notifications need an existing channel from API 26 on.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        screenOnTask.setActive(true);
        store.updateAlarm(screenOnTask);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(wifi().isWifiEnabled());

        // data still moves in the first second: the switch-off waits a tick, then comes after the delay
        long off = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long due = SystemClock.uptimeMillis() + 2000;
        // Polls until the last main-looper task is scheduled at least 2 s ahead, which means the
        // delayed switch-off is queued.
        for (int i = 0; i < 50 && looper.getLastScheduledTaskTime().toMillis() < due; i++) Thread.sleep(100);
        // At least a second passed before that, the tick spent waiting while data still moved.
        assertTrue(System.currentTimeMillis() - off >= 1000);
        // At 1900 ms Wi-Fi is still on; the final 100 ms reaches the 2000 ms delay and switches it
        // off.
        looper.idleFor(Duration.ofMillis(1900));
        assertTrue(wifi().isWifiEnabled());
        looper.idleFor(Duration.ofMillis(100));
        assertFalse(wifi().isWifiEnabled());
        // mobile data can't be switched off without root
        assertEquals(app.getString(R.string.d_this_option_requires_root_privileges), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, prefs.getInt(PrefsStore.KEY_MOBILE_ROOT_STATE));
    }

    @Test
    public void starterSchedulesTheJobThatStartsTheServiceAndTheDisableEntryStopsIt() throws Exception {
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        ServiceStarter starter = new ServiceStarter(app, ServiceStarter.StarterMode.B_STS_ACTIVITY, handler);
        starter.start(0, 0, null, null);
        // Removes the stopped-service record left by start, so the later check sees only the stop
        // caused by scheduleStop.
        shadowOf(app).getNextStoppedService();
        assertEquals(TestJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());

        // The job is called with null params and starts the service, which the shadow records.
        Robolectric.buildService(TestJobService.class).create().get().onStartJob(null);
        Intent start = shadowOf(app).getNextStartedService();
        String identifier = start.getStringExtra("s_identifier");
        // The job gives the start intent a non-empty identifier, and the started service reports
        // the same one.
        assertFalse(identifier.isEmpty());
        service = Robolectric.buildService(ServiceMainApplication.class, start).create().startCommand(0, 1);
        assertEquals(identifier, ServiceMainApplication.getIdentifier());
        // The running service listens for mode broadcasts.
        assertTrue(shadowOf(app).hasReceiverForIntent(control(4)));

        // the drawer's disable entry: mode 4 to the service, then the stop
        app.sendBroadcast(control(4));
        idle();
        starter.scheduleStop();
        // Polls up to seven seconds for the starter's message to its handler.
        for (int i = 0; i < 70 && messages.isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        // The mode receiver is gone once the service has stopped.
        assertFalse(shadowOf(app).hasReceiverForIntent(control(4)));
        assertEquals(ServiceMainApplication.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(messages.contains(600));
    }

    @Test
    public void belowApi33OnlyHoldersOfTheAppsPermissionReachTheServicesOwnActions() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 32 holds only while the service registers its receivers; finally restores the real
        // level for the following tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            startService("old");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        int own = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Receivers whose first action starts with the service's action prefix are the
            // service's own.
            if (receiver.intentFilter.getAction(0).startsWith(action("."))) {
                assertEquals(app.getPackageName() + ".permission.APP_BROADCAST", receiver.broadcastPermission);
                own++;
            }
        }
        // Exactly three such receivers exist, and each one requires the permission.
        assertEquals(3, own);
    }

    private void startService(String identifier) {
        Intent start = new Intent(app, ServiceMainApplication.class).putExtra("von_mode", 1).putExtra("s_identifier", identifier);
        service = Robolectric.buildService(ServiceMainApplication.class, start).create().startCommand(0, 1);
        idle();
    }

    private Intent control(int mode) {
        // Every mode broadcast here uses source 1; only the mode differs between tests.
        return new Intent(action(".f_a_na_s")).putExtra("i_source", 1).putExtra("i_mode", mode);
    }

    private String action(String suffix) {
        // Builds actions the way the app does, so they match the receivers the service registers.
        return AppMethods.getPackageNameService(app, true) + suffix;
    }

    private String label(int what, int state) {
        return app.getString(what) + " " + app.getString(state);
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private void setNetwork(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network of the given type changes; the others keep their shadow state.
        shadowOf(cm.getNetworkInfo(type)).setConnectionStatus(state);
    }

    /**
     * Calendar arithmetic keeps the clock time even when the days crossed span a month end or a
     * daylight-saving change.
     */
    private static long daysAgo(long now, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }
}
