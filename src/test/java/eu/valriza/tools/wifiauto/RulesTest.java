/*
 * Unit tests of the rules the service jobs rest on: how Wi-Fi and mobile codes combine into one
 * state, the clock and weekday helpers, when a task counts as pending, when the starter restarts
 * the service and what defaults the settings snapshot carries. The pending test reaches the
 * service's private alarms field and hasPendingAlarm method through reflection. It also sets the
 * default time zone so that the times it builds stay on one day, and restores the zone in finally
 * so later tests are not shifted.
 */
package eu.valriza.tools.wifiauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiauto.services.NetworkController.WifiState;
import eu.valriza.tools.wifiauto.services.ServiceMainApplication;
import eu.valriza.tools.wifiauto.services.ServiceStarter;
import eu.valriza.tools.wifiauto.services.ServiceStarter.StarterMode;
import eu.valriza.tools.wifiauto.tools.CommonUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void combinedStateJoinsWifiAndMobileCodes() {
        // wifi code, mobile code, state: 1 disabled, 10 unknown, 11-12 going off/off, 13-14 connecting/connected
        Object[][] cases = {
            {1, 12, WifiState.A_WIFI_OFF__CONNECTION_OFF}, {1, 14, WifiState.C_WIFI_ON__CONNECTION_ON},
            {1, 13, WifiState.C_WIFI_ON__CONNECTION_ON}, {12, 11, WifiState.B_WIFI_ON__CONNECTION_OFF},
            {10, 10, WifiState.B_WIFI_ON__CONNECTION_OFF}, {14, 12, WifiState.C_WIFI_ON__CONNECTION_ON},
        };
        // Each message names the two codes, so a failure shows which pair combined wrongly.
        for (Object[] c : cases) {
            assertEquals(c[0] + "/" + c[1], c[2], ServiceMainApplication.getCombinedState((Integer) c[0], (Integer) c[1]));
        }
    }

    @Test
    public void taskClockRules() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 7, 30, 10); // a Tuesday, 07:30:10
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // 7 h times 60 plus 30 min gives 450; the ten seconds do not count.
        assertEquals(450, CommonUtils.toDayMinutes(time));
        // Starting from :10, 49 s later is :59, still minute 30, while 50 s later is 31:00, the
        // next minute.
        assertTrue(CommonUtils.isSameMinute(time, time + 49000));
        assertFalse(CommonUtils.isSameMinute(time, time + 50000));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // The same clock time one day later matches; one minute more does not.
        assertTrue(CommonUtils.isSameTimeOfDay(time, calendar.getTimeInMillis()));
        assertFalse(CommonUtils.isSameTimeOfDay(time, calendar.getTimeInMillis() + 60000));
        assertEquals(Calendar.TUESDAY, CommonUtils.getDayOfWeek(CommonUtils.toDate(time)));
        // Each weekday takes bit day minus one, with Sunday as day 1: Monday is bit 1 and Tuesday
        // bit 2, so the mask is 2 | 4 = 6.
        int mondayAndTuesday = (1 << (Calendar.MONDAY - 1)) | (1 << (Calendar.TUESDAY - 1));
        assertTrue(CommonUtils.hasWeekday(mondayAndTuesday, Calendar.TUESDAY));
        assertFalse(CommonUtils.hasWeekday(mondayAndTuesday, Calendar.SUNDAY));
    }

    @Test
    public void pendingTasksKeepTheTaskThreadAwake() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // a zone where it is noon now, so that hours around now stay on the same day
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "noon"));
        try {
            // get without create yields just the service object, which is enough for the private
            // check.
            ServiceMainApplication service = Robolectric.buildService(ServiceMainApplication.class).get();
            Field alarms = ServiceMainApplication.class.getDeclaredField("alarms");
            Method pending = ServiceMainApplication.class.getDeclaredMethod("hasPendingAlarm");
            alarms.setAccessible(true);
            pending.setAccessible(true);
            // type, minutes from now, active, pending: once within 6 min ahead to 1 min past, the others by
            // the time of day within 6 h ahead to 1 h past
            Object[][] cases = {
                {5, 5, true, true}, {6, 7, true, false}, {5, 0, true, true}, {6, -2, true, false}, {5, 1, false, false},
                {7, 300, true, true}, {8, 420, true, false}, {9, -30, true, true}, {10, -120, true, false},
            };
            for (Object[] c : cases) {
                // Minutes become milliseconds from now; for example, -30 gives a task time half an
                // hour ago.
                long time = now + (Integer) c[1] * 60000L;
                // The list holds one task at a time, so the result depends on that task alone;
                // only its type, time and active flag change between cases.
                alarms.set(service, Collections.singletonList(new Alarm(1, "", 0, (Integer) c[0], time, 0, (Boolean) c[2], 0)));
                assertEquals(c[0] + " at " + c[1], c[3], pending.invoke(service));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void starterRestartsOnlyWithoutARunningServiceOrAPendingStart() {
        StarterMode[] modes = {StarterMode.B_STS_ACTIVITY, StarterMode.C_STS_RECEIVER_SYSTEM, StarterMode.D_STS_WIDGET};
        Intent start = new Intent(app, ServiceMainApplication.class).putExtra("von_mode", 1).putExtra("s_identifier", "rule");
        // create and startCommand leave a running service, which the starter must not restart.
        ServiceController<ServiceMainApplication> service =
                Robolectric.buildService(ServiceMainApplication.class, start).create().startCommand(0, 1);
        for (StarterMode mode : modes) {
            new ServiceStarter(app, mode, null).start(0, 0, null, null);
            // While the service runs, no mode records a stop.
            assertNull(mode.name(), shadowOf(app).getNextStoppedService());
        }
        // Once the service is destroyed, the first start from each new starter records a stop.
        service.destroy();
        for (StarterMode mode : modes) {
            ServiceStarter starter = new ServiceStarter(app, mode, null);
            starter.start(0, 0, null, null);
            assertNotNull(mode.name(), shadowOf(app).getNextStoppedService());
            // A second start from the same starter records nothing, because its first start is
            // still pending.
            starter.start(0, 0, null, null);
            assertNull(mode.name(), shadowOf(app).getNextStoppedService());
        }
    }

    @Test
    public void settingsSnapshotDefaultsAndTheirFilling() {
        PrefsStore prefs = new PrefsStore(app);
        PrefsStore.SettingsSnapshot ss = prefs.getSettings();
        assertTrue(ss.serviceEnabled && ss.bootStart && ss.showNotification && ss.vibrate);
        assertEquals("0", ss.autoMode);
        assertEquals(0, ss.delaySeconds);
        assertEquals(0, ss.trafficThreshold);
        prefs.putString(PrefsStore.KEY_OFF_DELAY, "30");
        prefs.putBoolean(PrefsStore.KEY_VIBRATION, false);
        // initialize(false) keeps the stored values and fills in only what is missing, such as the
        // screen-on action default "0".
        prefs.initialize(false);
        ss = prefs.getSettings();
        assertEquals(30, ss.delaySeconds);
        assertFalse(ss.vibrate);
        assertEquals("0", prefs.getString(PrefsStore.KEY_SCREEN_ON_ACTION, null));
        // initialize(true) resets to defaults: the delay goes back to 0 and vibration back on.
        prefs.initialize(true);
        ss = prefs.getSettings();
        assertEquals(0, ss.delaySeconds);
        assertTrue(ss.vibrate);
    }
}
