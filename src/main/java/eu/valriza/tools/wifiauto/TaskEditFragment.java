/*
 * Builds the form for one task and saves it back to the task store. The task comes from the store
 * by taskId, or is a new default task when the store has none. The widgets are filled from that
 * task. The save button builds a new Alarm from the widgets and the original task, writes it with
 * updateAlarm, then sends message 11 to the handler. For a timed task (mode 0) the form shows
 * type, date, time and weekdays. For the other modes that section is hidden, and the stored type,
 * time and weekdays are saved unchanged.
 */
package eu.valriza.tools.wifiauto;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.tools.CommonUtils;
import eu.valriza.tools.wifiauto.tools.TMApplication;
import eu.valriza.tools.wifiautopro.AppMethodsDate;
import eu.valriza.tools.wifiautopro.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Edits the task with taskId, or a new one with id 0: name, type (once, daily or weekly; switch on
 * or off), time, weekdays and active state. The screen tasks keep their kind and change only name
 * and active state. Save writes to the task store and sends message 11.
 */
@SuppressWarnings("deprecation")
public class TaskEditFragment extends Fragment {

    /**
     * Receives message 11 once the save has been written to the store.
     */
    private Handler handler;
    /**
     * An id with no stored row gives a new task with id 0, which updateAlarm inserts as a new row.
     */
    private long taskId;

    /**
     * The handler and id come in through the constructor rather than an arguments Bundle, so
     * lint's ValidFragment check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public TaskEditFragment(Handler handler, boolean addToBackstack, long taskId) {
        super();
        this.handler = handler;
        this.taskId = taskId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_task_edit, container, false);
        final TMApplication app = (TMApplication) getActivity().getApplication();
        Alarm stored = app.getAlarmStore().get(taskId);
        // The new-task default is id 0, an empty name, mode 0 and type 5 (once, switch on). Its
        // time is now, with no weekdays, active, and never run. Type 5 selects spinner position 0.
        final Alarm task = stored != null ? stored : new Alarm(0, "", 0, 5, AppMethodsDate.getTimeInMillis(), 0, true, 0);
        // Decides both which section the form shows and which fields the save takes from the
        // widgets.
        final boolean timed = task.getMode() == 0;

        final EditText name = (EditText) v.findViewById(R.id.tef_et_name);
        final Spinner type = (Spinner) v.findViewById(R.id.tef_sp_type);
        final DatePicker date = (DatePicker) v.findViewById(R.id.tef_dp_date);
        final TimePicker time = (TimePicker) v.findViewById(R.id.tef_tp_time);
        final LinearLayout weekdays = (LinearLayout) v.findViewById(R.id.tef_ll_weekdays);
        final CheckBox active = (CheckBox) v.findViewById(R.id.tef_cb_active);

        // The first two entries of the type array are skipped, so spinner position p stands for
        // type p + 5. The array index of a type is type - 3, so type 7 is entry 4 and spinner
        // position 2.
        String[] kinds = getResources().getStringArray(R.array.array_task_types);
        type.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                Arrays.copyOfRange(kinds, 2, kinds.length)));
        name.setText(task.getName());
        active.setChecked(task.isActive());
        // Date and time pickers are set from the stored epoch milliseconds in the local time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(task.getTime());
        date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        time.setIs24HourView(true);
        time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7, so days[day] needs no
        // offset.
        String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
        // Boxes are added Sunday first, so child i is Calendar day i + 1 and stands for bit i of
        // the weekdays mask.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(days[day]);
            box.setChecked(CommonUtils.hasWeekday(task.getWeekdays(), day));
            weekdays.addView(box);
        }
        if (timed) {
            // Types 5 to 10 map back to spinner positions 0 to 5.
            type.setSelection(task.getType() - 5);
        } else {
            v.findViewById(R.id.tef_ll_timed).setVisibility(View.GONE);
        }

        v.findViewById(R.id.tef_bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seconds and milliseconds are zeroed, so the saved time falls exactly on the
                // chosen minute.
                Calendar chosen = Calendar.getInstance();
                chosen.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
                chosen.set(Calendar.MILLISECOND, 0);
                // Rebuilds the mask from the boxes in child order. For example, Monday (child 1)
                // and Friday (child 5) checked give 2 + 32 = 34.
                int chosenDays = 0;
                for (int i = 0; i < 7; i++) {
                    if (((CheckBox) weekdays.getChildAt(i)).isChecked()) chosenDays |= 1 << i;
                }
                // Keeps the task's id, mode and last run. An id of 0 is inserted and any other id
                // updates its row. A screen task keeps its stored type, time and weekdays whatever
                // the hidden widgets hold.
                app.getAlarmStore().updateAlarm(new Alarm(task.getId(), name.getText().toString(), task.getMode(),
                        timed ? type.getSelectedItemPosition() + 5 : task.getType(),
                        timed ? chosen.getTimeInMillis() : task.getTime(),
                        timed ? chosenDays : task.getWeekdays(), active.isChecked(), task.getLastRun()));
                // Sent only after updateAlarm has returned, so the receiver sees the saved task.
                handler.obtainMessage(11).sendToTarget();
            }
        });
        return v;
    }
}
