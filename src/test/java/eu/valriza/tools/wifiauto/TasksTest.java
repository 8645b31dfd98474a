/*
 * Robolectric tests drive the tasks screen of MainActivity through its list, editor and dialogs,
 * then check the stored Alarm list, the broadcasts sent and the toasts shown. The MainActivityTest
 * helpers start the activity, pick a drawer entry and run pending main-looper work with idle. Each
 * click is followed by idle so the fragment change or save it triggers has finished before views
 * are looked up or results read. A fresh store already holds two screen tasks at list positions 0
 * and 1, so tasks added here start at position 2. addTask opens the editor with the add button,
 * fills the name, the type spinner position and the Monday box, and saves.
 */
package eu.valriza.tools.wifiauto;

import static eu.valriza.tools.wifiauto.MainActivityTest.idle;
import static eu.valriza.tools.wifiauto.MainActivityTest.lastBroadcast;
import static eu.valriza.tools.wifiauto.MainActivityTest.select;
import static eu.valriza.tools.wifiauto.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.tools.TMApplication;
import eu.valriza.tools.wifiautopro.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Add two tasks through the editor, edit one, delete one after the question. */
    @Test
    public void addEditAndDeleteTasksThroughListAndEditor() {
        MainActivity activity = start().get();
        select(activity, R.id.nav_tasks);
        addTask(activity, "Morning", 2, false);
        // Checked right after the first save, before the second addTask sends a newer broadcast.
        assertEquals(5, lastBroadcast().getIntExtra("i_mode", 0)); // the service reloads
        addTask(activity, "Weekend", 5, true);

        ListView list = activity.findViewById(R.id.tf_lv_tasks);
        // Two preset screen tasks plus the two added ones make four rows, with Morning at 2 and
        // Weekend at 3.
        assertEquals(4, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for position 3, so its texts can be
        // read without a layout pass.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Weekend", ((TextView) row.findViewById(R.id.it_tv_name)).getText().toString());
        // Spinner position 5 is shown with the "Weekly: switch off, " prefix, followed by the
        // chosen days.
        assertTrue(((TextView) row.findViewById(R.id.it_tv_details)).getText().toString().startsWith("Weekly: switch off, "));

        // A plain click on Morning's row opens the editor with that task loaded.
        shadowOf(list).performItemClick(2); // edit
        idle();
        EditText name = activity.findViewById(R.id.tef_et_name);
        assertEquals("Morning", name.getText().toString());
        name.setText("Early");
        activity.findViewById(R.id.tef_bt_save).performClick();
        idle();

        list = activity.findViewById(R.id.tf_lv_tasks);
        // The long-click listener is called directly with a null row view, so only the position 3
        // (Weekend) reaches it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0); // delete
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete task 'Weekend'", shadowOf(question).getMessage().toString());
        // Clearing earlier broadcasts makes the check below see only what the confirmed deletion
        // sent.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, lastBroadcast().getIntExtra("i_mode", 0)); // the service drops the deleted task

        // The store keeps list order, so the edited task is still at index 2 after Weekend at
        // index 3 is gone.
        List<Alarm> tasks = ((TMApplication) activity.getApplication()).getAlarmStore().getAll();
        assertEquals(3, tasks.size());
        assertEquals("Early", tasks.get(2).getName());
        // Spinner position 2 was saved as type 7, and renaming did not change it.
        assertEquals(7, tasks.get(2).getType()); // daily: switch on
        assertEquals(3, ((ListView) activity.findViewById(R.id.tf_lv_tasks)).getAdapter().getCount());
    }

    /** Type is the spinner position (0 once on .. 5 weekly off); weekly tasks get Monday. */
    static void addTask(MainActivity activity, String title, int type, boolean monday) {
        // The editor's views exist only after idle lets the screen change finish.
        activity.findViewById(R.id.tf_bt_add).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.tef_et_name)).setText(title);
        ((Spinner) activity.findViewById(R.id.tef_sp_type)).setSelection(type);
        ((CheckBox) ((LinearLayout) activity.findViewById(R.id.tef_ll_weekdays)).getChildAt(1)).setChecked(monday);
        // The Monday box is child 1 of the weekday row and is set for every added task, weekly or
        // not.
        activity.findViewById(R.id.tef_bt_save).performClick();
        idle();
    }

    /** The screen tasks stay (warning); a cancelled question keeps the task. */
    @Test
    public void screenTasksCannotBeDeletedAndCancelKeepsTask() {
        MainActivity activity = start().get();
        select(activity, R.id.nav_tasks);
        addTask(activity, "Morning", 0, false);
        ListView list = activity.findViewById(R.id.tf_lv_tasks);

        // Position 0 is a preset screen task, so a warning appears instead of a delete question.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.d_you_can_not_delete), shadowOf(warning).getMessage().toString());

        // Position 2 is the added Morning task, which does get the delete question; its negative
        // button cancels.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Three tasks are left: the two screen tasks and Morning.
        assertEquals(3, ((TMApplication) activity.getApplication()).getAlarmStore().getAll().size()); // both kept
    }

    /** A screen task keeps its kind in the editor; the hint on resume names only the inactive one. */
    @Test
    public void inactiveHintNamesTheInactiveScreenTask() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Clearing toasts first lets the null check see only what this resume shows.
        ShadowToast.reset();
        // The inactive-task hint is checked on resume, so a pause and a resume are enough to
        // trigger it.
        controller.pause().resume();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast()); // both active: no hint

        select(activity, R.id.nav_tasks);
        // Position 1 is the screen-off task, the one later read back with getByMode(2).
        shadowOf((ListView) activity.findViewById(R.id.tf_lv_tasks)).performItemClick(1);
        idle();
        // The timed section is hidden for a screen task, so its kind cannot be changed in the
        // editor.
        assertEquals(View.GONE, activity.findViewById(R.id.tef_ll_timed).getVisibility());
        ((CheckBox) activity.findViewById(R.id.tef_cb_active)).setChecked(false);
        activity.findViewById(R.id.tef_bt_save).performClick();
        idle();
        assertFalse(((TMApplication) activity.getApplication()).getAlarmStore().getByMode(2).get(0).isActive());

        controller.pause().resume();
        idle();
        // The hint is the base message followed by the inactive task's name in parentheses; with
        // one task off, exactly one name appears.
        assertEquals(activity.getString(R.string.s_main_tasks_are_inactive) + " ("
                + activity.getString(R.string.s_task_screen_off) + ")", ShadowToast.getTextOfLatestToast());
    }
}
