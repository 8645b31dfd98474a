/*
 * Tests ReceiverSystemEvent and ReceiverWidgetProvider against a ServiceMainApplication started
 * through Robolectric. The system receiver turns screen-off and screen-on intents into broadcasts
 * on the service's action, carrying i_operation and i_mode. On boot it schedules a job only when
 * the autostart preference is set. Widgets store their ids in a comma-terminated preference, show
 * the Wi-Fi and service state as button drawables, toggle those states, open MainActivity and drop
 * their id when deleted. The tests read and write preferences through a PrefsStore on the same
 * application the code under test uses.
 */
package eu.valriza.tools.wifiauto;

import static eu.valriza.tools.wifiauto.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiauto.services.ReceiverSystemEvent;
import eu.valriza.tools.wifiauto.services.ReceiverWidgetProvider;
import eu.valriza.tools.wifiauto.services.ServiceMainApplication;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The newer version's system receiver and home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndReceiverTest {

    /**
     * The same application instance the receivers and service are given, so their broadcasts and
     * preferences are visible here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = new PrefsStore(app);
    /**
     * Null when no service is running, either never started or already destroyed by the test.
     */
    private ServiceController<ServiceMainApplication> service;

    @After
    public void stopService() {
        // Runs the service's destroy step at the end of each test that started it; the null check
        // skips tests that stopped it themselves.
        if (service != null) service.destroy();
    }

    @Test
    public void systemReceiverHandsScreenEventsToTheServiceAndStartsItOnBootWhenEnabled() {
        ReceiverSystemEvent receiver = new ReceiverSystemEvent();
        // The service runs while screen events arrive; it is destroyed further down, before the
        // boot part.
        startService();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // an intent without an action is dropped
        receiver.onReceive(app, new Intent());
        // Keeps only broadcasts on the service action with a non-zero operation, written as
        // "operation/mode".
        List<String> operations = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals(AppMethods.getPackageNameService(app, true) + ".f_r1_na_s") && sent.getIntExtra("i_operation", 0) != 0) {
                operations.add(sent.getIntExtra("i_operation", 0) + "/" + sent.getIntExtra("i_mode", 0));
            }
        }
        // Screen off gives operation 21 with mode 0 and screen on gives 20 with mode 1; the intent
        // without an action adds nothing, so exactly two entries remain in arrival order.
        assertEquals(Arrays.asList("21/0", "20/1"), operations);

        service.destroy();
        // Set to null so the @After method does not destroy the same controller twice.
        service = null;
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        prefs.putBoolean(PrefsStore.KEY_AUTOSTART, false);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With autostart off, boot schedules no job.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        prefs.putBoolean(PrefsStore.KEY_AUTOSTART, true);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With autostart on, the same boot intent schedules exactly one job.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void widgetUpdatesSwitchesOpensTheAppAndItsDeletionDropsTheId() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is disconnected and Wi-Fi is off before the service starts, so the widgets first
        // show Wi-Fi as disabled.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        startService();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets are created so a change made on one can be checked on the other.
        int[] ids = widgets.createWidgets(ReceiverWidgetProvider.class, R.layout.widget_layout, 2);
        idle();
        // Each id is followed by a comma; for ids 1 and 2 the value is "1,2,".
        assertEquals(ids[0] + "," + ids[1] + ",", prefs.getString(PrefsStore.KEY_WIDGET_IDS, ""));
        View widget = widgets.getViewFor(ids[1]);
        assertEquals(R.drawable.na_selector_ib_wifi_disabled, resourceOf(widget, R.id.wl_ib_wifi_on));
        assertEquals(R.drawable.na_selector_ib_service_enabled, resourceOf(widget, R.id.wl_ib_service_on));

        widget.findViewById(R.id.wl_ib_wifi_on).performClick();
        idle();
        // Clicking the Wi-Fi button on the second widget enables Wi-Fi.
        assertTrue(wifi.isWifiEnabled());
        widget.findViewById(R.id.wl_ib_service_on).performClick();
        idle();
        assertFalse(prefs.getSettings().serviceEnabled);
        // The first widget, which was not clicked, also shows the disabled service icon, so the
        // update reaches every widget id.
        assertEquals(R.drawable.na_selector_ib_service_disabled, resourceOf(widgets.getViewFor(ids[0]), R.id.wl_ib_service_on));
        widget.findViewById(R.id.wl_ll_layout).performClick();
        // A click anywhere on the widget's layout starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An explicit deletion broadcast to the provider for the first id only.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ReceiverWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        idle();
        // Only the deleted id is removed from the list; the second one keeps its trailing comma.
        assertEquals(ids[1] + ",", prefs.getString(PrefsStore.KEY_WIDGET_IDS, ""));
    }

    private void startService() {
        Intent start = new Intent(app, ServiceMainApplication.class).putExtra("von_mode", 1).putExtra("s_identifier", "widget");
        // create and then startCommand with flags 0 and start id 1 deliver the intent above, as a
        // real start would.
        service = Robolectric.buildService(ServiceMainApplication.class, start).create().startCommand(0, 1);
        idle();
    }

    private static int resourceOf(View widget, int button) {
        // Compares icons by the drawable resource id each ImageButton's drawable was created from.
        return shadowOf(((ImageButton) widget.findViewById(button)).getDrawable()).getCreatedFromResId();
    }
}
