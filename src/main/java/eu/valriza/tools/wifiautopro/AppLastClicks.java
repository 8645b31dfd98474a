/*
 * Keeps a short rolling history of switch events in one stored string per event type, with entries
 * written as "time,type,source,operation;". The constructor picks the preference key and item
 * limit from the type. saveLastClick reloads the stored list through getLastClickList, appends a
 * timestamped record and rewrites the string trimmed to the limit. getLastClickListString reloads
 * the list the same way and renders each record as a numbered, time-stamped line. Both rely on
 * lc_list_last_clicks, which each read clears and refills, so it mirrors the stored string as of
 * the latest call.
 */
package eu.valriza.tools.wifiautopro;

import android.content.Context;

import java.util.ArrayList;

public class AppLastClicks {
	
	public enum eTypeEvents { A_TE_WIFI_SYSTEM(1), B_TE_MOBILE_SYSTEM(2), C_TE_SERVICE_USER(3), D_TE_WIFI_USER(4), E_TE_MOBILE_USER(5);
		private int _value;
		eTypeEvents(int Value) { this._value = Value; }
		public int getValue() { return _value; }
		/**
		 * Searches the values in order and returns null, not a default, when no constant has the
		 * given code.
		 */
		public static eTypeEvents fromInt(int i) {
	        for ( eTypeEvents b : eTypeEvents.values() ) {
	            if ( b.getValue() == i ) { return b; }
	        }
	        return null;
	    }
	};

	public enum eTypeOperation { A_TO_UNKNOW(0), B_TO_SWITCH_ON(1), C_TO_SWITCH_OFF(2);
		private int _value;
		eTypeOperation(int Value) { this._value = Value; }
		public int getValue() { return _value; }
		public static eTypeOperation fromInt(int i) {
	        for ( eTypeOperation b : eTypeOperation.values() ) {
	            if ( b.getValue() == i ) { return b; }
	        }
	        return null;
	    }
	};	

	
	public enum eSourceEvents { A_SE_EMPTY(1), B_SE_APP(2), C_SE_RECEIVER(3), D_SE_WIDGET(4), E_SE_ALARM(5);
		private int _value;
		eSourceEvents(int Value) { this._value = Value; }
		public int getValue() { return _value; }
		public static eSourceEvents fromInt(int i) {
	        for ( eSourceEvents b : eSourceEvents.values() ) {
	            if ( b.getValue() == i ) { return b; }
	        }
	        return null;
	    }
	};	
	
	/**
	 * One history entry built from the numeric codes as stored; each code goes through its enum's
	 * fromInt, so an unmatched code leaves that field null.
	 */
	public class LastClickRecord {
		long lcr_l_DATETIME;
		eTypeEvents lcr_te_TYPE;
		eSourceEvents lcr_se_SOURCE;
		eTypeOperation lcr_to_OPERATION;
		public LastClickRecord(long l_DATETIME, int i_TYPE, int i_SOURCE, int i_OPERATION) {
			lcr_l_DATETIME = l_DATETIME;
			lcr_te_TYPE = eTypeEvents.fromInt(i_TYPE);
			lcr_se_SOURCE = eSourceEvents.fromInt(i_SOURCE);
			lcr_to_OPERATION = eTypeOperation.fromInt(i_OPERATION);
		}
	};
	
	private static final String CHAR_LIST_SEARATOR = ";";
	private static final String CHAR_ITEM_SEARATOR = ",";

	private Context alc_c_context;
	private eTypeEvents alc_te_type=eTypeEvents.A_TE_WIFI_SYSTEM;
	private String alc_s_name="";
	private int alc_i_max_item_count=0;
	private ArrayList<LastClickRecord> lc_list_last_clicks = new ArrayList<LastClickRecord>();

	public AppLastClicks(Context c_context, eTypeEvents te_type) {
		alc_c_context = c_context;
		alc_te_type=te_type;
		getConfData();
	}

