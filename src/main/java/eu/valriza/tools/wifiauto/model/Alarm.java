package eu.valriza.tools.wifiauto.model;

/**
 * One task. Mode 1 is the screen-on task and mode 2 the screen-off task; user tasks have mode 0
 * and type 5/6 (once: on/off), 7/8 (daily: on/off) or 9/10 (weekly: on/off). time is in epoch
 * milliseconds; weekdays holds bit (day - 1) for each Calendar day of the week.
 */
public class Alarm {

    private long id;
    private String name;
    private int mode;
    private int type;
    private long time;
    private int weekdays;
    private boolean active;
    private long lastRun;

    public Alarm(long id, String name, int mode, int type, long time, int weekdays, boolean active, long lastRun) {
        this.id = id;
        this.name = name;
        this.mode = mode;
        this.type = type;
        this.time = time;
        this.weekdays = weekdays;
        this.active = active;
        this.lastRun = lastRun;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getWeekdays() {
        return weekdays;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getLastRun() {
        return lastRun;
    }

    public void setLastRun(long lastRun) {
        this.lastRun = lastRun;
    }
}
