/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, keyed by the public
 * string constants below. setConfigurationsDefault seeds missing keys, or with b_reset restores a
 * subset of existing keys. It does this through CheckAndSaveConfig and saves everything with one
 * commit. getConfiguration then reads a fixed set of those keys into a ConfigurationsDataRecord.
 * Every public accessor re-fetches the preferences from the stored Context into the shared
 * preferences field. The getters and setters catch their own exceptions and fall back to 0, false
 * or an empty string, so callers never see a failure.
 */
package eu.valriza.tools.wifiautopro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.valriza.tools.wifiauto.other.Crypto;

public class VonConfigurations {
    /**
     * Context given to the constructor; each accessor passes it to PreferenceManager to get the
     * default preferences.
     */
    private Context priv_c_con;
    /**
     * Last fetched preferences, reassigned by every accessor; CheckAndSaveConfig reads it and has
     * no other way to reach the store, so it is null until a public method has run.
     */
    private SharedPreferences preferences;

    /**
     * Chooses which typed put CheckAndSaveConfig uses and how it parses the string default: A_STR
     * stores it as is, B_INT uses Integer.parseInt, C_BOOL uses Boolean.parseBoolean and D_LONG
     * uses Long.parseLong.
     */
    public enum TypeConfiguration {
        A_STR,
        B_INT,
        C_BOOL,
        D_LONG
    }

    /**
     * Setting keys that setConfigurationsDefault seeds; getConfiguration reads back the language,
     * notification, screen-on, delay, suspension and autostart ones.
     */
    public static String CONST_DISPLAY_LANGUAGE_LIST_SAVE = "pref_d_lp_language_list";
    public static String CONST_NOTIFICATION_ACTIVE = "pref_n_cbp_active";
    public static String CONST_NOTIFICATION_VIBRATION_ACTIVE = "pref_n_cbp_vibration_active";

    public static String CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON = "pref_g_lp_action_when_you_turn_on_the_screen";
    public static String CONST_WIFI_OFF_DELAY = "pref_g_lp_delay_disable_when_screen_turns_off";
    public static String CONST_WIFI_OFF_SUSPENSION = "pref_g_lp_suspension_disable_when_active_download";
    public static String CONST_AUTOSTART = "pref_g_cbp_autostart";

    /**
     * Keys prefixed non_pref; setConfigurationsDefault seeds each of them, the two last-status
     * keys as ints and the others as strings or booleans.
     */
    public static String CONST_NON_PREF_TSON = "non_pref_tson";
    public static String CONST_NON_PREF_TSOFF = "non_pref_tsoff";
    public static String CONST_NON_PREF_LAST_WIFI_SWITCH = "non_pref_last_wifi_switch";
    public static String CONST_NON_PREF_LAST_MOBILE_SWITCH = "non_pref_last_mobile_switch";
    public static String CONST_NON_PREF_LAST_SERVICE_SWITCH = "non_pref_last_service_switch";
    public static String CONST_NON_PREF_STATUS_SERVICE = "non_pref_show_status_service";
    public static String CONST_NON_PREF_LAST_WIFI_STATUS = "non_pref_last_wifi_status";
    public static String CONST_NON_PREF_LAST_MOBILE_STATUS = "non_pref_last_mobile_status";
    public static String CONST_NON_PREF_SHOW_LIMITS_WINDOW = "non_pref_show_limits_window";
    public static String CONST_NON_PREF_ACTUAL_APP_ENABLE = "non_pref_actual_app_enable";

    //AAFI - admob active from initiation
    //AALS - admob active last set
    //AALC - admob active last check
    public static String CONST_DL       = "dl";
    public static String CONST_DD       = "dd";
    public static String CONST_DV       = "dv";
    public static String CONST_RFI      = "rfi";
    public static String CONST_RLS      = "rls";
    public static String CONST_RLC      = "rlc";
    public static String CONST_AAFI     = "aafi";
    public static String CONST_AALS     = "aals";
    public static String CONST_AALC     = "rlc";
    public static String CONST_SERVICE_LCH     = "service_lch";
    public static String CONST_ADMOB_LS     = "admob_ls";

    /**
     * Seeded with an empty string when missing.
     */
    public static String CONST_NON_PREF_LIST_ACTIVE_WIDGETS = "list_avtive_widgets";

    /**
     * Only stores the Context; nothing is read from preferences until a method is called.
     */
    public VonConfigurations(Context c_con){
        this.priv_c_con = c_con;
    }

