/*
 * Robolectric tests of MainActivity's navigation: the drawer, the options menu, back handling, the
 * clock ticker, the disable entry and the licence dialogs. The static helpers are shared with the
 * other test classes. start launches the activity and drains the main looper, select picks a
 * drawer entry, and content returns the fragment in the frame container. lastBroadcast checks the
 * action of the newest broadcast, while installBrowser and nextLink let link clicks resolve to an
 * activity and be read back. Each test starts its own activity and idles the main looper after an
 * action before checking the screen.
 */
package eu.valriza.tools.wifiauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import eu.valriza.tools.wifiautopro.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does; the licence check refuses, so tests begin behind it. */
    static ActivityController<MainActivity> start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup runs create, start, post-create, resume and visible, so the controller's activity
        // is already on screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Messages the activity posted while starting run now, so the first dialog and screen are
        // in place when the caller checks.
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task already due on the main looper; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MenuItem navItem(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.am_nav_view)).getMenu().findItem(id);
    }

    /** Picks a drawer entry and lets its screen show. */
    static void select(MainActivity activity, int entry) {
        activity.onNavigationItemSelected(navItem(activity, entry));
        idle();
    }

    static Object content(MainActivity activity) {
        // Returns null while no fragment has been placed, so calling getClass on the result would
        // then throw.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The last broadcast, on the action the newer service listens on. */
    static Intent lastBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException when nothing was broadcast, because size minus one is
        // then -1.
        Intent last = sent.get(sent.size() - 1);
        // The expected action is the package name followed by a fixed suffix; any other last
        // broadcast fails the test here.
        assertEquals(app.getPackageName() + "pro.f_a_na_s", last.getAction());
        return last;
    }

    /** An app on the device that opens links and mail of these schemes. */
    static void installBrowser(String... schemes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // All schemes go into one filter, so a single activity answers VIEW and SENDTO for each of
        // them; a link whose scheme is left out finds no handler.
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    static String nextLink() {
        // Takes the oldest unread started activity; if none was started this throws
        // NullPointerException, since getDataString is then called on null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void launcherStartBuildsDrawerRefusesLicenceAndOpensTasksFromDrawer() {
        MainActivity activity = start().get();

        // the licence stand-in refuses through LicenceService: the unlicensed dialog shows
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.l_unlicensed_dialog_title), shadowOf(dialog).getTitle());
        // The dialog is showing, yet the activity keeps running, so the screens below remain
        // usable.
        assertFalse(activity.isFinishing());

        NavigationView drawer = activity.findViewById(R.id.am_nav_view);
        // performIdentifierAction goes through the menu's item listener as a tap would, whereas
        // select calls onNavigationItemSelected directly.
        drawer.getMenu().performIdentifierAction(R.id.nav_tasks, 0);
        idle();

        // the seeded screen-on and screen-off tasks
        ListView tasks = activity.findViewById(R.id.tf_lv_tasks);
        // Robolectric gives each test a new database, so only the seeded tasks are counted.
        assertEquals(2, tasks.getAdapter().getCount());
    }

    /** Drawer entries, options menu, back (drawer, main screen, twice to exit). */
    @Test
    public void drawerMenuAndBackNavigate() throws Exception {
        // Both http and market resolve, so the rate and buy entries start an activity that
        // nextLink can read.
        installBrowser("http", "market");
        MainActivity activity = start().get();
        DrawerLayout drawer = activity.findViewById(R.id.am_drawer_layout);
        // The two arrays run in step: entry i must show the fragment class at index i, and the
        // loop ends on the main screen.
        int[] entries = {R.id.nav_tasks, R.id.nav_settings, R.id.nav_info, R.id.nav_our_apps, R.id.nav_main};
        Class<?>[] screens = {TasksFragment.class, SettingsFragment.class, InfoFragment.class, PromoAppsFragment.class, MainFragment.class};
        for (int i = 0; i < entries.length; i++) {
            select(activity, entries[i]);
            assertEquals(screens[i], content(activity).getClass());
        }

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=" + activity.getPackageName(), nextLink());
        // the buy entry asks first; OK opens the paid variant's store page
        select(activity, R.id.nav_buy_full_version);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The paid variant's package is this package name with pro appended.
        assertEquals("market://details?id=" + activity.getPackageName() + "pro", nextLink());
        shadowOf(activity).clickMenuItem(R.id.action_our_apps);
        idle();
        assertEquals(PromoAppsFragment.class, content(activity).getClass());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertEquals(SettingsFragment.class, content(activity).getClass());

        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Closing is animated, so the clock is moved on a second to let the drawer's scheduled
        // steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the closing slide, as a frame draws it
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back only closed the drawer; the screen underneath stays the same.
        assertEquals(SettingsFragment.class, content(activity).getClass());
        activity.onBackPressed();
        idle();
        // From any other screen, back returns to the main screen and checks its drawer entry.
        assertEquals(MainFragment.class, content(activity).getClass());
        assertTrue(navItem(activity, R.id.nav_main).isChecked());
        activity.onBackPressed();
        // The first back on the main screen only shows a toast; the second back finishes the
        // activity.
        assertEquals(activity.getString(R.string.a_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Back from the editor returns to the task list, not to the main screen. */
    @Test
    public void backFromEditorReturnsToTaskList() {
        MainActivity activity = start().get();
        select(activity, R.id.nav_tasks);
        activity.findViewById(R.id.tf_bt_add).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(TasksFragment.class, content(activity).getClass());
    }

    /** The clock ticks while the screen is resumed, on one ticker after a rebuild, and stops when it pauses. */
    @Test
    public void clockTicksOnlyWhileResumed() throws Exception {
        ActivityController<MainActivity> controller = start();
        // The first instance's ticker thread, kept to check that it ends after the rebuild.
        Thread firstTicker = controller.get().clockThread;
        // a language change in the settings rebuilds the screen as a configuration change does
        controller.get().handler.obtainMessage(100).sendToTarget();
        idle();
        // join waits at most three seconds, so a ticker that never stops fails the assertion
        // instead of hanging the test.
        firstTicker.join(3000);
        assertFalse(firstTicker.isAlive());
        TextView clock = controller.get().findViewById(R.id.am_tv_time);
        // Polls up to 100 times at 50 ms, about five seconds, for the new ticker's first tick.
        for (int i = 0; i < 100 && clock.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // The clock shows two-digit hours, minutes and seconds separated by colons.
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        controller.pause();
        Thread.sleep(1100); // a tick under way has landed
        idle();
        // Clearing the text after the pause and finding it still empty a second later shows that
        // no ticker writes to it anymore.
        clock.setText("");
        Thread.sleep(1100);
        idle();
        assertEquals("", clock.getText().toString());
    }

    /** The disable entry tells the service (mode 4) and closes the screen. */
    @Test
    public void disableEntryStopsServiceAndClosesScreen() throws Exception {
        MainActivity activity = start().get();
        select(activity, R.id.nav_disable);
        // The extra defaults to 0 when absent, so a broadcast without a mode fails here.
        assertEquals(4, lastBroadcast().getIntExtra("i_mode", 0));
        // The activity finishes some time after the selection returns, so this polls up to 100
        // times at 100 ms.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** The licence dialogs: retry asks the server again, buy opens the store, close finishes. */
    @Test
    public void licenceDialogsRetryBuyAndClose() throws Exception {
        installBrowser("http", "market");
        MainActivity activity = start().get();
        // Message 500 with arg1 set to 1 makes the activity show the retry body of the licence
        // dialog.
        activity.handler.obtainMessage(500, 1, 0).sendToTarget();
        idle();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.l_unlicensed_dialog_retry_body), shadowOf(retry).getMessage().toString());
        // Retry asks again; the refusal then shows the buy dialog checked next.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.l_unlicensed_dialog_body), shadowOf(buy).getMessage().toString());
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Buying opens the http store page, not the market scheme, and the activity finishes.
        assertEquals("http://market.android.com/details?id=" + activity.getPackageName(), nextLink());
        assertTrue(activity.isFinishing());

        // A second activity shows its own dialog, and its negative button alone finishes it.
        MainActivity other = start().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
    }
}
