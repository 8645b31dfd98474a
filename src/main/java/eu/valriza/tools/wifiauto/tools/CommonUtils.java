package eu.valriza.tools.wifiauto.tools;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Clock rules of the timed tasks, on epoch milliseconds in the local time zone.
 */
public class CommonUtils {

    public static boolean isSameMinute(long time1, long time2) {
        return time1 / DateUtils.MINUTE_IN_MILLIS == time2 / DateUtils.MINUTE_IN_MILLIS;
    }

    public static boolean isSameTimeOfDay(long time1, long time2) {
        return toDayMinutes(time1) == toDayMinutes(time2);
    }

    public static Date toDate(long time) {
        return new Date(time);
    }

    /**
     * Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * weekdays holds bit (day - 1) for each chosen day of the week.
     */
    public static boolean hasWeekday(int weekdays, int day) {
        return (weekdays & (1 << (day - 1))) != 0;
    }

    /**
     * Minutes since midnight, e.g. 07:30 gives 450.
     */
    public static long toDayMinutes(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
