/*
 * Drives the app's background service through Robolectric the way a device would, by sending
 * broadcasts for boot, screen, connectivity and Wi-Fi state and then checking what the app did in
 * response. The receiver starts the service and forwards each event to it as the app's own
 * broadcast, which carries an operation and a mode. Each test starts from a fresh process with the
 * first-start default settings from setUp. The helpers boot the service, read back the broadcasts
 * the app sent and wait for the service's automation thread. The main looper is idled or advanced
 * after every broadcast so that queued work and delayed switch-offs run before the assertions.
 */
package eu.valriza.tools.wifiautopro;

import static eu.valriza.tools.wifiautopro.RobolectricHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainApplicationTest {

    /**
     * Action of the broadcast the app sends after a system event reaches its receiver; sent()
     * filters the recorded broadcasts by it.
     */
    private static final String FROM_RECEIVER = "eu.valriza.tools.wifiautopropro.f_r1_va_s";
    /**
     * Action of the broadcast the app sends once widgets exist; the widget test waits for the
     * first one.
     */
    private static final String FROM_WIDGET = "eu.valriza.tools.wifiautopropro.f_r3_va_s";

    /**
     * Settings store over the current application, rebuilt in setUp so that every test writes to
     * its own fresh process.
     */
    private VonConfigurations conf;

    @Before
    public void setUp() {
        // Must run before the settings object is made, so that app() already refers to the new
        // process's application.
        freshProcess();
        conf = new VonConfigurations(app());
        // the settings as the first start of the app seeds them
        conf.setConfigurationsDefault(false);
    }

    /** The device boots with autostart on: the receiver starts the service and then tells it. */
    private ServiceMainApplication bootedService() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the receiver handle the boot broadcast and ask for the service before
        // runStartedService looks for that request.
        idle();
        ServiceMainApplication service = runStartedService();
        // Waits for exactly one receiver broadcast, the boot notice; tests that count receiver
        // broadcasts start from this one.
        await(() -> sent(FROM_RECEIVER).size() == 1);
        return service;
    }

    /**
     * Collects, in send order, every recorded broadcast whose action equals the given one; the
     * result is empty when none match, which is what the await conditions check against.
     */
    private static List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) if (action.equals(intent.getAction())) found.add(intent);
        return found;
    }

    /**
     * Sends a broadcast carrying a Wi-Fi state extra, as the system reports state changes, and
     * idles so the app has handled it before the next assertion.
     */
    private static void system(String action, int wifiState) {
        app().sendBroadcast(new Intent(action).putExtra(WifiManager.EXTRA_WIFI_STATE, wifiState));
        idle();
    }

    /**
     * Returns the notification posted with id 1, or null when none is posted; the settings check
     * relies on the null.
     */
    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * Returns the stored event log for one type as a single string with one entry per line; tests
     * split it on newlines and check each line's prefix and suffix.
     */
    private static String lastClicks(AppLastClicks.eTypeEvents type) {
        return new AppLastClicks(app(), type).getLastClickListString();
    }

    /** Waits until the automation thread has passed its checks and ended. */
    private static void automationDone(ServiceMainApplication service) throws InterruptedException {
        // The automation thread is a private field, read by reflection; join blocks until that
        // thread has ended.
        Thread thread = ReflectionHelpers.getField(service, "mythread");
        thread.join();
    }

    @Test
    public void bootWithAutostartStartsTheServiceAndSystemEventsReachItAsItsBroadcasts() throws Exception {
        // With autostart off, the boot broadcast must lead to no service start request at all.
        conf.setBooleanConfigurationsByName(VonConfigurations.CONST_AUTOSTART, false);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        conf.setBooleanConfigurationsByName(VonConfigurations.CONST_AUTOSTART, true);
        // a long delay keeps the screen-off switch out of this test
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "60");
        bootedService();
        assertTrue(ServiceMainApplication.isServiceRunning());
        assertTrue(conf.getBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE));

        // each event the receiver gets is told to the service as operation and mode
        Intent[] events = {new Intent(Intent.ACTION_SCREEN_OFF), new Intent(Intent.ACTION_SCREEN_ON), new Intent(Intent.ACTION_SCREEN_ON),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION), new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION),
                new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING)};
        // Expected operation and mode for each event in the same order; the first screen-on after
        // screen-off is told with mode 1 and the repeated screen-on with mode 0.
        int[][] told = {{21, 0}, {20, 1}, {20, 0}, {16, 0}, {15, 0}, {11, 0}};
        for (int i = 0; i < events.length; i++) {
            app().sendBroadcast(events[i]);
            idle();
            List<Intent> sent = sent(FROM_RECEIVER);
            // The boot notice is already the first receiver broadcast, so event i raises the count
            // to i + 2.
            assertEquals(i + 2, sent.size());
            // The broadcast for event i sits at index i + 1, after the boot notice.
            assertEquals(told[i][0], sent.get(i + 1).getIntExtra("i_operation", -1));
            assertEquals(told[i][1], sent.get(i + 1).getIntExtra("i_mode", -1));
        }
    }

    @Test
    public void belowApi33OnlyHoldersOfTheAppsPermissionReachTheServicesOwnActions() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only while the service boots, so that it registers its receivers
        // under the pre-33 branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            bootedService();
        } finally {
            // Restored in finally so that a failed boot still leaves the real value for later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        int own = 0;
        // Every registered receiver whose first action carries the app's action prefix must
        // require the package's broadcast permission, and there must be exactly three of them.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.intentFilter.getAction(0).startsWith("eu.valriza.tools.wifiautopropro.")) {
                assertEquals(app().getPackageName() + ".permission.APP_BROADCAST", receiver.broadcastPermission);
                own++;
            }
        }
        assertEquals(3, own);
    }

    @Test
    public void screenOffSwitchesOffAfterTheDelayAndScreenOnRestoresWhatWasOn() throws Exception {
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "5");
        radios(true, State.CONNECTED, State.CONNECTED);
        ServiceMainApplication service = bootedService();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The test waits for the automation thread before advancing the clock, so the delayed
        // switch-off is already queued when idleFor runs.
        automationDone(service);
        // Four seconds into a five-second delay Wi-Fi is still on; the next second completes the
        // delay and switches it off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(wifiManager().isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wifiManager().isWifiEnabled());
        // mobile data was connected: switching it is tried, and this device refuses without root
        assertEquals("Switching mobile data needs root privileges on this device.", ShadowToast.getTextOfLatestToast());
        // Both saved statuses read 14 after the switch-off; screen-on later reads these saved
        // values to decide what to restore.
        assertEquals(14, conf.getIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS));
        assertEquals(14, conf.getIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS));
        // The last entry in the Wi-Fi event log records the app's stop.
        assertTrue(lastClicks(AppLastClicks.eTypeEvents.D_TE_WIFI_USER).endsWith("Application [stop]\n"));

        // Wi-Fi is reported off before the screen turns on, so the service restores from the off
        // state it saved.
        radios(false, State.DISCONNECTED, State.CONNECTED);
        system(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_DISABLED);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(wifiManager().isWifiEnabled());
        String[] wifiClicks = lastClicks(AppLastClicks.eTypeEvents.D_TE_WIFI_USER).split("\n");
        // The log now has two entries, and the second starts with the counter 002 and records the
        // app's start.
        assertEquals(2, wifiClicks.length);
        assertTrue(wifiClicks[1].startsWith("002\t") && wifiClicks[1].endsWith("Application [start]"));

        // the system reports Wi-Fi on: the device vibrates, unless that is switched off
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        system(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_ENABLED);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Cancelling clears the earlier vibration, so the next assertion sees only what the second
        // enabled report causes.
        vibrator.cancel();
        conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE, false);
        system(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_ENABLED);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void statusNotificationShowsServiceAndWifiStateOpensTheMainScreenAndGoesWhenSwitchedOff() throws Exception {
        radios(true, State.CONNECTED, State.DISCONNECTED);
        bootedService();
        assertNotification(R.drawable.service_listen_on_wifi_on, "Service: on Wi-Fi: on");
        // The status notification is ongoing.
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        radios(true, State.DISCONNECTED, State.DISCONNECTED);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // With Wi-Fi enabled but not connected, the switch icon is shown; once the disabled state
        // is reported, the off icon is shown, and both carry the same text.
        assertNotification(R.drawable.service_listen_on_wifi_switch, "Service: on Wi-Fi: off");
        radios(false, State.DISCONNECTED, State.DISCONNECTED);
        system(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_DISABLED);
        assertNotification(R.drawable.service_listen_on_wifi_off, "Service: on Wi-Fi: off");

        // Fires the notification's content intent; the activity it starts must be the main screen
        // with the launcher category.
        notification().contentIntent.send();
        idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));

        // switched off in the settings: the notification goes
        VonActivityPreferences settings = Robolectric.setupActivity(VonActivityPreferences.class);
        ((CheckBoxPreference) settings.findPreference(VonConfigurations.CONST_NOTIFICATION_ACTIVE)).setChecked(false);
        // Lets the preference change reach the app before the test checks that the notification is
        // gone.
        idle();
        assertNull(notification());
    }

    /**
     * Checks the small icon's resource id, then inflates the custom content view into a throwaway
     * FrameLayout parent to read its title and text fields.
     */
    private static void assertNotification(int icon, String text) {
        Notification notification = notification();
        assertEquals(icon, notification.getSmallIcon().getResId());
        View shown = notification.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Screen Wi-Fi Switch Pro", ((TextView) shown.findViewById(R.id.cn_tv_title)).getText().toString());
        assertEquals(text, ((TextView) shown.findViewById(R.id.cn_tv_text)).getText().toString());
    }

    @Test
    public void widgetsStartTheServiceShowItsStateToggleItOpenTheMainScreenAndLeaveTheListWhenDeleted() throws Exception {
        radios(true, State.CONNECTED, State.DISCONNECTED);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Creating two widgets is enough to make the provider request the service, which
        // runStartedService then runs.
        int[] ids = widgets.createWidgets(ReceiverWidgetProvider.class, R.layout.widget_layout, 2);
        idle();
        runStartedService();
        await(() -> sent(FROM_WIDGET).size() == 1);
        // The active widget list stores each id followed by a comma; for ids 1 and 2 it would read
        // "1,2,".
        assertEquals(ids[0] + "," + ids[1] + ",", conf.getStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_LIST_ACTIVE_WIDGETS, ""));
        for (int id : ids) assertWidget(widgets.getViewFor(id), R.drawable.na_selector_ib_wifi_enabled, R.drawable.na_selector_ib_service_enabled);

        // The Wi-Fi button on the second widget switches Wi-Fi off, and the service button on the
        // first widget turns the service off.
        widgets.getViewFor(ids[1]).findViewById(R.id.wl_ib_wifi_on).performClick();
        idle();
        assertFalse(wifiManager().isWifiEnabled());
        radios(false, State.DISCONNECTED, State.DISCONNECTED);
        system(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_DISABLED);
        widgets.getViewFor(ids[0]).findViewById(R.id.wl_ib_service_on).performClick();
        idle();
        assertFalse(ServiceMainApplication.isServiceOn());
        // Both widgets show the disabled icons, so each update reaches every listed widget, not
        // only the one that was clicked.
        for (int id : ids) assertWidget(widgets.getViewFor(id), R.drawable.na_selector_ib_wifi_disabled, R.drawable.na_selector_ib_service_disabled);

        // A click on the widget body, outside its buttons, opens the main screen.
        widgets.getViewFor(ids[0]).performClick();
        idle();
        assertEquals(ActivityMain.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // deleting drops the id; an id that is not in the list changes nothing
        ComponentName provider = new ComponentName(app(), ReceiverWidgetProvider.class);
        // Id 999 was never created, so the second pass must leave the list exactly as the first
        // pass left it.
        for (int deleted : new int[] {ids[0], 999}) {
            app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted));
            idle();
            assertEquals(ids[1] + ",", conf.getStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_LIST_ACTIVE_WIDGETS, ""));
        }
    }

    /**
     * Compares the drawable resource ids of both widget buttons with the expected ones.
     */
    private static void assertWidget(View widget, int wifiIcon, int serviceIcon) {
        assertEquals(wifiIcon, drawableOf((ImageButton) widget.findViewById(R.id.wl_ib_wifi_on)));
        assertEquals(serviceIcon, drawableOf((ImageButton) widget.findViewById(R.id.wl_ib_service_on)));
    }

    @Test
    public void fullStatusCountsEitherRadioAndOnlyListedStatesAsNotConnected() {
        // Wi-Fi state, mobile state, status: A off, B on but not connected, C connected
        Object[][] cases = {{1, 12, "A"}, {1, 0, "A"}, {1, 14, "C"}, {1, 13, "C"}, {12, 12, "B"}, {10, 4, "B"}, {11, 1, "B"},
                {0, 0, "B"}, {13, 12, "C"}, {14, 11, "C"}, {99, 10, "C"}};
        for (Object[] c : cases) {
            assertEquals(c[2] + " for " + c[0] + "/" + c[1], c[2], ServiceMainApplication.getFullStatus((Integer) c[0], (Integer) c[1]).name().substring(0, 1));
        }
        for (ConnectivityCenter.TypeConnectivity type : ConnectivityCenter.TypeConnectivity.values()) {
            // For every connectivity type, 0, 1, 4, 10, 11 and 12 are not connected, while 13, 14
            // and 2 are.
            for (int notConnected : new int[] {0, 1, 4, 10, 11, 12}) assertFalse(ServiceMainApplication.isConnectStatus(type, notConnected));
            for (int connected : new int[] {13, 14, 2}) assertTrue(ServiceMainApplication.isConnectStatus(type, connected));
        }
    }

    @Test
    public void screenOnRestoresByTheChosenAction() throws Exception {
        bootedService();
        // action, saved Wi-Fi, saved mobile, mobile now connected, then: Wi-Fi switched on, mobile data tried
        Object[][] cases = {
                {"0", 14, 12, false, true, false}, {"0", 1, 12, false, false, false}, {"0", 14, 14, false, false, true},
                {"0", 14, 14, true, true, false}, {"1", 1, 14, false, true, false}, {"2", 14, 12, false, false, true},
                {"2", 1, 12, true, false, false}, {"-1", 1, 12, false, true, false}, {"-1", 1, 14, false, false, true}};
        for (Object[] c : cases) {
            conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON, (String) c[0]);
            conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS, (Integer) c[1]);
            conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS, (Integer) c[2]);
            // Wi-Fi starts off in every case, so isWifiEnabled reflects only the switch made by
            // this screen-on.
            radios(false, State.DISCONNECTED, (Boolean) c[3] ? State.CONNECTED : State.DISCONNECTED);
            // A mobile data attempt is detected as a new toast, because on this device it ends in
            // the root-privilege refusal toast.
            int toasts = ShadowToast.shownToastCount();
            app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            String which = "action " + c[0] + " saved " + c[1] + "/" + c[2] + " mobile " + c[3];
            assertEquals(which, c[4], wifiManager().isWifiEnabled());
            assertEquals(which, c[5], ShadowToast.shownToastCount() > toasts);
        }
    }

    @Test
    public void switchOffWaitsTheDelayIsCancelledByScreenOnAndWaitsForTrafficOnlyWithASuspension() throws Exception {
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "5");
        radios(true, State.CONNECTED, State.DISCONNECTED);
        // Outgoing bytes are set before the boot, so the first phase shows that traffic is ignored
        // when there is no suspension.
        ShadowTrafficStats.setTotalTxBytes(5000);
        ServiceMainApplication service = bootedService();

        // no suspension: switched off after the delay whatever the traffic
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        automationDone(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(wifiManager().isWifiEnabled());
        radios(false, State.DISCONNECTED, State.DISCONNECTED);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(wifiManager().isWifiEnabled());
        radios(true, State.CONNECTED, State.DISCONNECTED);

        // the screen turning on within the delay cancels the switch-off
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        automationDone(service);
        // Three seconds, then screen-on, then five more seconds runs past the full delay, yet
        // Wi-Fi stays on because the switch-off was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(wifiManager().isWifiEnabled());

        // a suspension: switched off only once no more bytes go out
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "0");
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_SUSPENSION, "30");
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Thread automation = ReflectionHelpers.getField(service, "mythread");
        // Waits until the automation thread is in a timed wait before changing the byte count, so
        // every change comes after it has started waiting.
        await(() -> automation.getState() == Thread.State.TIMED_WAITING);
        // Every 250 ms the outgoing byte count grows by one, and across these eight steps, two
        // seconds in all, Wi-Fi stays on.
        for (int i = 1; i <= 8; i++) {
            ShadowTrafficStats.setTotalTxBytes(9000 + i);
            Thread.sleep(250);
            idle();
            assertTrue(wifiManager().isWifiEnabled());
        }
        // Once the count stops changing, the thread ends on its own, and after an idle Wi-Fi is
        // off.
        automation.join();
        idle();
        assertFalse(wifiManager().isWifiEnabled());
    }
}
