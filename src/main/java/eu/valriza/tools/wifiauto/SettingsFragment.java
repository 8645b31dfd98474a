/*
 * Shows the app's settings from an XML preference resource and turns edits into signals for the
 * rest of the app. onCreate() looks up the list and checkbox entries, gives the info entries click
 * handlers or link intents, loads stored values, fills in summaries and then registers the
 * fragment as a shared-preference listener. onSharedPreferenceChanged() refreshes the changed
 * entry's summary and, depending on the key, posts a message to the Handler given to the
 * constructor or broadcasts an intent carrying a mode extra. The broadcast intent exists from
 * onCreate() until onDestroyView() clears it, and the listener is removed in onDestroy(). Setup
 * and notification steps swallow exceptions, so a failure partway leaves the remaining steps
 * undone with no error shown.
 */
package eu.valriza.tools.wifiauto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.R;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Receives message 100 on the first language change and 101 when the description entry is
     * tapped.
     */
    private Handler mHandler;
    private SharedPreferences mPrefs;
    /**
     * One-shot flag for this instance; once set, language changes only refresh the summary.
     */
    private boolean mLanguageChangeSent = false;

    ListPreference languageListPref;
    ListPreference offDelayListPref;
    ListPreference trafficWaitListPref;
    ListPreference screenOnActionListPref;

    CheckBoxPreference notificationPref;
    CheckBoxPreference vibrationPref;

    Preference descriptionPref;
    Preference wwwPref;
    Preference emailPref;

    Preference ratePref;
    Preference morePref;
    Preference privacyPref;

    @SuppressLint("ValidFragment")
    public SettingsFragment(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is passed through, so a non-null key shows only that sub-screen of the resource.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * Updates the summary for the preference
     */
    private void updateSummaryForKey(SharedPreferences sharedPreferences, String key) {

        // Keys not on the screen give null, which fails both instanceof tests, so nothing changes;
        // other preference types also keep their summary.
        Preference p = findPreference(key);
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            // Shows the entry label rather than the stored value; a value that matches no entry
            // yields no entry and so no summary.
            p.setSummary(listPref.getEntry());
        }

        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            p.setSummary(editTextPref.getText());
        }
    }

    /**
     * Initializes the summary for the preference
     */
    private void updatePreferenceSummary(SharedPreferences sharedPreferences, Preference p) {

        // Recurses only into PreferenceCategory, so nested categories at any depth are covered,
        // while other group types fall through to updateSummaryForKey() and are left alone.
        if (p instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory) p;
            for (int position = 0; position < cat.getPreferenceCount(); position++) {
                Preference preference = cat.getPreference(position);
                updatePreferenceSummary(mPrefs, preference);
            }
        } else {
            updateSummaryForKey(mPrefs, p.getKey());
        }
    }

    private void sendMessage(int what) {
        // obtainMessage() may return a recycled Message, so both args are reset to 0 before
        // sending.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = 0;
        msg.arg2 = 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Shared by every broadcast: built in onCreate(), set to null in onDestroyView(), with its
     * extras overwritten on each send.
     */
    Intent broadcastIntent;

    /**
     * Does nothing while broadcastIntent is null, that is, before setup builds it or after onDestroyView()
     * clears it. Send failures are silently ignored.
     */
    private void sendBroadcastMode(int mode) {
        try {
            if (broadcastIntent != null) {
                // putExtra() replaces the earlier values, so reusing one intent object is safe;
                // i_source is always 16 and only i_mode varies.
                broadcastIntent.putExtra("i_source", 16);
                broadcastIntent.putExtra("i_mode", mode);
                getActivity().sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stored values win; with nothing stored, each list falls back to element 0 of its getEntryValues() array
     * and each checkbox to false. An empty array throws here, which aborts the rest of setup in
     * onCreate().
     */
    private void loadDefaults() {

        // Runs before the listener is registered at the end of onCreate(), so any write made by
        // setValue() or setChecked() here reaches no broadcast or message.
        languageListPref.setValue(mPrefs.getString(PrefsStore.KEY_LANGUAGE, languageListPref.getEntryValues()[0].toString()));
        offDelayListPref.setValue(mPrefs.getString(PrefsStore.KEY_OFF_DELAY, offDelayListPref.getEntryValues()[0].toString()));
        trafficWaitListPref.setValue(mPrefs.getString(PrefsStore.KEY_TRAFFIC_WAIT, trafficWaitListPref.getEntryValues()[0].toString()));
        screenOnActionListPref.setValue(mPrefs.getString(PrefsStore.KEY_SCREEN_ON_ACTION, screenOnActionListPref.getEntryValues()[0].toString()));

        notificationPref.setChecked(mPrefs.getBoolean(PrefsStore.KEY_NOTIFICATION, false));
        vibrationPref.setChecked(mPrefs.getBoolean(PrefsStore.KEY_VIBRATION, false));
    }

    private void sendConfigurationMessage() {
        try {
            // Swallows failures such as a null Handler, so a language change never crashes the
            // screen.
            sendMessage(100);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle icicle) {

        // The base class inflates the XML via onCreatePreferences() here, which is why
        // findPreference() works in the block below.
        super.onCreate(icicle);

        try {

            AppMethods.LanguageService(getActivity(), "MyPreferences onCreate");

            mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // The action is the name returned by getPackageNameService() followed by a fixed
            // suffix, so receivers must listen on that exact string.
            String action = AppMethods.getPackageNameService(getActivity().getApplicationContext(), true) + ".f_a_na_s";
            try {
                broadcastIntent = new Intent(action);
            } catch (Exception e) {
            }

            languageListPref = (ListPreference) findPreference(PrefsStore.KEY_LANGUAGE);
            // Every one of these listeners returns true, which accepts any new value and lets it
            // be stored.
            languageListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });
            
            offDelayListPref = (ListPreference) findPreference(PrefsStore.KEY_OFF_DELAY);
            offDelayListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            trafficWaitListPref = (ListPreference) findPreference(PrefsStore.KEY_TRAFFIC_WAIT);
            trafficWaitListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });
            
            screenOnActionListPref = (ListPreference) findPreference(PrefsStore.KEY_SCREEN_ON_ACTION);
            screenOnActionListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            CheckBoxPreference autostartPref = (CheckBoxPreference) findPreference(PrefsStore.KEY_AUTOSTART);
            
            PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("prefcat_pc_n");

            notificationPref = (CheckBoxPreference) findPreference(PrefsStore.KEY_NOTIFICATION);
            // On Android 8.0 (API 26) and later the notification checkbox is removed from its
            // category, but the field still holds the object, so loadDefaults() can call it
            // without a null check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationCategory.removePreference(notificationPref);
            }
            vibrationPref = (CheckBoxPreference) findPreference(PrefsStore.KEY_VIBRATION);

            // Each info entry is optional: a null lookup just skips its setup.
            descriptionPref = getPreferenceManager().findPreference("pref_o_ps_description");
            if (descriptionPref != null) {
                descriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        sendMessage(101);
                        return true;
                    }
                });
            }

            wwwPref = getPreferenceManager().findPreference("pref_o_ps_www");
            if (wwwPref != null) {
                // When getWWWIntent() returns null, no intent is attached and tapping the entry
                // starts nothing.
                Intent intent = AppMethods.getWWWIntent(getActivity(),
                        getResources().getString(R.string.tf_www_company_full)
                );
                if (intent != null) {
                    wwwPref.setIntent(intent);
                }
            }

            emailPref = getPreferenceManager().findPreference("pref_o_ps_email");
            if (emailPref != null) {
                Intent intent = AppMethods.getSendEmailIntent(getActivity(),
                        getResources().getString(R.string.tf_email)
                        , AppMethods.getPackageNameService(getActivity(), false), ""
                );
                if (intent != null) {
                    emailPref.setIntent(intent);
                }
            }

            ratePref = getPreferenceManager().findPreference("pref_o_ps_rate");
            if (ratePref != null) {
                Intent intent = AppMethods.getWWWIntent(getActivity(),
                        getResources().getString(R.string.tf_www_market)
                                + AppMethods.getPackageNameService(getActivity(), false)
                );
                // If the first string yields no intent, the second string is tried with the same
                // package-name suffix.
                if (intent == null) {
                    intent = AppMethods.getWWWIntent(getActivity(),
                            getResources().getString(R.string.tf_www_play_google_com)
                                    + AppMethods.getPackageNameService(getActivity(), false)
                    );
                }
                if (intent != null) {
                    ratePref.setIntent(intent);
                }
            }

            morePref = getPreferenceManager().findPreference("pref_o_ps_more");
            if (morePref != null) {
                Intent intent = AppMethods.getWWWIntent(getActivity(),
                        getResources().getString(R.string.tf_www_cygnus_software)
                );
                if (intent != null) {
                    morePref.setIntent(intent);
                }
            }

            privacyPref = getPreferenceManager().findPreference("pref_o_ps_privacy_policy");
            if (privacyPref != null) {
                Intent intent = AppMethods.getWWWIntent(getActivity(),
                        getResources().getString(R.string.tf_www_privacy_policy)
                );
                if (intent != null) {
                    privacyPref.setIntent(intent);
                }
            }

            // Values are loaded before the summary pass so that summaries show the loaded entries.
            loadDefaults();

            // Update summary for all current settings
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                // Only top-level children are visited here; updatePreferenceSummary() descends
                // into categories itself.
                Preference preference = getPreferenceScreen().getPreference(i);
                updatePreferenceSummary(mPrefs, preference);
            }

            // register the preference change listener
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Once cleared, sendBroadcastMode() does nothing for the rest of this instance, because
        // only onCreate() builds the intent.
        super.onDestroyView();

        try {
            if (broadcastIntent != null) {
                broadcastIntent = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistered before super.onDestroy() so that no change callback reaches a fragment
            // being torn down.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        try {

            // Keys with no entry on the screen are ignored, including the notification key after
            // it is removed on API 26 and later.
            Preference p = findPreference(key);
            if (p == null) {
                return;
            }

            // Only the first KEY_LANGUAGE change in this fragment's lifetime sends message 100. That
            // change skips the summary update, and later language changes update the summary but never
            // broadcast.
            if (key.equals(PrefsStore.KEY_LANGUAGE) && ! mLanguageChangeSent) {
                // The flag is set before sending, so even if the send fails, later language
                // changes will not try again.
                mLanguageChangeSent = true;
                sendConfigurationMessage();
            }

            else {
                // Update preference summary
                updateSummaryForKey(prefs, key);

                // Update shared preference change
                if (key.equals(PrefsStore.KEY_NOTIFICATION))
                    sendBroadcastMode(1);

                // KEY_NOTIFICATION broadcasts mode 1. These four keys broadcast mode 4. KEY_LANGUAGE
                // and any other key send nothing.
                if (key.equals(PrefsStore.KEY_VIBRATION) || key.equals(PrefsStore.KEY_TRAFFIC_WAIT)
                    || key.equals(PrefsStore.KEY_SCREEN_ON_ACTION) || key.equals(PrefsStore.KEY_OFF_DELAY))
                    sendBroadcastMode(4);
            }

        } catch (Exception e) {
        }
    }
}
