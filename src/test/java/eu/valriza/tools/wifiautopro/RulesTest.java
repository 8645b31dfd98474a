/*
 * Checks the app's rules away from its screens: how the last-click lists cap, number and read
 * their records, how configurations seed, reset and parse, how Crypto and the encrypted number
 * parameters behave, how a licence record of another device is dropped and when LicenceService
 * answers, how AppMethodsDate builds a calendar, how a notification is posted and what a repeated
 * service start leaves on its alarm. The tests share no fields. Each writes what it needs into the
 * stored configuration through VonConfigurations or AppLastClicks and reads results back through
 * the same classes. The static helpers of RobolectricHost supply the application and run the main
 * looper.
 */
package eu.valriza.tools.wifiautopro;

import static eu.valriza.tools.wifiautopro.RobolectricHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import eu.valriza.tools.wifiauto.other.Crypto;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void lastClicksKeepTheNewestRecordsPerListAndReadUpToAFaultyRecord() {
        // The three lists are built on the same stored preferences, so saves through one object
        // are seen by a later read through another of the same type.
        AppLastClicks wifiSystem = new AppLastClicks(app(), AppLastClicks.eTypeEvents.A_TE_WIFI_SYSTEM);
        AppLastClicks wifiUser = new AppLastClicks(app(), AppLastClicks.eTypeEvents.D_TE_WIFI_USER);
        AppLastClicks service = new AppLastClicks(app(), AppLastClicks.eTypeEvents.C_TE_SERVICE_USER);
        // Twelve rounds give the Wi-Fi list twelve system records and the service list
        // twenty-four, more than either keeps, so the cap is exercised.
        for (int i = 0; i < 12; i++) {
            wifiSystem.saveLastClick(AppLastClicks.eSourceEvents.A_SE_EMPTY, AppLastClicks.eTypeOperation.B_TO_SWITCH_ON);
            // getSourceEvents turns an index into a source. The list text below shows 3 as Widget
            // and 5 as Alarm, and the asserts pin 4 to C_SE_RECEIVER and 0 to A_SE_EMPTY.
            service.saveLastClick(service.getSourceEvents(3), AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF);
            service.saveLastClick(service.getSourceEvents(5), AppLastClicks.eTypeOperation.B_TO_SWITCH_ON);
        }
        // A switch-off from source index 1 shows as Application [stop], so index 1 is the
        // application source.
        wifiUser.saveLastClick(wifiUser.getSourceEvents(1), AppLastClicks.eTypeOperation.C_TO_SWITCH_OFF);
        // Wi-Fi by the system and by the user share one list of ten
        String[] wifi = wifiSystem.getLastClickListString().split("\n");
        // Thirteen saves into the shared list leave ten lines, numbered from 001 at the oldest
        // kept. The first three system records are dropped, and the user's record is last.
        assertEquals(10, wifi.length);
        assertTrue(wifi[0].startsWith("001\t") && wifi[0].endsWith("\t[on]"));
        assertTrue(wifi[9].startsWith("010\t") && wifi[9].endsWith("\tApplication [stop]"));
        String[] services = service.getLastClickListString().split("\n");
        // Twenty-four saves leave twenty in save order, so the last two are the final round's stop
        // by Widget and start by Alarm.
        assertEquals(20, services.length);
        assertTrue(services[18].endsWith("\tWidget [stop]") && services[19].endsWith("\tAlarm [start]"));
        assertEquals(AppLastClicks.eSourceEvents.C_SE_RECEIVER, service.getSourceEvents(4));
        assertEquals(AppLastClicks.eSourceEvents.A_SE_EMPTY, service.getSourceEvents(0));

        // a faulty record ends the reading; the next save keeps what was read
        new VonConfigurations(app()).setStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_MOBILE_SWITCH, "1000,2,1,2;faulty;2000,5,4,1;");
        AppLastClicks mobile = new AppLastClicks(app(), AppLastClicks.eTypeEvents.E_TE_MOBILE_USER);
        // Only the record before the faulty one is listed. The third record is never reached.
        assertEquals(1, mobile.getLastClickListString().split("\n").length);
        // The save rewrites the list from what was read, so the record after the faulty one is
        // lost: one read plus one new gives two lines.
        mobile.saveLastClick(AppLastClicks.eSourceEvents.D_SE_WIDGET, AppLastClicks.eTypeOperation.B_TO_SWITCH_ON);
        String[] mobiles = mobile.getLastClickListString().split("\n");
        assertEquals(2, mobiles.length);
        // A record with an empty source shows only its operation, as [off], while a widget source
        // puts its name before [start].
        assertTrue(mobiles[0].endsWith("\t[off]") && mobiles[1].endsWith("\tWidget [start]"));
    }

    @Test
    public void configurationsSeedOnceResetOnlyTheSettingsAndFallBackOnAFaultyNumber() throws Exception {
        VonConfigurations conf = new VonConfigurations(app());
        // before seeding, the typed setters write nothing; an absent text reads "", not the default
        conf.setIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS, 14);
        // The delay text written before seeding survives it: the seeded record reads 10, while a
        // reset further down gives 0.
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "10");
        assertEquals(0, conf.getIntConfigurationsByName(VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS));
        assertEquals("", conf.getStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_SUSPENSION, "5"));

        long start = AppMethodsDate.getTimeInMillis();
        // With false, seeding keeps values already stored and stamps the first-start times RFI and
        // AAFI with the current time, hence the comparison with start.
        conf.setConfigurationsDefault(false);
        VonConfigurations.ConfigurationsDataRecord seeded = conf.getConfiguration();
        assertEquals("#", seeded.cdr_s_CONST_DISPLAY_LANGUAGE_LIST_SAVE);
        assertTrue(seeded.cdr_b_CONST_NOTIFICATION_ACTIVE && seeded.cdr_b_CONST_NOTIFICATION_VIBRATION_ACTIVE && seeded.cdr_b_CONST_SYSTEM_AUTOSTART);
        assertTrue(seeded.cdr_b_CONST_STATUS_SERVICE);
        assertFalse(seeded.cdr_b_CONST_NON_PREF_ACTUAL_APP_ENABLE);
        assertEquals("0", seeded.cdr_s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON);
        assertEquals(10, seeded.cdr_i_CONST_WIFI_OFF_DELAY);
        assertEquals(0, seeded.cdr_i_CONST_WIFI_OFF_SUSPENSION);
        assertTrue(conf.getLongConfigurationsByName(VonConfigurations.CONST_RFI) >= start);
        assertTrue(conf.getLongConfigurationsByName(VonConfigurations.CONST_AAFI) >= start);
        // After seeding, the encrypted TSON parameter loads as 0.
        assertEquals(0, AppMethodsVon.loadCryptParam(app(), VonConfigurations.CONST_NON_PREF_TSON));

        // seeding again keeps the choices; a reset puts back the settings' defaults only
        conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_ACTIVE, false);
        conf.setLongConfigurationsByName(VonConfigurations.CONST_RFI, 5);
        // A second seeding with false leaves the notification flag switched off as written.
        conf.setConfigurationsDefault(false);
        assertFalse(conf.getBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_ACTIVE));
        // With true, the settings return to their defaults: the notification flag and the delay
        // text. RFI is not a setting, so it keeps the 5 written above.
        conf.setConfigurationsDefault(true);
        assertTrue(conf.getBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_ACTIVE));
        assertEquals("0", conf.getStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "?"));
        assertEquals(5, conf.getLongConfigurationsByName(VonConfigurations.CONST_RFI));

        // a faulty number: it and the fields read after it keep their defaults
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "ten");
        conf.setStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_SUSPENSION, "30");
        conf.setBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_STATUS_SERVICE, false);
        // getConfiguration parses the fields in order and stops at the first faulty number. The
        // delay, and the suspension and status flag read after it, keep their defaults 0, 0 and
        // true, not "30" and false.
        VonConfigurations.ConfigurationsDataRecord faulty = conf.getConfiguration();
        assertEquals(0, faulty.cdr_i_CONST_WIFI_OFF_DELAY);
        assertEquals(0, faulty.cdr_i_CONST_WIFI_OFF_SUSPENSION);
        assertTrue(faulty.cdr_b_CONST_STATUS_SERVICE);
    }

    @Test
    public void cryptoRoundTripsAndRefusesWhatItDidNotWrite() throws Exception {
        // The texts cover a single zero, the empty text, a long digit string and a non-ASCII
        // letter.
        for (String text : new String[] {"0", "", "26299440", "Screen Wi-Fi Switch Pro \u00fc"}) {
            String sealed = Crypto.encrypt_v2(Crypto.getKey(), text);
            assertNotEquals("", sealed);
            assertNotEquals("0", sealed);
            // Encrypting the same text twice gives two different results, yet both decrypt back,
            // so each result carries its own randomness.
            assertNotEquals(sealed, Crypto.encrypt_v2(Crypto.getKey(), text));
            assertEquals(text, Crypto.decrypt_v2(Crypto.getKey(), sealed));
        }
        try {
            // A short value that encrypt_v2 did not produce must raise GeneralSecurityException.
            // Reaching fail() would mean it was accepted.
            Crypto.decrypt_v2(Crypto.getKey(), "c2hvcnQ=");
            fail();
        } catch (GeneralSecurityException expected) {
        }
        // numbers as the app keeps them: "0" is read without decrypting, a faulty value reads 0
        AppMethodsVon.saveCryptParam(app(), VonConfigurations.CONST_NON_PREF_TSOFF, 1234567L);
        // saveCryptParam and loadCryptParam round-trip a long under a configuration name.
        assertEquals(1234567L, AppMethodsVon.loadCryptParam(app(), VonConfigurations.CONST_NON_PREF_TSOFF));
        VonConfigurations conf = new VonConfigurations(app());
        // The raw text 0 is written past saveCryptParam to show that loadCryptParam accepts it as
        // 0.
        conf.setStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_TSOFF, "0");
        assertEquals(0, AppMethodsVon.loadCryptParam(app(), VonConfigurations.CONST_NON_PREF_TSOFF));
        conf.setStringConfigurationsByName(VonConfigurations.CONST_NON_PREF_TSOFF, "faulty");
        // A stored text that cannot be decrypted loads as 0 instead of throwing.
        assertEquals(0, AppMethodsVon.loadCryptParam(app(), VonConfigurations.CONST_NON_PREF_TSOFF));
    }

    @Test
    public void licenceRecordOfAnotherDeviceIsDroppedAndTestModeOrAClosingScreenGetNoAnswer() throws Exception {
        // A fixed ANDROID_ID gives the device an identity that differs from the other-device
        // record stored below.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        VonConfigurations conf = new VonConfigurations(app());
        conf.setConfigurationsDefault(false);
        List<Integer> answers = new ArrayList<>();
        // Each message reaching the handler is recorded as what times 10 plus arg1, so one number
        // holds both fields and the list shows how many answers came.
        Handler handler = new Handler(Looper.getMainLooper(), message -> answers.add(message.what * 10 + message.arg1));
        Activity asking = Robolectric.buildActivity(Activity.class).setup().get();

        // a record of another device, ten minutes old: it is dropped, asked again, refused
        long minutes = AppMethodsDate.getTimeInMillis() / 60000 - 10;
        // The licence fields are stored encrypted with Crypto's key, and GetDataLicence decrypts
        // them into the record.
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DL, Crypto.encrypt_v2(Crypto.getKey(), "other-device"));
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DV, Crypto.encrypt_v2(Crypto.getKey(), "1"));
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DD, Crypto.encrypt_v2(Crypto.getKey(), Long.toString(minutes)));
        AppLicenceDataRecord.LicenceDataRecord record = new AppLicenceDataRecord(conf).GetDataLicence();
        assertEquals("other-device", record.ldr_s_CONST_DL);
        assertEquals(minutes, record.ldr_l_CONST_DD_IN_MIN);
        // The difference may read 11 when a minute boundary passes between computing minutes and
        // reading the record.
        assertTrue(record.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN >= 10 && record.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN <= 11);
        // The service drops the foreign record, which clears CONST_DL, and sends one answer. idle
        // runs the main looper so the handler records it.
        new LicenceService(app(), asking, conf, handler, true, false).LicenceServiceDone("key");
        idle();
        assertEquals(List.of(5000), answers);
        assertEquals("", conf.getStringConfigurationsByName(VonConfigurations.CONST_DL, "?"));
        // a date that is no number still makes a record, without minutes
        conf.setStringConfigurationsByName(VonConfigurations.CONST_DD, Crypto.encrypt_v2(Crypto.getKey(), "yesterday"));
        // The record is still built, and the unparsable date leaves its minutes at 0.
        assertEquals(0, new AppLicenceDataRecord(conf).GetDataLicence().ldr_l_CONST_DD_IN_MIN);

        // test mode on a device that is not the owner's: nothing is asked
        assertFalse(new LicenceService(app(), asking, conf, handler, true, true).LicenceServiceDone("key"));
        // the asking screen is closing: the refusal is not passed on
        asking.finish();
        // Once the asking activity is finishing, no second answer reaches the handler, so the list
        // still holds only the first.
        new LicenceService(app(), asking, conf, handler, true, false).LicenceServiceDone("key");
        idle();
        assertEquals(List.of(5000), answers);
    }

    @Test
    public void aCalendarFromParametersHasTheGivenHourOfTheDayInTheAfternoonToo() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where it is now about two in the afternoon
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // An offset of 14 minus the UTC hour puts local time near 14:00. For example, UTC 9
            // gives GMT+05:00 and UTC 20 gives GMT-06:00, so hours 10 and 15 are checked on either
            // side of noon.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
            for (int hour : new int[] {10, 15}) {
                // Both hours must come back unchanged on the same day, so an afternoon hour is not
                // folded into the morning or shifted to another date.
                Calendar calendar = AppMethodsDate.getCalendarFromParameters(2026, 12, 18, hour, 30, 0, 0);
                assertEquals(hour, calendar.get(Calendar.HOUR_OF_DAY));
                assertEquals(18, calendar.get(Calendar.DAY_OF_MONTH));
            }
        } finally {
            // The default time zone is global to the JVM, so it is restored even when an assert
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aNotificationShowsTheGivenTitle() {
        AppMethods.showNotificationTest8(app(), ActivityMain.class, 7, "Wi-Fi off", "Screen off");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses tag Title and id 7, so showNotificationTest8 posts under that tag with
        // the id it is given.
        Notification shown = shadowOf(notifications).getNotification("Title", 7);
        assertEquals("Wi-Fi off", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Screen off", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aRepeatedServiceStartCarriesItsNewModeAndIdentifierOnTheAlarm() {
        // Two starts in a row: the scheduled alarm must carry the second call's mode 3 and
        // identifier, so the later start replaces what the first left on the alarm.
        AppMethodsVon.ServiceManagerStart(app(), null, false, false, true, 1, "first", null);
        AppMethodsVon.ServiceManagerStart(app(), null, false, false, true, 3, "second", null);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        Intent carried = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("second", carried.getStringExtra("s_identifier"));
        assertEquals(3, carried.getIntExtra("von_mode", 0));
    }
}
