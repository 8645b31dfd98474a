/*
 * Reads and writes settings and state in the default SharedPreferences. initialize fills in
 * defaults for the settings. getSettings copies them into a snapshot and parses the string-valued
 * numbers. The other keys are read and written one at a time through typed getters and putters,
 * and every put is committed immediately.
 */
package eu.valriza.tools.wifiauto.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import eu.valriza.tools.wifiautopro.VonConfigurations;

/**
 * The newer version's settings and states in the default SharedPreferences, where
 * SettingsFragment writes. Defaults as the pro ones: notification, vibration, autostart and
 * service on; screen-on action, delay and suspension "0".
 */
public class PrefsStore {

    /** language list; LanguageService reads this key */
    public static final String KEY_LANGUAGE = VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE;
    /** seconds before switching off when the screen turns off */
    public static final String KEY_OFF_DELAY = "pref_off_delay";
    /** longest wait in seconds while data still moves */
    public static final String KEY_TRAFFIC_WAIT = "pref_traffic_wait";
    /** action when the screen turns on, as pref_action_screen_on_values */
    public static final String KEY_SCREEN_ON_ACTION = "pref_screen_on_action";
    /**
     * These three booleans, like service_enabled, default to true both in initialize and in
     * getSettings.
     */
    public static final String KEY_NOTIFICATION = "pref_notification";
    public static final String KEY_VIBRATION = "pref_vibration";
    public static final String KEY_AUTOSTART = "pref_autostart";

    /**
     * State keys, read and written one at a time through the typed getters and putters below.
     */
    public static final String KEY_SERVICE_ENABLED = "service_enabled";
    public static final String KEY_SERVICE_STARTED = "service_started";
    public static final String KEY_WIDGET_IDS = "widget_ids";
    public static final String KEY_LAST_WIFI_STATE = "last_wifi_state";
    public static final String KEY_LAST_MOBILE_STATE = "last_mobile_state";
    public static final String KEY_MOBILE_ROOT_STATE = "mobile_root_state";
    public static final String KEY_LAST_SCREEN_ON = "last_screen_on";
    public static final String KEY_BOOT_HANDLED = "boot_handled";
    public static final String KEY_PROMO_CLICKED = "promo_clicked";
    public static final String MODE_KEY = "main_mode";
    public static final String FLAG_KEY = "main_flag";

    /**
     * The default shared preferences of the given context, shared with every other reader of that
     * file.
     */
    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A copy taken at read time; it does not follow later changes to the preferences.
     */
    public static class SettingsSnapshot {
        public boolean serviceEnabled;
        public boolean bootStart;
        public boolean showNotification;
        public boolean vibrate;
        public String autoMode;
        public int delaySeconds;
        public int trafficThreshold;
    }

    /**
     * Writes the defaults of the settings that are missing, or of all of them with reset.
     */
    public void initialize(boolean reset) {
        SharedPreferences.Editor editor = prefs.edit();
        // Missing boolean keys become true; with reset, all four are overwritten.
        for (String key : new String[]{KEY_NOTIFICATION, KEY_VIBRATION, KEY_AUTOSTART, KEY_SERVICE_ENABLED}) {
            if (reset || !prefs.contains(key)) editor.putBoolean(key, true);
        }
        for (String key : new String[]{KEY_SCREEN_ON_ACTION, KEY_OFF_DELAY, KEY_TRAFFIC_WAIT}) {
            // The three list settings are stored as strings, so their default is the string "0".
            if (reset || !prefs.contains(key)) editor.putString(key, "0");
        }
        // A single editor writes all defaults together, and commit waits for the disk write.
        editor.commit();
    }

    public SettingsSnapshot getSettings() {
        SettingsSnapshot ss = new SettingsSnapshot();
        // The fallbacks match the values initialize writes, so reads before initialize give the
        // same results.
        ss.serviceEnabled = prefs.getBoolean(KEY_SERVICE_ENABLED, true);
        ss.bootStart = prefs.getBoolean(KEY_AUTOSTART, true);
        ss.showNotification = prefs.getBoolean(KEY_NOTIFICATION, true);
        ss.vibrate = prefs.getBoolean(KEY_VIBRATION, true);
        ss.autoMode = prefs.getString(KEY_SCREEN_ON_ACTION, "0");
        // Parses the stored string, so "30" gives 30. A value that is not a number throws
        // NumberFormatException.
        ss.delaySeconds = Integer.parseInt(prefs.getString(KEY_OFF_DELAY, "0"));
        ss.trafficThreshold = Integer.parseInt(prefs.getString(KEY_TRAFFIC_WAIT, "0"));
        return ss;
    }

    /**
     * Missing keys read as 0.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Missing keys read as 0.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * defValue is returned when the key is missing.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Each put commits at once, writing to disk on the calling thread.
     */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
