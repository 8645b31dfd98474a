/*
 * Robolectric tests for ActivityMain: the Wi-Fi and service buttons, the drawer and options menu,
 * the back-key exit, the rate prompt, the display language and the licence dialogs. Each test
 * starts from freshProcess and builds its world through the RobolectricHost helpers: radio states,
 * a running service and a browser. launch opens the screen with a launcher intent; the screen
 * finishes at the licence check, but its views stay usable, so the tests keep clicking them.
 * Button clicks go through the service, and the button state only changes after the matching
 * system broadcast and idle. assertServiceShown checks that the main screen, the notification and
 * a widget all show the same service state.
 */
package eu.valriza.tools.wifiautopro;

import static eu.valriza.tools.wifiautopro.RobolectricHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;

    @Before
    public void setUp() {
        freshProcess();
    }

    /** Starts the main screen as the launcher does; it finishes at the licence check, its views stay. */
    static ActivityMain launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), ActivityMain.class);
        // setup() takes the activity through create, start and resume, so its views are attached
        // before idle runs queued work.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        idle();
        return main;
    }

    @Test
    public void wifiButtonSwitchesWifiThroughTheServiceAndShowsEachState() {
        // Radio states are set before launch so the first drawing of the Wi-Fi button already
        // shows them.
        radios(true, State.CONNECTED, State.DISCONNECTED);
        ActivityMain main = launch();
        // The button clicks below act through the service, so the service must be running first.
        runStartedService();
        assertWifiButton(main, R.drawable.na_selector_ib_wifi_enabled, "Wi-Fi stop");

        main.findViewById(R.id.am_fl_start_stop_wifi).performClick();
        idle();
        // The click turns Wi-Fi off at once; the button keeps its old look until the state
        // broadcast below.
        assertFalse(wifiManager().isWifiEnabled());
        radios(false, State.DISCONNECTED, State.DISCONNECTED);
        // With radios down and the disabled-state broadcast sent, the button shows the disabled
        // icon and offers "Wi-Fi start".
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertWifiButton(main, R.drawable.na_selector_ib_wifi_disabled, "Wi-Fi start");

        main.findViewById(R.id.am_fl_start_stop_wifi).performClick();
        idle();
        assertTrue(wifiManager().isWifiEnabled());
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        // Enabled but not yet connected shows the switching icon, while the label already says
        // "Wi-Fi stop".
        assertWifiButton(main, R.drawable.na_selector_ib_wifi_switching, "Wi-Fi stop");

        radios(true, State.CONNECTED, State.DISCONNECTED);
        // A connectivity broadcast with Wi-Fi connected moves the button from switching to
        // enabled.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertWifiButton(main, R.drawable.na_selector_ib_wifi_enabled, "Wi-Fi stop");
    }

    @Test
    public void serviceButtonTogglesAutomaticModeAndLabelNotificationAndWidgetFollow() {
        radios(true, State.CONNECTED, State.DISCONNECTED);
        ActivityMain main = launch();
        runStartedService();
        // The widget is created after the service runs, so its first update already shows the
        // service state.
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(ReceiverWidgetProvider.class, R.layout.widget_layout);
        idle();
        assertServiceShown(main, widget, true);

        main.findViewById(R.id.am_fl_start_stop_service).performClick();
        idle();
        assertServiceShown(main, widget, false);
        // The stored service status follows each toggle, not just what is shown on screen.
        assertFalse(new VonConfigurations(app()).getBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_STATUS_SERVICE));

        main.findViewById(R.id.am_fl_start_stop_service).performClick();
        idle();
        assertServiceShown(main, widget, true);
        assertTrue(new VonConfigurations(app()).getBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_STATUS_SERVICE));
    }

    @Test
    public void drawerAndOptionsMenuOpenTheirScreensExitStopsTheServiceAndBackTwiceExits() throws Exception {
        browser();
        ActivityMain main = launch();
        runStartedService();
        ListView drawer = main.findViewById(R.id.am_lv_slidermenu);
        ShadowActivity screen = shadowOf(main);

        // Drawer row 0 opens settings for a result with request code 2; rows 1 and 2 open the info
        // screen and the store page.
        drawer.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        assertEquals(VonActivityPreferences.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(2, settings.requestCode);
        drawer.performItemClick(null, 1, 1);
        assertEquals(ActivityAppInfoMain.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 2, 2);
        assertEquals("market://details?id=" + app().getPackageName(), screen.getNextStartedActivity().getDataString());

        // The options menu entries open the same three targets as drawer rows 0 to 2.
        screen.clickMenuItem(R.id.mm_i_action_settings);
        assertEquals(VonActivityPreferences.class.getName(), screen.getNextStartedActivityForResult().intent.getComponent().getClassName());
        screen.clickMenuItem(R.id.mm_i_action_info);
        assertEquals(ActivityAppInfoMain.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        screen.clickMenuItem(R.id.mm_i_action_rate);
        assertEquals("market://details?id=" + app().getPackageName(), screen.getNextStartedActivity().getDataString());
        screen.clickMenuItem(R.id.mm_i_action_options);
        // The drawer slides in with an animation, so frames must run before isDrawerOpen reports
        // the end state.
        settle(main.mDrawerLayout);
        assertTrue(main.mDrawerLayout.isDrawerOpen(main.mDrawerView));
        // Drawer row 4 closes the drawer again.
        drawer.performItemClick(null, 4, 4);
        settle(main.mDrawerLayout);
        assertFalse(main.mDrawerLayout.isDrawerOpen(main.mDrawerView));

        // back: once shows the hint, twice within a second exits, later than that only hints again
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(5000, 5000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(6200, 6200, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertFalse(main.b_is_finished);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(6900, 6900, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertTrue(main.b_is_finished);

        // Drawer row 3 exits: it stops the service, clears the app-enable flag and removes the
        // notification.
        drawer.performItemClick(null, 3, 3);
        idle();
        assertTrue(ServiceMainApplication.getMainServiceStoped());
        assertFalse(new VonConfigurations(app()).getBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Stopping runs on a separate thread; joining it makes sure the stop request is recorded
        // before it is read.
        main.thr_thread_stop_service.join();
        assertEquals(ServiceMainApplication.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aDayAfterTheFirstStartTheRatePromptShowsAndTheChosenLanguageApplies() {
        browser();
        VonConfigurations conf = new VonConfigurations(app());
        conf.setConfigurationsDefault(false);
        // Set two days back, past the one-day wait named in the test, so the launch below shows
        // the prompt.
        conf.setLongConfigurationsByName(VonConfigurations.CONST_RFI, AppMethodsDate.getTimeInMillis() - 2 * DAY);
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, "de");
        ActivityMain main = launch();
        // The saved language "de" is applied to the screen's resources during launch.
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please rate this app", shadowOf(prompt).getTitle());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Screen Wi-Fi Switch Pro"));

        // later: not again within a day of this show, again after it
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(AppMethods.serviceRate(main));
        // Moving this value back 2 × DAY = 172800000 ms makes serviceRate show the prompt again.
        conf.setLongConfigurationsByName(VonConfigurations.CONST_RLS, AppMethodsDate.getTimeInMillis() - 2 * DAY);
        assertTrue(AppMethods.serviceRate(main));
        // rated: the store page opens and the prompt never returns
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // After the positive button, even the same two-day shift no longer brings the prompt back.
        conf.setLongConfigurationsByName(VonConfigurations.CONST_RLS, AppMethodsDate.getTimeInMillis() - 2 * DAY);
        assertFalse(AppMethods.serviceRate(main));

        // "#" follows the system language where the app has it, else English
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, "#");
        // The default locale is JVM-wide, so it is saved and restored in finally to keep it from
        // leaking into later tests.
        Locale system = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            // With the system language set to French, "fr" is chosen; Japanese falls back to "en",
            // and the screen's resources switch with it.
            assertEquals("fr", AppMethods.LanguageService(main, "test"));
            Locale.setDefault(Locale.JAPANESE);
            assertEquals("en", AppMethods.LanguageService(main, "test"));
            assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void notFromTheStoreTheScreenFinishesAndTheRefusingServerBringsTheUnlicensedDialog() {
        ActivityMain main = launch();
        // Both views are still there even though the screen is finishing.
        assertNotNull(main.findViewById(R.id.am_fl_start_stop_wifi));
        assertNotNull(main.findViewById(R.id.am_lv_slidermenu));
        // not installed from the store: the screen finishes
        assertTrue(main.isFinishing());

        // behind that check: the licence service, asked for a screen that stays, answers to the main screen's handler
        Activity asking = Robolectric.buildActivity(Activity.class).setup().get();
        LicenceService licence = new LicenceService(main, asking, new VonConfigurations(main), main.main_Handler_app, true, false);
        // The call returns true, and the dialog only appears after idle delivers the message to
        // the main screen's handler.
        assertTrue(licence.LicenceServiceDone("key"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application not licensed", shadowOf(dialog).getTitle());
        assertEquals("Buy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "Buy" opens the store page over http on the main screen, not the market URI used by the
        // rate prompt.
        assertEquals("http://market.android.com/details?id=" + app().getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // no connection: the answer is "retry"
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        licence.doCheck(-1);
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** Lets the drawer's slide run its frames. */
    private static void settle(DrawerLayout layout) {
        // 60 frames of 16 ms give about 960 ms of looper time; computeScroll on each frame moves
        // the drawer's slide forward.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    /**
     * The service state must match in four places: the label, the main button icon, the small icon
     * of notification 1 and the widget button.
     */
    private static void assertServiceShown(ActivityMain main, int widget, boolean on) {
        assertEquals(on ? "Service stop" : "Service start", ((TextView) main.findViewById(R.id.am_tv_start_stop_service)).getText().toString());
        assertEquals(on ? R.drawable.na_selector_ib_service_enabled : R.drawable.na_selector_ib_service_disabled,
                drawableOf((ImageButton) main.findViewById(R.id.am_ib_start_stop_service)));
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Both notification icons are the Wi-Fi-on variants, since the tests using this helper set
        // Wi-Fi as connected.
        assertEquals(on ? R.drawable.service_listen_on_wifi_on : R.drawable.service_listen_off_wifi_on, notification.getSmallIcon().getResId());
        View widgetView = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        assertEquals(on ? R.drawable.na_selector_ib_service_enabled : R.drawable.na_selector_ib_service_disabled,
                drawableOf((ImageButton) widgetView.findViewById(R.id.wl_ib_service_on)));
    }

    /**
     * Checks the Wi-Fi button's drawable by resource id together with its label text.
     */
    private static void assertWifiButton(ActivityMain main, int icon, String label) {
        assertEquals(icon, drawableOf((ImageButton) main.findViewById(R.id.am_ib_start_stop_wifi)));
        assertEquals(label, ((TextView) main.findViewById(R.id.am_tv_start_stop_wifi)).getText().toString());
    }
}
