/*
 * Preference screen built from an XML resource that loads stored settings into its list and
 * checkbox items, shows list and text values as summaries, and reacts to every stored change while
 * it exists. onCreate looks up the items, fills them and sets summaries, and only then registers
 * the change listener. A language change finishes the screen with a result and relaunches it from
 * onPause. Changes to notification or wifi timing settings are broadcast to the service through an
 * intent that exists only between onResume and onPause. A flag telling the caller to restart as
 * well survives through intent extras and saved state.
 */
package eu.valriza.tools.wifiautopro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class VonActivityPreferences extends PreferenceActivity
										implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	public static Handler main_Handler;
	private boolean IsSetPreferencesWhenPause = true;
	/**
	 * Set by restartActivity and consumed once in onPause, which relaunches PreferencesIntent. It
	 * is cleared first so a later pause doesn't relaunch again.
	 */
	private boolean IsRestartIntent = false;
	/**
	 * True once the language has changed on this screen or on a relaunched copy of it. It is
	 * handed back to the caller as VON_IsRestartParrentIntent and carried into the relaunch
	 * through the b_IsRestartParrentIntent extra.
	 */
	private boolean IsRestartParrentIntent = false;
	/**
	 * Launch intent kept for relaunching this screen; it is set to null after the relaunch.
	 */
	private Intent  PreferencesIntent;
	
	/**
	 * Created in onResume and set to null in onPause, so sendBroadcastService sends nothing while
	 * the screen is not resumed.
	 */
	Intent intent_broadcast_from_activity_to_service;

	VonConfigurations cc = null;
	ListPreference pref_d_lp_language_list;
	ListPreference pref_g_lp_delay_disable_when_screen_turns_off;
    ListPreference pref_g_lp_action_when_you_turn_on_the_screen;
    ListPreference pref_g_lp_suspension_disable_when_active_download;
	CheckBoxPreference pref_g_cbp_autostart;
	CheckBoxPreference pref_n_cbp_active;
	CheckBoxPreference pref_n_cbp_vibration_active;
	Preference pref_o_ps_description;
	Preference pref_o_ps_www;
	Preference pref_o_ps_email;
	Preference pref_o_ps_rate;
	Preference pref_o_ps_more;
	
    private SharedPreferences sp_preferences;
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		
		try  {
			AppMethods.LanguageService(this, "MyPreferences onCreate");
			PreferencesIntent  = getIntent();
			
			// Saved state wins over the launch extra, so a recreated screen keeps the flag it had
			// at the moment it was saved.
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("b_IsRestartParrentIntent")) IsRestartParrentIntent = savedInstanceState.getBoolean("b_IsRestartParrentIntent");
			}
			else {
				IsRestartParrentIntent = PreferencesIntent.getBooleanExtra("b_IsRestartParrentIntent", false);
			}
			addPreferencesFromResource(R.xml.von_preferences); 
			cc = new VonConfigurations(this);
			
            sp_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	
    		pref_d_lp_language_list                  = (ListPreference)   findPreference(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE);
    		// Each of these list listeners accepts every value by returning true, so the new value
    		// is stored and onSharedPreferenceChanged handles its effect.
    		pref_d_lp_language_list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			@Override
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				return true;
    			}
    		});
    	      
    		pref_g_lp_action_when_you_turn_on_the_screen       = (ListPreference)   findPreference(VonConfigurations.CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON);
    		pref_g_lp_action_when_you_turn_on_the_screen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			@Override
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				return true;
    			}
    		});

    		pref_g_lp_delay_disable_when_screen_turns_off       = (ListPreference)   findPreference(VonConfigurations.CONST_WIFI_OFF_DELAY);
    		pref_g_lp_delay_disable_when_screen_turns_off.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			@Override
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				return true;
    			}
    		});
    		
    		pref_g_lp_suspension_disable_when_active_download = (ListPreference)   findPreference(VonConfigurations.CONST_WIFI_OFF_SUSPENSION);
    		pref_g_lp_suspension_disable_when_active_download.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    			@Override
    			public boolean onPreferenceChange(Preference preference, Object newValue) {
    				return true;
    			}
    		});
    		pref_g_cbp_autostart                    = (CheckBoxPreference) findPreference(VonConfigurations.CONST_AUTOSTART); 
    	
    		pref_n_cbp_active                       = (CheckBoxPreference) findPreference(VonConfigurations.CONST_NOTIFICATION_ACTIVE);
    		pref_n_cbp_vibration_active             = (CheckBoxPreference) findPreference(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE);
    		
		    // The info items are looked up by literal keys and are optional. A missing item, or a
		    // null intent from AppMethods, just leaves that item without an action.
		    pref_o_ps_description                   = getPreferenceManager().findPreference("pref_o_ps_description");
		    if (pref_o_ps_description != null) {
		        pref_o_ps_description.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {  
		
		            @Override  
		            public boolean onPreferenceClick(Preference preference) {
		                Intent intent_info_activity;
						intent_info_activity = new Intent(VonActivityPreferences.this, ActivityAppInfoMain.class); 
		                startActivity(intent_info_activity);
		                return true;  
		            }
		
		        });
		    } 
			
		    pref_o_ps_www                   = getPreferenceManager().findPreference("pref_o_ps_www");
		    if (pref_o_ps_www != null) {
		        Intent intent_www = AppMethods.getWWWIntent(this, getResources().getString(R.string.tf_www_company));
		        if (intent_www != null) pref_o_ps_www.setIntent(intent_www);
		    } 
			
		    pref_o_ps_email                   = getPreferenceManager().findPreference("pref_o_ps_email");
		    if (pref_o_ps_email != null) {
		    	Intent intent_send_email = AppMethods.getSendEmailIntent(this, getResources().getString(R.string.tf_email), AppMethods.getPackageNameService(this, false), "");
		    	if (intent_send_email != null) pref_o_ps_email.setIntent(intent_send_email);
		    } 
			
		    pref_o_ps_rate                   = getPreferenceManager().findPreference("pref_o_ps_rate");
		    if (pref_o_ps_rate != null) {
		        Intent intent_rate = AppMethods.getWWWIntent(this, getResources().getString(R.string.tf_www_market) + AppMethods.getPackageNameService(this, false));
		        // If no intent comes back for the first store address, the same package name is
		        // tried with the second address string.
		        if (intent_rate == null) intent_rate = AppMethods.getWWWIntent(this, getResources().getString(R.string.tf_www_play_google_com) + AppMethods.getPackageNameService(this, false));
		        if (intent_rate != null) pref_o_ps_rate.setIntent(intent_rate);
		    } 
			
		    pref_o_ps_more                   = getPreferenceManager().findPreference("pref_o_ps_more");
		    if (pref_o_ps_more != null) {
		        Intent intent_more = AppMethods.getWWWIntent(this, getResources().getString(R.string.tf_www_cygnus_software));
		        if (intent_more != null) pref_o_ps_more.setIntent(intent_more);
		    } 
			
			// This runs before the listener is registered below, so the values written here don't
			// fire onSharedPreferenceChanged or send broadcasts. If any looked-up item is missing,
			// the call throws and the catch skips the summaries and the registration.
			getPreferences();
	        // Only top-level items are iterated here; initSummary descends into categories.
	        for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++){
	        	initSummary(sp_preferences,getPreferenceScreen().getPreference(i));
	        }
			SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
	        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	        AppMethods.SaveLogOnEvent(16, "onCreate");
		}
		catch(Exception e) {
		}
	}
	
	@Override
	protected void onStart() {
		try {AppMethods.SaveLogOnEvent(16, "onStart");
		} catch(Exception e) {}
		super.onStart();
    }
    
	@Override
	protected void onRestart() {
		try {AppMethods.SaveLogOnEvent(16, "onRestart");
		} catch(Exception e) {}
        super.onRestart();
    }
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		try {
    		// A new broadcast intent is built on every resume. Its action is the service package
    		// name plus a fixed suffix.
    		String s_broadcast_name_1 = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_a_va_s";
        	try {intent_broadcast_from_activity_to_service = new Intent(s_broadcast_name_1);
    		} catch(Exception e) {}
			AppMethods.SaveLogOnEvent(16, "onResume");
        }
		catch(Exception e) {
        }
		super.onResume();
    }

	@SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
		try  {
			if (IsSetPreferencesWhenPause) {
				IsSetPreferencesWhenPause = true;
			}
			if (IsRestartIntent) {
				// relaunch this screen after a language change
				IsRestartIntent = false;
				// The relaunch happens here rather than in restartActivity, after finish() has
				// already set the result for the caller.
				startActivityForResult(PreferencesIntent, 2);
				PreferencesIntent = null;
			}
			if (intent_broadcast_from_activity_to_service != null) {
				intent_broadcast_from_activity_to_service = null;
			}
    		AppMethods.SaveLogOnEvent(16, "onPause");
        }
		catch(Exception e) {
        }
        super.onPause();
    }
    
	@Override
	protected void onStop() {
		try {AppMethods.SaveLogOnEvent(16, "onStop");
		} catch(Exception e) {}
        super.onStop();
    }
    
	@Override
	protected void onDestroy() {
		try {AppMethods.SaveLogOnEvent(16, "onDestroy");
			// Unregisters the listener added in onCreate, so later changes no longer reach this
			// finished screen.
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch(Exception e) {}
        super.onDestroy();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {AppMethods.SaveLogOnEvent(16, "onRestoreInstanceState");
		} catch(Exception e) {}
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)  {
		try  {
			// Keeps the restart flag across recreation; onCreate reads it back before falling back
			// to the intent extra.
			outState.putBoolean("b_IsRestartParrentIntent", IsRestartParrentIntent);
    		AppMethods.SaveLogOnEvent(16, "onSaveInstanceState");
 		}
		catch(Exception e) {
		}
		super.onSaveInstanceState(outState);
    }
    
    /**
     * Marks the relaunch and stores the restart flag both in the relaunch intent and in the result
     * for the caller. It then finishes with animations suppressed; onPause does the actual
     * relaunch.
     */
    private void restartActivity() {
    	try {
    		IsRestartIntent = true;
    		// Zero animations are requested around finish(), and the relaunch intent also carries
    		// FLAG_ACTIVITY_NO_ANIMATION, so the swap shows no transition.
    		overridePendingTransition(0, 0);
    		PreferencesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		PreferencesIntent.putExtra("b_IsRestartParrentIntent", IsRestartParrentIntent);
        	Intent resultIntent = new Intent();
        	resultIntent.putExtra("VON_IsRestartParrentIntent", IsRestartParrentIntent);
    		setResult(RESULT_OK, resultIntent);
    		finish();
    		overridePendingTransition(0, 0);
        }
		catch(Exception e) {
        }
	}
	
	/**
	 * A back key press finishes with RESULT_OK and an empty result, so here the caller gets no
	 * VON_IsRestartParrentIntent extra. Other keys, and the key-up event, return false.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					Intent resultIntent = new Intent();
            	    setResult(RESULT_OK, resultIntent);
					finish();   
		    		return true;
	        }
	    }
	    return false;
	}
	
    /**
     * Recurses through categories at any depth and hands each leaf item's key to
     * updatePrefSummary.
     */
    private void initSummary(SharedPreferences sharedPreferences, Preference p){
        if(p instanceof PreferenceCategory){
            PreferenceCategory pCat = (PreferenceCategory)p;
            for(int i = 0; i < pCat.getPreferenceCount(); i++){
            	initSummary(sp_preferences, pCat.getPreference(i));
            }
        }else{
            updatePrefSummary(sp_preferences, p.getKey());
        }

    }
    
    /**
     * Only list and text items get a summary: a list shows the label of its selected entry and a
     * text item shows its text. Checkboxes and other items are left unchanged.
     */
    private void updatePrefSummary(SharedPreferences sharedPreferences, String key){
        Preference p = findPreference(key);

        if(p instanceof ListPreference){
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
        }

        if(p instanceof EditTextPreference){
            EditTextPreference editTextPref = (EditTextPreference) p;
        	p.setSummary(editTextPref.getText());
        }
    }
    
	
	/**
	 * Copies stored values into the items. When a list key is absent, that list's first entry
	 * value is used as the default, and the two notification checkboxes default to unchecked. The
	 * autostart checkbox isn't set here.
	 */
	private void getPreferences() {
		pref_d_lp_language_list.setValue(  sp_preferences.getString(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, pref_d_lp_language_list.getEntryValues()[0].toString()));
 		pref_g_lp_action_when_you_turn_on_the_screen.setValue( sp_preferences.getString(VonConfigurations.CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON, pref_g_lp_action_when_you_turn_on_the_screen.getEntryValues()[0].toString()));
 		pref_g_lp_delay_disable_when_screen_turns_off.setValue( sp_preferences.getString(VonConfigurations.CONST_WIFI_OFF_DELAY, pref_g_lp_delay_disable_when_screen_turns_off.getEntryValues()[0].toString()));
	    pref_g_lp_suspension_disable_when_active_download.setValue( sp_preferences.getString(VonConfigurations.CONST_WIFI_OFF_SUSPENSION, pref_g_lp_suspension_disable_when_active_download.getEntryValues()[0].toString()));
		pref_n_cbp_active.setChecked(     						  sp_preferences.getBoolean(VonConfigurations.CONST_NOTIFICATION_ACTIVE, false));
		pref_n_cbp_vibration_active.setChecked(     			  sp_preferences.getBoolean(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE, false));
	}
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	try {
    		// Keys not shown on this screen give a null preference and are ignored.
    		Preference preference = findPreference(key);
	        if (preference != null) {
	        	// A language change skips the summary update and the broadcast, since the screen
	        	// finishes and is relaunched.
	        	if (key.equals(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE)) {
	        		IsRestartParrentIntent = true;
					restartActivity();  
	        	}
	        	else {
	        		updatePrefSummary(sharedPreferences, key);
	        		// Mode 1 goes out only for the notification on/off switch, and mode 4 for
	        		// vibration and the three wifi delay, suspension and screen-on lists. Other
	        		// keys on this screen, such as autostart, only refresh the summary.
	        		if (key.equals(VonConfigurations.CONST_NOTIFICATION_ACTIVE))      sendBroadcastService(1);
	        		if (key.equals(VonConfigurations.CONST_NOTIFICATION_VIBRATION_ACTIVE) ||
	        			key.equals(VonConfigurations.CONST_WIFI_OFF_DELAY) || 
	        			key.equals(VonConfigurations.CONST_WIFI_OFF_SUSPENSION) || 
	        			key.equals(VonConfigurations.CONST_WIFI_ACTION_WHEN_SCREEN_TURN_ON))  sendBroadcastService(4);
	        	}
	        }
	    }
		catch(Exception e) {
		}
    }
    
    /**
     * Puts the source and mode into the broadcast intent and sends it. The same intent object is
     * reused until onPause, so each call overwrites the extras of the one before.
     */
    private void sendBroadcastService(int i_mode) {
    	try {
    		if (intent_broadcast_from_activity_to_service != null) {
				// 16 identifies this screen as the sender
				intent_broadcast_from_activity_to_service.putExtra("i_source", 16);
				intent_broadcast_from_activity_to_service.putExtra("i_mode",   i_mode);
				sendBroadcast(intent_broadcast_from_activity_to_service);
    		}
		}
		catch(Exception e) {
        }
    }
}
