/*
 * Drives the app's screens in Robolectric: the settings screen, the info screen with its Home,
 * Information and Help pages, the promotion grid and the buy screen, and how the main screen
 * answers them. setUp runs before each test. It clears the static state the service and the widget
 * keep, registers an activity for web, store and mail links so their view intents resolve, and
 * seeds the configuration the screens read. Each test then writes configuration values or
 * last-click records, opens a screen with its intent, and checks the texts shown and the
 * activities the screen starts.
 */
package eu.valriza.tools.wifiautopro;

import static eu.valriza.tools.wifiautopro.RobolectricHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import eu.valriza.tools.wifiauto.other.Crypto;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private VonConfigurations conf;

    @Before
    public void setUp() {
        freshProcess();
        // Without an activity for these schemes, the link intents started by the screens would
        // have no target.
        browser();
        conf = new VonConfigurations(app());
        // Seeding with false stores the defaults that the screens and the expected values below
        // start from.
        conf.setConfigurationsDefault(false);
    }

    /**
     * Collects the leaf preferences depth-first in screen order. It descends into every nested
     * group and adds only preferences that are not groups themselves.
     */
    private static void preferences(PreferenceGroup group, List<Preference> all) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) preferences((PreferenceGroup) preference, all);
            else all.add(preference);
        }
    }

    @Test
    public void settingsLoadSaveAndSummariseEachPreferenceAndALanguageChangeRestartsTheMainScreen() throws Exception {
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "30");
        conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE, false);
        Intent open = new Intent(app(), VonActivityPreferences.class);
        ActivityController<VonActivityPreferences> controller = Robolectric.buildActivity(VonActivityPreferences.class, open).setup();
        VonActivityPreferences settings = controller.get();
        List<Preference> all = new ArrayList<>();
        preferences(settings.getPreferenceScreen(), all);
        // Twelve leaves across all groups. The loop below checks the list and checkbox ones.
        assertEquals(12, all.size());
        // The summary shows the entry for the stored value 30, not the raw value.
        assertEquals("30 seconds", settings.findPreference(VonConfigurations.CONST_WIFI_OFF_DELAY).getSummary());
        assertFalse(((CheckBoxPreference) settings.findPreference(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE)).isChecked());

        for (Preference preference : all) {
            String key = preference.getKey();
            // The language list is left out because changing it finishes and reopens the screen.
            // It is tested after the rotation.
            if (preference instanceof ListPreference && !key.equals(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE)) {
                ListPreference list = (ListPreference) preference;
                // Each list must start from the stored value, and its summary must be its current
                // entry.
                assertEquals(key, conf.getStringConfigurationsByName(key, "?"), list.getValue());
                assertEquals(key, list.getEntry(), list.getSummary());
                int last = list.getEntryValues().length - 1;
                // Choosing the last entry value must be stored at once and turn the summary into
                // the matching entry. Using the last value makes the stored settings below
                // predictable.
                list.setValue(list.getEntryValues()[last].toString());
                assertEquals(key, list.getEntryValues()[last], conf.getStringConfigurationsByName(key, "?"));
                assertEquals(key, list.getEntries()[last], list.getSummary());
            } else if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference box = (CheckBoxPreference) preference;
                assertEquals(key, conf.getBooleanConfigurationsByName(key), box.isChecked());
                // Each checkbox is flipped, so the vibration flag, written false before opening,
                // ends true.
                box.setChecked(!box.isChecked());
                assertEquals(key, box.isChecked(), conf.getBooleanConfigurationsByName(key));
            }
        }
        VonConfigurations.ConfigurationsDataRecord saved = conf.getConfiguration();
        // The last entries of these three lists are -1, 300 and 600.
        assertEquals("-1", saved.cdr_s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON);
        assertEquals(300, saved.cdr_i_CONST_WIFI_OFF_DELAY);
        assertEquals(600, saved.cdr_i_CONST_WIFI_OFF_SUSPENSION);
        assertTrue(saved.cdr_b_CONST_NOTIFICATION_VIBRATION_ACTIVE);
        assertEquals("Start the service when the device starts", settings.findPreference(VonConfigurations.CONST_AUTOSTART).getSummary());
        Preference about = settings.findPreference("pref_o_ps_description");
        // The about preference starts the info screen from its click listener, while the web
        // preference carries its link as a plain intent.
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals(ActivityAppInfoMain.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.example.com/", settings.findPreference("pref_o_ps_www").getIntent().getDataString());

        // a rotation, then a language change: the screen reopens itself and asks the main screen to restart
        controller.recreate();
        // After recreate, the screen is a new instance, so it is fetched again, and the language
        // listener must work on it as well.
        settings = controller.get();
        ((ListPreference) settings.findPreference(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE)).setValue("de");
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("VON_IsRestartParrentIntent", false));
        controller.pause();
        Intent reopened = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(VonActivityPreferences.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.getBooleanExtra("b_IsRestartParrentIntent", false));

        ActivityMain main = ActivityMainTest.launch();
        // Request code 2 with that result makes the main screen start ActivityMain again.
        main.onActivityResult(2, Activity.RESULT_OK, result);
        assertEquals(ActivityMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsHomeInformationAndHelpWithTheLastEventsAndItsLinksOpen() throws Exception {
        // The system record and the user record share one Wi-Fi list, so Help shows both, numbered
        // 001 and 002 in save order.
        AppLastClicks wifi = new AppLastClicks(app(), AppLastClicks.eTypeEvents.A_TE_WIFI_SYSTEM);
        wifi.saveLastClick(AppLastClicks.eSourceEvents.A_SE_EMPTY, AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF);
        new AppLastClicks(app(), AppLastClicks.eTypeEvents.D_TE_WIFI_USER).saveLastClick(AppLastClicks.eSourceEvents.D_SE_WIDGET, AppLastClicks.eTypeOperation.B_TO_SWITCH_ON);
        new AppLastClicks(app(), AppLastClicks.eTypeEvents.B_TE_MOBILE_SYSTEM).saveLastClick(AppLastClicks.eSourceEvents.A_SE_EMPTY, AppLastClicks.eTypeOperation.B_TO_SWITCH_ON);
        new AppLastClicks(app(), AppLastClicks.eTypeEvents.C_TE_SERVICE_USER).saveLastClick(AppLastClicks.eSourceEvents.B_SE_APP, AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF);
        // A start fragment of -1 opens the Home page.
        Intent open = new Intent(app(), ActivityAppInfoMain.class).putExtra("i_start_fragment", -1);
        ActivityAppInfoMain info = Robolectric.buildActivity(ActivityAppInfoMain.class, open).setup().get();
        idle();
        String home = text(info, R.id.apifh_tv_app_info_desc);
        assertTrue(home, home.startsWith("Screen Wi-Fi Switch Pro\nPackage: eu.valriza.tools.wifiautopro\nVersion: 1.0 (1)\n"));
        // With no licence date stored, Home ends with a dash.
        assertTrue(home, home.endsWith("Licence date: -"));

        // Each tap starts a view or send intent that the activity from setUp resolves. Its data
        // string shows which link was opened.
        info.findViewById(R.id.apifh_tv_app_email_link).performClick();
        assertEquals("mailto:support@example.com", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.apifh_tv_app_www_link).performClick();
        assertEquals("https://www.example.com/", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.apim_fl_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=eu.valriza.tools.wifiautopro", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.apim_fl_rate).performClick();
        assertEquals("market://details?id=eu.valriza.tools.wifiautopro", shadowOf(info).getNextStartedActivity().getDataString());

        info.findViewById(R.id.apim_fl_information).performClick();
        idle();
        assertEquals(4, text(info, R.id.apifi_tv_information_desc).split("\n").length);

        info.findViewById(R.id.apim_fl_help).performClick();
        idle();
        // These two fixed texts describe what the service does when off and when on.
        assertEquals("Service: off\nWi-Fi: on\nConnection: off", text(info, R.id.apifh_tv_service_listen_off_wifi_switch));
        assertEquals("Service: on\nWi-Fi: on\nConnection: on", text(info, R.id.apifh_tv_service_listen_on_wifi_on));
        String[] wifiEvents = text(info, R.id.apifh_tv_last_wifi_desc).split("\n");
        assertEquals(2, wifiEvents.length);
        assertTrue(wifiEvents[0].startsWith("001\t") && wifiEvents[0].endsWith("\t[off]"));
        assertTrue(wifiEvents[1].startsWith("002\t") && wifiEvents[1].endsWith("\tWidget [start]"));
        // Unlike the Wi-Fi text, these lists end with a newline after their single record.
        assertTrue(text(info, R.id.apifh_tv_last_mobile_desc).endsWith("\t[on]\n"));
        assertTrue(text(info, R.id.apifh_tv_last_events_desc).endsWith("\tApplication [stop]\n"));

        // a stored licence date is shown on Home
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DD, Crypto.encrypt_v2(Crypto.getKey(), "26299440"));
        info.findViewById(R.id.apim_fl_home).performClick();
        idle();
        assertTrue(text(info, R.id.apifh_tv_app_info_desc).contains("Licence date: " + DateFormat.format("yyyy-MM-dd", 26299440L * 60000) + " ("));

        info.findViewById(R.id.apim_fl_close).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void aDayAfterTheFirstStartThePromoGridOpensATapOpensTheStorePageAndTheBuyScreenOpens() {
        // An AAFI two days back makes the first start more than a day old, so launching the main
        // screen opens the promotion grid.
        conf.setLongConfigurationsByName(VonConfigurations.CONST_AAFI, AppMethodsDate.getTimeInMillis() - 2 * ActivityMainTest.DAY);
        ActivityMain main = ActivityMainTest.launch();
        assertEquals(ActivityPromoting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // not again within a day of that show, nor without a connection
        AppMethods.serviceShowAllApps(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        conf.setLongConfigurationsByName(VonConfigurations.CONST_AALS, AppMethodsDate.getTimeInMillis() - 2 * ActivityMainTest.DAY);
        // With AALS moved two days back, only the missing active network keeps the grid from
        // opening.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppMethods.serviceShowAllApps(main);
        assertNull(shadowOf(main).getNextStartedActivity());

        ActivityPromoting promo = Robolectric.buildActivity(ActivityPromoting.class).setup().get();
        idle();
        GridView grid = promo.findViewById(R.id.ap_gv_main);
        assertEquals(2, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Screen Wi-Fi Switch Pro", ((TextView) second.findViewById(R.id.igp_tv_title)).getText().toString());
        // Tapping a tile opens its store page and stamps AALS with the current time, checked to
        // within a minute.
        second.performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wifiautopro", shadowOf(promo).getNextStartedActivity().getDataString());
        assertTrue(AppMethodsDate.getTimeInMillis() - conf.getLongConfigurationsByName(VonConfigurations.CONST_AALS) < 60000);

        AppMethods.showBuyPro(main);
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBuyPro.class.getName(), buy.getComponent().getClassName());
        ActivityBuyPro buyPro = Robolectric.buildActivity(ActivityBuyPro.class, buy).setup().get();
        // On the buy screen that showBuyPro opens, the buy link is hidden, and the close button
        // finishes it.
        assertEquals(View.GONE, buyPro.findViewById(R.id.bp_tv_buy_link).getVisibility());
        buyPro.findViewById(R.id.bp_btn_close).performClick();
        assertTrue(buyPro.isFinishing());
    }
}