	/**
	 * The system and user wifi types share one key, as do the two mobile types, so each pair
	 * writes into the same history; the service history keeps 20 entries and the others keep 10.
	 */
	private void getConfData() {
		switch (alc_te_type) {
		case A_TE_WIFI_SYSTEM:
			alc_s_name=VonConfigurations.CONST_NON_PREF_LAST_WIFI_SWITCH;
			alc_i_max_item_count=10;
			break;
		case B_TE_MOBILE_SYSTEM:
			alc_s_name=VonConfigurations.CONST_NON_PREF_LAST_MOBILE_SWITCH;
			alc_i_max_item_count=10;
			break;
		case C_TE_SERVICE_USER:
			alc_s_name=VonConfigurations.CONST_NON_PREF_LAST_SERVICE_SWITCH;
			alc_i_max_item_count=20;
			break;
		case D_TE_WIFI_USER:
			alc_s_name=VonConfigurations.CONST_NON_PREF_LAST_WIFI_SWITCH;
			alc_i_max_item_count=10;
			break;
		case E_TE_MOBILE_USER:
			alc_s_name=VonConfigurations.CONST_NON_PREF_LAST_MOBILE_SWITCH;
			alc_i_max_item_count=10;
			break;
		}
	}

	/**
	 * Rebuilds the shared list from the stored string on each call; an empty stored value gives an
	 * empty list.
	 */
	private ArrayList<LastClickRecord> getLastClickList() {
		lc_list_last_clicks.clear();
		try {
			VonConfigurations c_configuration = new VonConfigurations(alc_c_context);
			String s_get_param = c_configuration.getStringConfigurationsByName(alc_s_name, "");
			if (s_get_param.equals("")) {
				return lc_list_last_clicks;
			}
			// split drops trailing empty strings, so the final ';' written by saveLastClick adds
			// no empty entry.
			String[] s_list_clicks = s_get_param.split(CHAR_LIST_SEARATOR);
			if (s_list_clicks.length>0) {
				for (int i=0; i<s_list_clicks.length; i++) {
					// The limit of 4 keeps any extra commas inside the operation field; an entry
					// with fewer than four fields throws, the outer catch ends parsing, and the
					// entries read so far are returned.
					String[] s_list_item = s_list_clicks[i].split(CHAR_ITEM_SEARATOR,4);
					LastClickRecord lcr = new LastClickRecord(AppMethods.StrToLong(s_list_item[0]),AppMethods.StrToInt(s_list_item[1]),AppMethods.StrToInt(s_list_item[2]),AppMethods.StrToInt(s_list_item[3]));
					lc_list_last_clicks.add(lcr);
				}
			}
		} catch (Exception e) { }
		return lc_list_last_clicks;
	}

	public void saveLastClick(eSourceEvents se_source, eTypeOperation to_operation) {
		try {
			//get last data  
			getLastClickList();

			long l_last_time_event = AppMethodsDate.getTimeInMillis();
			int i_started=0;
			// Makes the rewritten list hold exactly alc_i_max_item_count items after the new one
			// is added: with 10 stored and a limit of 10, i_started is 1, the list grows to 11,
			// and indices 1 to 10 are written, dropping the oldest.
			if (lc_list_last_clicks.size()>=alc_i_max_item_count) {
				i_started=lc_list_last_clicks.size()-alc_i_max_item_count +1;
			}
			//add las data
			LastClickRecord lcr_current = new LastClickRecord(l_last_time_event,alc_te_type.getValue(),se_source.getValue(), to_operation.getValue());
			lc_list_last_clicks.add(lcr_current);
			//create new string
			String s_all_item="";
			for (int i=i_started; i<lc_list_last_clicks.size(); i++) {
				LastClickRecord lcr = lc_list_last_clicks.get(i);	
				s_all_item+=AppMethods.LongToStr(lcr.lcr_l_DATETIME)+CHAR_ITEM_SEARATOR +
						AppMethods.IntToStr(lcr.lcr_te_TYPE.getValue())+CHAR_ITEM_SEARATOR +
						AppMethods.IntToStr(lcr.lcr_se_SOURCE.getValue())+CHAR_ITEM_SEARATOR +
						AppMethods.IntToStr(lcr.lcr_to_OPERATION.getValue())+CHAR_LIST_SEARATOR;
			}
			//change existing string
			VonConfigurations c_configuration= new VonConfigurations(alc_c_context);
			// An exception anywhere before this point leaves the stored history unchanged, because
			// the catch below swallows it.
			c_configuration.setStringConfigurationsByName(alc_s_name, s_all_item);
		} catch (Exception e) { }
	}


