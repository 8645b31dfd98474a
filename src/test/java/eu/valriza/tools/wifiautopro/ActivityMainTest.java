package eu.valriza.tools.wifiautopro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherStartBuildsControlsAndStopsAtTheLicenceCheck() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivityMain.class);
        Activity activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.am_fl_start_stop_wifi));
        assertNotNull(activity.findViewById(R.id.am_fl_start_stop_service));
        assertNotNull(activity.findViewById(R.id.am_lv_slidermenu));
        // not installed from the store: the screen finishes
        assertTrue(activity.isFinishing());
    }
}