    /**
     * Plain value holder returned by getConfiguration; as a non-static inner class, each instance
     * belongs to a VonConfigurations, and its package-private fields are written directly.
     */
    public class ConfigurationsDataRecord {
        String  cdr_s_CONST_DISPLAY_LANGUAGE_LIST_SAVE;
        boolean cdr_b_CONST_NOTIFICATION_ACTIVE;
        boolean cdr_b_CONST_NOTIFICATION_VIBRATION_ACTIVE;
        String  cdr_s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON;
        boolean cdr_b_CONST_SYSTEM_AUTOSTART;
        int     cdr_i_CONST_NOTIFICATION_REFRESH_INTERVAL;
        int     cdr_i_CONST_WIFI_OFF_DELAY;
        int     cdr_i_CONST_WIFI_OFF_SUSPENSION;
        boolean cdr_b_CONST_STATUS_SERVICE;
        boolean cdr_b_CONST_NON_PREF_ACTUAL_APP_ENABLE;

        /**
         * Copies each argument into the field with the same suffix, without checks;
         * getConfiguration passes its literal fallbacks in this order.
         */
        public ConfigurationsDataRecord(  String  s_CONST_DISPLAY_LANGUAGE_LIST_SAVE
                                        , boolean b_CONST_NOTIFICATION_ACTIVE
                                        , boolean b_CONST_NOTIFICATION_VIBRATION_ACTIVE
                                        , String  s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON
                                        , boolean b_CONST_SYSTEM_AUTOSTART
                                        , int     i_CONST_NOTIFICATION_REFRESH_INTERVAL
                                        , int     i_CONST_WIFI_OFF_DELAY
                                        , int     i_CONST_WIFI_OFF_SUSPENSION
                                        , boolean b_CONST_STATUS_SERVICE
                                        , boolean b_CONST_NON_PREF_ACTUAL_APP_ENABLE) {
            this.cdr_s_CONST_DISPLAY_LANGUAGE_LIST_SAVE = s_CONST_DISPLAY_LANGUAGE_LIST_SAVE;
            this.cdr_b_CONST_NOTIFICATION_ACTIVE = b_CONST_NOTIFICATION_ACTIVE;
            this.cdr_b_CONST_NOTIFICATION_VIBRATION_ACTIVE = b_CONST_NOTIFICATION_VIBRATION_ACTIVE;
            this.cdr_s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON = s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON;
            this.cdr_b_CONST_SYSTEM_AUTOSTART = b_CONST_SYSTEM_AUTOSTART;
            this.cdr_i_CONST_NOTIFICATION_REFRESH_INTERVAL = i_CONST_NOTIFICATION_REFRESH_INTERVAL;
            this.cdr_i_CONST_WIFI_OFF_DELAY = i_CONST_WIFI_OFF_DELAY;
            this.cdr_i_CONST_WIFI_OFF_SUSPENSION = i_CONST_WIFI_OFF_SUSPENSION;
            this.cdr_b_CONST_STATUS_SERVICE = b_CONST_STATUS_SERVICE;
            this.cdr_b_CONST_NON_PREF_ACTUAL_APP_ENABLE = b_CONST_NON_PREF_ACTUAL_APP_ENABLE;
        }
    }

