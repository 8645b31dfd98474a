package eu.valriza.tools.wifiauto.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import eu.valriza.tools.wifiauto.data.AlarmStore;

/**
 * The application object of both versions. It holds the task store that MainActivity, its task
 * screens and the newer service share.
 */
public class TMApplication extends Application {

    private AlarmStore alarmStore = null;

    /**
     * Opens the task store once; a new database starts with the two screen tasks.
     */
    public void initialize(Context context, Handler handler) {
        if (alarmStore == null) {
            alarmStore = new AlarmStore(context.getApplicationContext());
        }
    }

    public void register(Context context, Handler handler) {
        initialize(context, handler);
    }

    /**
     * The screen exits: the database is closed and opens again on its next use.
     */
    public void unregister(Activity activity) {
        if (alarmStore != null) {
            alarmStore.close();
        }
    }

    /**
     * The store writes each change at once, so there is nothing left to save.
     */
    public void save(Activity activity) {
    }

    public AlarmStore getAlarmStore() {
        initialize(this, null);
        return alarmStore;
    }
}
