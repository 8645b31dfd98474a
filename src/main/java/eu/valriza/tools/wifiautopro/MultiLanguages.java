/*
 * Gets the app's and the system's language codes and switches the app's resource locale.
 * getLanguageStarted limits a code to the nine supported ones and falls back to English.
 */
package eu.valriza.tools.wifiautopro;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

//ziska jazyk telefonu, jazyk aplikacie a ak sa nepodari ziskat jazyk tak default je anglictina

public class MultiLanguages {
	
	private Context priv_c_con;
	
	//************************ PUBLIC FUNCIE ************************//
	
	public MultiLanguages(Context c_con) {
		this.priv_c_con = c_con;
	}
	
	/**
	 * An empty code leaves the configuration untouched. Any exception is swallowed, so a failed
	 * switch leaves the current locale in place.
	 */
	public void changeLanguage(String s_language) {
			
		try {
			Resources res = priv_c_con.getResources();
			if (s_language.equals("") == false) {
				Configuration c_config = null;
				Locale l_myLocale = new Locale(s_language);
				c_config = new Configuration();
				c_config.locale = l_myLocale;
				priv_c_con.getResources().updateConfiguration(c_config, res.getDisplayMetrics());
			}
		}
		catch (Exception e) {}
	}
	
	public String getAppLanguage() {
		
		String s_language = "";
		
		try {
			Resources res = priv_c_con.getResources();
			s_language = res.getConfiguration().locale.getLanguage().toString();
		}
		catch (Exception e) {}
		
		return s_language;
	}
	
	public String getSystemLanguage() {
		
		String s_language = "";
		
		try {
			s_language = Locale.getDefault().getLanguage().toString();
		}
		catch (Exception e) {}
		
		return s_language;
	}
	
	public String getLanguageStarted(String s_local, String s_service) {
		
		String s_language = "";
		
		try {
			
			// Only these exact lowercase codes pass through; anything else, e.g. "sk", becomes
			// "en". A null s_local throws inside the try, so the method returns "".
			if (s_local.equals("en") || s_local.equals("de") || s_local.equals("es") || s_local.equals("fr") || s_local.equals("it") ||
					s_local.equals("pl") || s_local.equals("pt") || s_local.equals("ru") || s_local.equals("uk")) {
				s_language = s_local;
			}
			else {
				s_language = "en";
			}
		}
		catch (Exception e) {}
		
		return s_language;
	}

}