	/**
	 * Maps a mode code to an event source: 1 and 2 both give B_SE_APP, 3 gives the widget, 4 the
	 * receiver, and 5 the alarm; any other value yields A_SE_EMPTY.
	 */
	public eSourceEvents getSourceEvents (int i_von_mode) {
		eSourceEvents se_return=eSourceEvents.A_SE_EMPTY;
		switch (i_von_mode){
		case 1: se_return=eSourceEvents.B_SE_APP;break;
		case 2: se_return=eSourceEvents.B_SE_APP;break;
		case 3: se_return=eSourceEvents.D_SE_WIDGET;break;
		case 4: se_return=eSourceEvents.C_SE_RECEIVER;break;
		case 5: se_return=eSourceEvents.E_SE_ALARM;break;
		}
		return se_return;
	}

	/**
	 * Builds "source [operation]" from localized strings; system types word the operation as
	 * active or inactive, user and service types as start or stop, and an empty source leaves just
	 * "[operation]".
	 */
	private String getDesc(LastClickRecord lcr_read) {
		String s_source = "";
		String s_operation = "";
		switch (lcr_read.lcr_se_SOURCE) {
		case A_SE_EMPTY: s_source="";break;
		case B_SE_APP: s_source=alc_c_context.getResources().getString(R.string.d_application);break;
		case C_SE_RECEIVER: s_source=alc_c_context.getResources().getString(R.string.d_automatically);break;
		case D_SE_WIDGET: s_source=alc_c_context.getResources().getString(R.string.d_widget);break;
		case E_SE_ALARM: s_source=alc_c_context.getResources().getString(R.string.d_alarm);break;
		}
		switch (lcr_read.lcr_te_TYPE) {
		case A_TE_WIFI_SYSTEM:
		case B_TE_MOBILE_SYSTEM:
			switch (lcr_read.lcr_to_OPERATION) {
			case A_TO_UNKNOW: s_operation="";break;
			case B_TO_SWITCH_ON: s_operation=alc_c_context.getResources().getString(R.string.d_active);break;
			case C_TO_SWITCH_OFF: s_operation=alc_c_context.getResources().getString(R.string.d_inactive);break;
			}
			break;
		case C_TE_SERVICE_USER:
		case D_TE_WIFI_USER:
		case E_TE_MOBILE_USER:
			switch (lcr_read.lcr_to_OPERATION) {
			case A_TO_UNKNOW: s_operation="";break;
			case B_TO_SWITCH_ON: s_operation=alc_c_context.getResources().getString(R.string.d_start);break;
			case C_TO_SWITCH_OFF: s_operation=alc_c_context.getResources().getString(R.string.d_stop);break;
			}
			break;
		}
		String s_return;
		if (s_source.equals("")) {
			s_return="["+s_operation+"]";
		} else {
			s_return=s_source+" ["+s_operation+"]";
		}
		return s_return;
	}

	public String getLastClickListString() {
		String s_return="";
		try {
			//get last data  
			getLastClickList();
			for (int i=0; i<lc_list_last_clicks.size(); i++) {
				LastClickRecord lcr = lc_list_last_clicks.get(i);
				String s_pos = AppMethods.IntToStr(i+1);
				// Left-pads the position to three digits: 1 becomes "001" and 12 becomes "012";
				// positions of 1000 and up stay unpadded.
				while (s_pos.length()<=2) {
					s_pos="0"+s_pos;
				}
				String s_status = getDesc(lcr);
				// Shows only the time of day with milliseconds, not the date; each line ends with
				// the platform line separator.
				s_return +=s_pos+"\t"+AppMethodsDate.LongToString(lcr.lcr_l_DATETIME, "HH:mm:ss.SSS")+"\t"+s_status+System.getProperty("line.separator");;
			}
		} catch (Exception e) { }
		// A failure partway through, such as a null field in a record, returns the lines built up
		// to that point.
		return s_return;
	}	
	
}
