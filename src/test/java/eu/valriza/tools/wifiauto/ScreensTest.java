/*
 * Robolectric tests of the settings, info and promo screens and of link fallbacks. They reuse
 * MainActivityTest's helpers to start the activity, pick drawer entries and read the started
 * links. Each test installs a browser for the schemes it needs before starting, because a scheme
 * with no handler changes what the screens offer. The last test shows rate falling back to the web
 * store page, and e-mail opening nothing, when only https resolves.
 */
package eu.valriza.tools.wifiauto;

import static eu.valriza.tools.wifiauto.MainActivityTest.content;
import static eu.valriza.tools.wifiauto.MainActivityTest.idle;
import static eu.valriza.tools.wifiauto.MainActivityTest.installBrowser;
import static eu.valriza.tools.wifiauto.MainActivityTest.lastBroadcast;
import static eu.valriza.tools.wifiauto.MainActivityTest.select;
import static eu.valriza.tools.wifiauto.MainActivityTest.nextLink;
import static eu.valriza.tools.wifiauto.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiautopro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The lists and checks load and save with their summaries, tell the service, and the links open. */
    @Test
    public void settingsLoadSaveBroadcastLanguageAndLinks() throws Exception {
        installBrowser("https", "market", "mailto");
        MainActivity activity = start().get();
        PrefsStore prefs = new PrefsStore(activity);
        // These values are written before the settings screen is selected, so the screen loads
        // them when it is built.
        prefs.putString(PrefsStore.KEY_OFF_DELAY, "30");
        prefs.putString(PrefsStore.KEY_SCREEN_ON_ACTION, "2");
        prefs.putBoolean(PrefsStore.KEY_VIBRATION, false);
        select(activity, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) content(activity);

        ListPreference interval = settings.findPreference(PrefsStore.KEY_OFF_DELAY);
        // The summary comes from the stored value: 30 reads as "30 seconds".
        assertEquals("30 seconds", interval.getSummary().toString());
        // Index 2 of the screen-on entries matches the stored value "2".
        assertEquals(settings.screenOnActionListPref.getEntries()[2], settings.screenOnActionListPref.getSummary());
        // Nothing was stored for the traffic wait, so its summary shows the first entry.
        assertEquals(settings.trafficWaitListPref.getEntries()[0], settings.trafficWaitListPref.getSummary());
        CheckBoxPreference vibration = settings.findPreference(PrefsStore.KEY_VIBRATION);
        assertFalse(vibration.isChecked());

        // setValue stores the value at once and triggers the change handling, which updates the
        // summary and broadcasts to the service.
        interval.setValue("60");
        assertEquals("60", prefs.getString(PrefsStore.KEY_OFF_DELAY, ""));
        // 60 is the fifth choice in the interval list, at index 4.
        assertEquals(interval.getEntries()[4], interval.getSummary());
        Intent told = lastBroadcast();
        assertEquals(16, told.getIntExtra("i_source", 0));
        assertEquals(4, told.getIntExtra("i_mode", 0));
        // The click flips the stored false to true, and getSettings reads the new value back from
        // the store.
        vibration.performClick();
        assertTrue(prefs.getSettings().vibrate);

        // links and pages run in step: the preference at index i must open the page at index i.
        String[] links = {"pref_o_ps_www", "pref_o_ps_email", "pref_o_ps_rate", "pref_o_ps_more", "pref_o_ps_privacy_policy"};
        String[] pages = {activity.getString(R.string.tf_www_company_full), "mailto:" + activity.getString(R.string.tf_email),
                "market://details?id=" + activity.getPackageName(), activity.getString(R.string.tf_www_cygnus_software),
                activity.getString(R.string.tf_www_privacy_policy)};
        for (int i = 0; i < links.length; i++) {
            settings.findPreference(links[i]).performClick();
            assertEquals(pages[i], nextLink());
        }

        // Choosing a language replaces the settings fragment with a new instance whose resources
        // use that locale.
        settings.languageListPref.setValue("de");
        idle();
        // assertNotSame shows the fragment was rebuilt, not just refreshed.
        assertNotSame(settings, content(activity));
        assertEquals(SettingsFragment.class, content(activity).getClass());
        assertEquals("de", ((SettingsFragment) content(activity)).getResources().getConfiguration().locale.getLanguage());

        ((SettingsFragment) content(activity)).findPreference("pref_o_ps_description").performClick();
        idle();
        assertEquals(InfoFragment.class, content(activity).getClass());
    }

    /** The info text and its five links. */
    @Test
    public void infoShowsAppVersionSdkNoLicenceDateAndLinks() throws Exception {
        installBrowser("https", "market", "mailto");
        MainActivity activity = start().get();
        select(activity, R.id.nav_info);
        // The info text is built line by line, and each checked line ends in a newline.
        String text = ((TextView) activity.findViewById(R.id.amfi_tv_data)).getText().toString();
        assertTrue(text, text.startsWith(activity.getString(R.string.app_name_pro) + "\n"));
        assertTrue(text, text.contains("Version: 1.0 (1)\n"));
        // The release string is paired with the API level and its code name, 35 under this test's
        // SDK.
        assertTrue(text, text.contains("Android API level: " + android.os.Build.VERSION.RELEASE + " (API 35 VANILLA_ICE_CREAM)\n"));
        // No licence was granted, so the date shows a dash.
        assertTrue(text, text.contains("Licence date: -\n"));

        // Each link id pairs with the page at the same index.
        int[] links = {R.id.amfi_fl_check_version, R.id.amfi_fl_rate, R.id.amfi_fl_our_www, R.id.amfi_fl_our_more, R.id.amfi_fl_send_email};
        String[] pages = {activity.getString(R.string.tf_www_play_google_com) + activity.getPackageName(),
                "market://details?id=" + activity.getPackageName(), activity.getString(R.string.tf_www_company_full),
                activity.getString(R.string.tf_www_cygnus_software), "mailto:" + activity.getString(R.string.tf_email)};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            assertEquals(pages[i], nextLink());
        }
    }

    /** The grid of array_apps2; a tap opens the store page and records the click. */
    @Test
    public void promoGridOpensStorePageAndRecordsClick() throws Exception {
        installBrowser("https", "market", "mailto");
        MainActivity activity = start().get();
        select(activity, R.id.nav_our_apps);
        GridView grid = activity.findViewById(R.id.amfa_gv_main);
        assertEquals(2, grid.getAdapter().getCount());
        // getView with a null convert view inflates a fresh item view for index 1.
        TextView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.igp_tv_title);
        assertEquals(activity.getString(R.string.promo_app_2_name), second.getText().toString());
        ((android.view.View) second.getParent()).performClick();
        idle();
        assertEquals(activity.getString(R.string.tf_www_play_google_com) + activity.getString(R.string.promo_app_2_package), nextLink());
        // Any positive stored value shows the click was recorded.
        assertTrue(new PrefsStore(activity).getLong(PrefsStore.KEY_PROMO_CLICKED) > 0);
    }

    /** With only a web browser: rate falls back to the web store page, and e-mail opens nothing. */
    @Test
    public void linksFallBackToWebStoreOrOpenNothing() throws Exception {
        installBrowser("https");
        MainActivity activity = start().get();
        String webStore = activity.getString(R.string.tf_www_play_google_com) + activity.getPackageName();
        select(activity, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) content(activity);
        // Without a market handler, the rate preference already holds the web store intent when
        // the screen is built.
        assertEquals(webStore, settings.ratePref.getIntent().getDataString());
        // With no mail handler, the e-mail preference is left without an intent.
        assertNull(settings.emailPref.getIntent());

        select(activity, R.id.nav_info);
        activity.findViewById(R.id.amfi_fl_rate).performClick();
        assertEquals(webStore, nextLink());
        // Clears the queue, so the next check sees only what the e-mail click starts.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.amfi_fl_send_email).performClick();
        // Null means the e-mail click started no activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