    /**
     * Builds a record from literal fallbacks, then overwrites each field from preferences through
     * the typed getters below.
     */
    public ConfigurationsDataRecord getConfiguration(){
        ConfigurationsDataRecord cdr_return = new ConfigurationsDataRecord("#",true,true,"0",true,1,0,0,true,false);

        try {
            // getStringConfigurationsByName returns an empty string, not the passed default, when
            // the key is absent. On an unseeded store this field therefore becomes "" rather than
            // "#".
            cdr_return.cdr_s_CONST_DISPLAY_LANGUAGE_LIST_SAVE = getStringConfigurationsByName(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, "#");
            // Boolean reads return false for an absent key, so the true fallbacks from the
            // constructor do not survive when these keys were never seeded.
            cdr_return.cdr_b_CONST_NOTIFICATION_ACTIVE = getBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_ACTIVE);
            cdr_return.cdr_b_CONST_NOTIFICATION_VIBRATION_ACTIVE = getBooleanConfigurationsByName(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE);
            cdr_return.cdr_s_CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON = getStringConfigurationsByName(VonConfigurations.CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON, "0");
            cdr_return.cdr_b_CONST_SYSTEM_AUTOSTART = getBooleanConfigurationsByName(VonConfigurations.CONST_AUTOSTART);
            // Fixed at 10 and never read from preferences; it replaces the 1 passed to the
            // constructor.
            cdr_return.cdr_i_CONST_NOTIFICATION_REFRESH_INTERVAL = 10;
            // Delay and suspension are stored as strings (seeded as A_STR) and converted here with
            // AppMethods.StrToInt.
            cdr_return.cdr_i_CONST_WIFI_OFF_DELAY = AppMethods.StrToInt(getStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_DELAY, "0"));
            cdr_return.cdr_i_CONST_WIFI_OFF_SUSPENSION = AppMethods.StrToInt(getStringConfigurationsByName(VonConfigurations.CONST_WIFI_OFF_SUSPENSION, "0"));
            cdr_return.cdr_b_CONST_STATUS_SERVICE = getBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_STATUS_SERVICE);
            cdr_return.cdr_b_CONST_NON_PREF_ACTUAL_APP_ENABLE = getBooleanConfigurationsByName(VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE);
           } catch (Exception e) {
        }

        // If an exception escapes, the fields assigned before it keep their read values and the
        // rest keep the constructor fallbacks.
        return cdr_return;
    }

    /**
     * Writes s_value under s_name_conf into the caller's editor, parsed according to type_conf, in
     * two cases: the key is missing and b_reset is false (seeding), or the key exists and b_reset
     * is true (restoring). Because && binds tighter than ||, a reset never creates a missing key
     * and a non-reset never overwrites an existing one. It reads the preferences field, and
     * nothing is saved until the caller commits.
     */
    private void CheckAndSaveConfig(SharedPreferences.Editor spe_editor,String s_name_conf,String s_value,TypeConfiguration type_conf,boolean b_reset){
        if ((!preferences.contains(s_name_conf))&&(!b_reset) || (preferences.contains(s_name_conf)&&b_reset)){
            if (type_conf == TypeConfiguration.A_STR){
                spe_editor.putString(s_name_conf, s_value );
            } else
            if (type_conf == TypeConfiguration.B_INT){
                // A non-numeric s_value throws NumberFormatException here, and the same happens in
                // the long branch. The exception reaches setConfigurationsDefault, whose catch
                // skips the commit, so none of that call's queued writes are saved.
                spe_editor.putInt(s_name_conf, Integer.parseInt(s_value) );
            } else
            if (type_conf == TypeConfiguration.C_BOOL){
                // parseBoolean gives true only for "true" in any letter case; any other text
                // stores false.
                spe_editor.putBoolean(s_name_conf, Boolean.parseBoolean(s_value) );
            } else
            if (type_conf == TypeConfiguration.D_LONG){
                spe_editor.putLong(s_name_conf, Long.parseLong(s_value) );
            }
        }
    }

    /**
     * With b_reset false, fills every listed key that is missing and leaves existing values alone.
     * With b_reset true, it skips the first block and restores only the keys after it, and only
     * where they already exist. All writes share one editor and one commit.
     */
    public void setConfigurationsDefault(boolean b_reset) {
        try {
            // Sets the shared field that CheckAndSaveConfig reads, so it must come before the
            // first call below.
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);
            SharedPreferences.Editor editor = preferences.edit();

            if (!b_reset) {
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, "#", TypeConfiguration.A_STR, b_reset);

                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_DL, "", TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_DD, "", TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_DV, "", TypeConfiguration.A_STR, b_reset);
                // Seeded with the current time in milliseconds, turned into a string and parsed
                // back to a long. Since the key is only written when absent, the first-run time is
                // kept across later calls.
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_RFI, AppMethods.LongToStr(AppMethodsDate.getTimeInMillis()), TypeConfiguration.D_LONG, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_RLS, "0", TypeConfiguration.D_LONG, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_RLC, "0", TypeConfiguration.D_LONG, b_reset);

                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_AAFI, AppMethods.LongToStr(AppMethodsDate.getTimeInMillis()), TypeConfiguration.D_LONG, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_AALC, "0", TypeConfiguration.D_LONG, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_AALS, "0", TypeConfiguration.D_LONG, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_SERVICE_LCH, "0", TypeConfiguration.D_LONG, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_ADMOB_LS, "0", TypeConfiguration.D_LONG, b_reset);



                // Stores the string that Crypto.encrypt_v2 returns for zero with Crypto.getKey(),
                // only when the key is missing.
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_TSON, Crypto.encrypt_v2(Crypto.getKey(), AppMethods.LongToStr(0L)), TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_TSOFF, Crypto.encrypt_v2(Crypto.getKey(), AppMethods.LongToStr(0L)), TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_LIST_ACTIVE_WIDGETS, "", TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_LAST_WIFI_SWITCH, "", TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_LAST_MOBILE_SWITCH, "", TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_LAST_SERVICE_SWITCH, "", TypeConfiguration.A_STR, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_SHOW_LIMITS_WINDOW, "false", TypeConfiguration.C_BOOL, b_reset);
                this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_ACTUAL_APP_ENABLE, "false", TypeConfiguration.C_BOOL, b_reset);
            }


            // These keys sit outside the !b_reset block, so they are the only ones a reset can
            // restore.
            this.CheckAndSaveConfig(editor,VonConfigurations.CONST_NOTIFICATION_ACTIVE,"true",TypeConfiguration.C_BOOL,b_reset );
            this.CheckAndSaveConfig(editor,VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE,"true",TypeConfiguration.C_BOOL,b_reset );

            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON, "0", TypeConfiguration.A_STR, b_reset);
            // Seeded as strings to match getConfiguration, which reads them with
            // getStringConfigurationsByName and converts them to ints.
            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_WIFI_OFF_DELAY, "0", TypeConfiguration.A_STR, b_reset);
            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_WIFI_OFF_SUSPENSION, "0", TypeConfiguration.A_STR, b_reset);
            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_AUTOSTART, "true", TypeConfiguration.C_BOOL, b_reset);
            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_STATUS_SERVICE, "true", TypeConfiguration.C_BOOL, b_reset);
            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_LAST_WIFI_STATUS, "0", TypeConfiguration.B_INT, b_reset);
            this.CheckAndSaveConfig(editor, VonConfigurations.CONST_NON_PREF_LAST_MOBILE_STATUS, "0", TypeConfiguration.B_INT, b_reset);


            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        } catch (Exception ex) { }
    }

    /**
     * Returns an empty string for an absent key, because s_default only reaches getString inside
     * the contains check. A key holding a non-string value makes getString throw
     * ClassCastException, which is caught and also yields an empty string.
     */
    public String getStringConfigurationsByName(String s_name_conf, String s_default) {
        String s_return = "";
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);

            if (preferences.contains(s_name_conf)) {
                    s_return = preferences.getString(s_name_conf, s_default);
            }
        } catch (Exception ex) { }
        return s_return;
    }

    /**
     * Unlike the int, long and boolean setters, this writes even when the key does not exist yet,
     * so it can create new keys.
     */
    public void setStringConfigurationsByName(String s_name_conf, String s_value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(s_name_conf, s_value);
            editor.commit();
        } catch (Exception ex) { }
    }

    /**
     * Yields 0 both for a missing key and for a key of another type, whose ClassCastException is
     * caught; callers cannot tell either case from a stored 0.
     */
    public int getIntConfigurationsByName(String s_name_conf) {
        int i_return = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);

            if (preferences.contains(s_name_conf)) {
                i_return = preferences.getInt(s_name_conf, 0);
            }
        } catch (Exception ex) { }
        return i_return;
    }

    /**
     * Same fallback rule as getIntConfigurationsByName: a missing key or a value of another type
     * gives 0.
     */
    public long getLongConfigurationsByName(String s_name_conf) {
        long l_return = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);

            if (preferences.contains(s_name_conf)) {
                l_return = preferences.getLong(s_name_conf, 0);
            }
        } catch (Exception ex) { }
        return l_return;
    }

    /**
     * Only updates a key that already exists. For example, setting an unseeded key to 5 leaves the
     * store unchanged, and a later getIntConfigurationsByName still returns 0.
     */
    public void setIntConfigurationsByName(String s_name_conf, int i_value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);
            if (preferences.contains(s_name_conf)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(s_name_conf, i_value);
                editor.commit();
            }
        } catch (Exception ex) { }
    }

    /**
     * Same existence rule as setIntConfigurationsByName, so only keys seeded earlier, such as the
     * D_LONG ones, can be changed here.
     */
    public void setLongConfigurationsByName(String s_name_conf, long l_value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);
            if (preferences.contains(s_name_conf)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(s_name_conf, l_value);
            editor.commit();
            }
        } catch (Exception ex) { }
    }

    /**
     * Returns false for an absent key or for a value of another type, so false cannot be told
     * apart from a failed read.
     */
    public boolean getBooleanConfigurationsByName(String s_name_conf) {
        boolean b_return = false;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);

            if (preferences.contains(s_name_conf)) {
                    b_return = preferences.getBoolean(s_name_conf, false);
            }
        } catch (Exception ex) { }
        return b_return;
    }

    /**
     * Writes only to existing keys; a value for an absent key is dropped without notice.
     */
    public void setBooleanConfigurationsByName(String s_name_conf, boolean b_value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(priv_c_con);
            if (preferences.contains(s_name_conf)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(s_name_conf, b_value);
                editor.commit();
            }
        } catch (Exception ex) { }
    }
}
