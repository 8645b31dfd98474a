/*
 * Keeps the tasks in one SQLite table (database version 1) and converts rows to and from Alarm
 * objects. Every read goes through query, which maps columns by position and orders by _id. Every
 * write goes through values, which leaves _id out. The database is opened with getReadableDatabase
 * or getWritableDatabase on each call. Creating the table also seeds the two screen tasks.
 */
package eu.valriza.tools.wifiauto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiautopro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The task store: one SQLite table, created with the screen-on (mode 1) and screen-off (mode 2)
 * tasks, both active. Values always go in as parameters.
 */
public class AlarmStore extends SQLiteOpenHelper {

    private static final String TABLE = "tasks";
    /**
     * The order must match the column indexes 0 to 7 that query passes to the Alarm constructor.
     */
    private static final String[] COLUMNS = {"_id", "name", "mode", "type", "time", "weekdays", "active", "last_run"};

    /**
     * Used only to read the localized names of the seeded tasks.
     */
    private final Context context;

    public AlarmStore(Context context) {
        // Version 1 of tasks.db; a higher version number would call onUpgrade.
        super(context, "tasks.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mode INTEGER,"
                + " type INTEGER, time INTEGER, weekdays INTEGER, active INTEGER, last_run INTEGER)");
        // The seeded tasks have id 0, type, time and weekdays 0, and are active. values leaves _id
        // out, so AUTOINCREMENT assigns their ids.
        db.insert(TABLE, null, values(new Alarm(0, context.getString(R.string.s_task_screen_on), 1, 0, 0, 0, true, 0)));
        db.insert(TABLE, null, values(new Alarm(0, context.getString(R.string.s_task_screen_off), 2, 0, 0, 0, true, 0)));
    }

    /**
     * Empty, so a version change leaves the existing table and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Alarm get(long id) {
        // Returns null when no row has the id; the edit screen then starts a new task.
        List<Alarm> alarms = query("_id = ?", String.valueOf(id));
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    public List<Alarm> getAll() {
        // A null selection with no arguments returns every row.
        return query(null);
    }

    public List<Alarm> getByMode(int mode) {
        return query("mode = ?", String.valueOf(mode));
    }

    /**
     * A task with id 0 is inserted and gets its new id; any other is updated.
     */
    public void updateAlarm(Alarm alarm) {
        if (alarm.getId() == 0) {
            // insert returns the new row id, which is set on the object so a later save of the
            // same object updates that row.
            alarm.setId(getWritableDatabase().insert(TABLE, null, values(alarm)));
        } else {
            getWritableDatabase().update(TABLE, values(alarm), "_id = ?", new String[]{String.valueOf(alarm.getId())});
        }
    }

    public void delete(long id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<Alarm> query(String selection, String... args) {
        List<Alarm> alarms = new ArrayList<>();
        // Sorting by _id puts the seeded screen tasks first in getAll.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // active is stored as 0 or 1 and read back as non-zero.
                alarms.add(new Alarm(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), c.getLong(4),
                        c.getInt(5), c.getInt(6) != 0, c.getLong(7)));
            }
        } finally {
            // The cursor is closed even when a conversion throws.
            c.close();
        }
        return alarms;
    }

    /**
     * _id is never put here, so inserts get an id from SQLite and updates never change the id.
     */
    private static ContentValues values(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("name", alarm.getName());
        values.put("mode", alarm.getMode());
        values.put("type", alarm.getType());
        values.put("time", alarm.getTime());
        values.put("weekdays", alarm.getWeekdays());
        values.put("active", alarm.isActive() ? 1 : 0);
        values.put("last_run", alarm.getLastRun());
        return values;
    }
}
