/*
 * Shows the task list read from the store when the view is created. The same list backs both the
 * rows and the click listeners, which look tasks up by position. Each row shows the name, a line
 * built by describe, and an active check box. The check box writes the task to the store and then
 * sends message 15. Taps, long taps and the add button send messages 10, 12 and 13, and the
 * handler decides what follows.
 */
package eu.valriza.tools.wifiauto;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.tools.CommonUtils;
import eu.valriza.tools.wifiauto.tools.TMApplication;
import eu.valriza.tools.wifiautopro.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * Every task with name, kind, time and active state. Messages to the handler, obj = the task: a
 * tap edits (10), a long tap deletes (12), the check box switches the task on or off (15); the
 * button adds a task (13).
 */
public class TasksFragment extends Fragment {

    /**
     * Receives every message from this list; obj is the task, except for message 13.
     */
    private Handler handler;

    @SuppressLint("ValidFragment")
    public TasksFragment(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tasks, container, false);
        final TMApplication app = (TMApplication) getActivity().getApplication();
        // A snapshot taken once; store changes made elsewhere appear only when the view is created
        // again.
        final List<Alarm> tasks = app.getAlarmStore().getAll();

        ListView list = (ListView) v.findViewById(R.id.tf_lv_tasks);
        list.setAdapter(new ArrayAdapter<Alarm>(getActivity(), R.layout.item_task, tasks) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused and only their contents are rebound.
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.item_task, parent, false);
                }
                final Alarm task = tasks.get(position);
                ((TextView) row.findViewById(R.id.it_tv_name)).setText(task.getName());
                ((TextView) row.findViewById(R.id.it_tv_details)).setText(describe(task));
                CheckBox active = (CheckBox) row.findViewById(R.id.it_cb_active);
                // The old listener is removed first. Otherwise setChecked on a recycled row would
                // fire the previous task's listener, writing it to the store and sending message
                // 15.
                active.setOnCheckedChangeListener(null);
                active.setChecked(task.isActive());
                active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Changes the Alarm in the shared list in place, so a redrawn row shows
                        // the new state without reloading.
                        task.setActive(isChecked);
                        app.getAlarmStore().updateAlarm(task);
                        handler.obtainMessage(15, task).sendToTarget();
                    }
                });
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Message 10 carries the tapped task for editing.
                handler.obtainMessage(10, tasks.get(position)).sendToTarget();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                handler.obtainMessage(12, tasks.get(position)).sendToTarget();
                // Returning true consumes the long press, so it is not also delivered as a tap
                // (message 10).
                return true;
            }
        });
        v.findViewById(R.id.tf_bt_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 13 carries no task; the edit screen treats a missing id as a new task.
                handler.obtainMessage(13).sendToTarget();
            }
        });
        return v;
    }

    /**
     * The kind, and for a timed task its time: date and time once, the time daily, the time and
     * the chosen days weekly.
     */
    private String describe(Alarm task) {
        // Screen tasks index the array by mode - 1, so mode 1 gives entry 0 and mode 2 gives entry
        // 1. Timed tasks index it by type - 3, so types 5 to 10 give entries 2 to 7.
        String[] kinds = getResources().getStringArray(R.array.array_task_types);
        if (task.getMode() != 0) {
            return kinds[task.getMode() - 1];
        }
        // Types 5 and 6 (once) show date and time, and types 7 to 10 show only the time. For
        // example, type 7 at 07:30 gives entry 4 followed by ", 07:30".
        String text = kinds[task.getType() - 3] + ", " + DateFormat.format(task.getType() < 7 ? "yyyy-MM-dd HH:mm" : "HH:mm", task.getTime());
        String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
        // The loop condition includes type > 8, so only the weekly types 9 and 10 list days; for
        // the others the loop never runs.
        for (int day = Calendar.SUNDAY; task.getType() > 8 && day <= Calendar.SATURDAY; day++) {
            // Days are appended Sunday first. A mask of 34, for example, adds the short names of
            // Monday and Friday.
            if (CommonUtils.hasWeekday(task.getWeekdays(), day)) text += " " + days[day];
        }
        return text;
    }
}
