package eu.valriza.tools.wifiauto.tools;

import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiautopro.R;

import java.util.List;

/**
 * Task rules over the application's task store.
 */
public class AlarmHelper {

    /**
     * The tasks of one mode: 0 the user's timed tasks, 1 the screen-on task, 2 the screen-off task.
     */
    public static List<Alarm> getAlarms(TMApplication app, int mode) {
        return app.getAlarmStore().getByMode(mode);
    }

    /**
     * The user's timed tasks, which the service checks each second.
     */
    public static List<Alarm> loadAlarms(TMApplication app) {
        return getAlarms(app, 0);
    }

    public static Alarm findAlarm(TMApplication app, long id) {
        return app.getAlarmStore().get(id);
    }

    /**
     * True when the one task of that mode (1 screen on, 2 screen off) is active.
     */
    public static boolean isScreenActionEnabled(TMApplication app, int mode) {
        List<Alarm> alarms = getAlarms(app, mode);
        return alarms.size() == 1 && alarms.get(0).isActive();
    }

    /**
     * Deletes a confirmed task. The screen tasks stay; for them the reason comes back, else "".
     */
    public static String deleteAlarm(TMApplication app, Alarm task) {
        if (task.getMode() == 1 || task.getMode() == 2) {
            return app.getString(R.string.d_you_can_not_delete);
        }
        app.getAlarmStore().delete(task.getId());
        return "";
    }
}
