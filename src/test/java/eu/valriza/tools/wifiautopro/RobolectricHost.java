package eu.valriza.tools.wifiautopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the host's radios, the service's static state, a browser, waiting. */
final class RobolectricHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service and the widget keep their state in static fields: each test starts as a fresh process. */
    static void freshProcess() {
        Object[][] fields = {{"i_von_mode", -1}, {"s_identifier", ""}, {"main_service_working", false},
                {"main_service_stoped", false}, {"main_service_wifi_checked", false}, {"main_service_on", false},
                {"main_wifi_state", 10}, {"main_mobile_state", 10}, {"receive_wifi_state", 10}, {"receive_mobile_state", 10}};
        for (Object[] field : fields) ReflectionHelpers.setStaticField(ServiceMainApplication.class, (String) field[0], field[1]);
        ReceiverWidgetProvider.serviceIdentifier = "";
        ReceiverWidgetProvider.b_thread_runned = false;
    }

    /** The radios as the system reports them: the Wi-Fi switch and both networks' states. */
    static void radios(boolean wifiEnabled, NetworkInfo.State wifi, NetworkInfo.State mobile) {
        wifiManager().setWifiEnabled(wifiEnabled);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
    }

    static WifiManager wifiManager() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Runs the service the app asked to start, with the intent it started it with. */
    static ServiceMainApplication runStartedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceMainApplication.class.getName(), started.getComponent().getClassName());
        ServiceMainApplication service = Robolectric.buildService(ServiceMainApplication.class, started).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** An app that opens web, store and mail links. */
    static void browser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Open");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[] {"http", "https", "market", "mailto"}) filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    static int drawableOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Waits for what a background thread of the app does. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
        idle();
    }
}
