package eu.valriza.tools.wifiauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.google.android.material.navigation.NavigationView;
import eu.valriza.tools.wifiautopro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartBuildsDrawerRefusesLicenceAndOpensTasksFromDrawer() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the licence stand-in refuses through LicenceService: the unlicensed dialog shows
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.l_unlicensed_dialog_title), shadowOf(dialog).getTitle());
        assertFalse(activity.isFinishing());

        NavigationView drawer = activity.findViewById(R.id.am_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_tasks, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // the seeded screen-on and screen-off tasks
        ListView tasks = activity.findViewById(R.id.tf_lv_tasks);
        assertEquals(2, tasks.getAdapter().getCount());
    }
}
