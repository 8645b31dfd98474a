package eu.valriza.tools.wifiautopro;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import eu.valriza.tools.wifiauto.other.Crypto;

import java.util.Calendar;

public class LicenceService {
	
	private Context c_cls_context2;
	private Activity a_cls_activity;
	private Handler h_mainHandler;
	private VonConfigurations cls_cc_configuration;
	
	private boolean LicenceTestMode = false;
	private boolean ApplicationVersionPro = true;
	
	private LicenseChecker mChecker = null;
	public String Device_Android_Id = "";
	public int ModeCheckLic = 0;
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5,
			6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20 }; //SALT
	
	public LicenceService(Context c_context, Activity a_activity, VonConfigurations cc, Handler main_Handler, boolean b_ApplicationVersionPro, boolean b_LicenceTestMode) {
		c_cls_context2 = c_context;
		a_cls_activity = a_activity;
		h_mainHandler = main_Handler;
		cls_cc_configuration = cc;
		ApplicationVersionPro = b_ApplicationVersionPro;
		LicenceTestMode = b_LicenceTestMode;
	}
	
	public void LicenceServiceDestroy() {
		if (mChecker != null) {
			mChecker.onDestroy();
		}
	}
	
	private void SendMessageToHandler(int i_mode, int i_arg1) {
		Message msg = h_mainHandler.obtainMessage();
		msg.what = i_mode;
		msg.arg1 = i_arg1;
		msg.arg2 = 0;
		h_mainHandler.sendMessage(msg);
	}
	
	public boolean LicenceServiceDone (String s_key) {
		
		boolean b_return = false;
		boolean b_test_mode_and_test_device_ok = false;
		
		Device_Android_Id = AppMethods.GetDeviceAndroidId(c_cls_context2); //zisti id zariadenia
		
		ModeCheckLic = IsAppLicence(); //zisti licenciu a jej platnost
		
		if (LicenceTestMode == true) { //je testovaci rezim - kontroluj device id
			b_test_mode_and_test_device_ok = AppMethods.IsDeviceOwner(Device_Android_Id); //a je to OWNER
			if (b_test_mode_and_test_device_ok == false) { //OWNER nie
				return b_return; //ukonci cely proces a returnuj false
			}
		}
		
		if (ApplicationVersionPro == true) { //spustena pro verzia - je potrebne checkovat lic
			
			//************ ZISTI ci mas pristup na internet - ak nie je znamy stav z ulozenych hodnot lic je want problem ************//
			if (ModeCheckLic < 0) {
				
				boolean b_check_conn = AppMethods.CheckConn(c_cls_context2); //zisti ci dany device je zapojeny do site
				
				mLicenseCheckerCallback = new MyLicenseCheckerCallback(); //service pre checkovanie licencii				
				mChecker = new LicenseChecker(c_cls_context2, new ServerManagedPolicy(c_cls_context2,
					    new AESObfuscator(SALT, c_cls_context2.getPackageName(), Device_Android_Id)), s_key); //pre dany device a kluc
				
				boolean b_do_check_licence = false;
				if (b_check_conn == true && ModeCheckLic == -2 || ModeCheckLic == -1) {
					b_do_check_licence = true;
				}
				
				//jedine ak je test mode a zariadenie ktore je prihlasene do googlu na androide je OWNER tak dom sa da bez kontroly
				if (LicenceTestMode == true && b_test_mode_and_test_device_ok == true) {
					SaveAllowLicence();
					b_do_check_licence = false;
				}
				
				if (b_do_check_licence == true) {
					SaveDontAllowLicence();
					doCheck(ModeCheckLic);
				}
				else {
					SendMessageToHandler(500, 2);
				}
				
				//****************************************************************************************************************//
			}
			
			if (ModeCheckLic == 1) { //platna licencia
				SendMessageToHandler(500, 2);
			}
		
		}
		else { //NIE je spustena pro verzia - stale moze ale je len pre OWNER, lebo je to stale este ruski ruletko
			if (LicenceTestMode == false) { //NIE je test mode - co da sa povolit, ok nech to tak je
				SaveAllowLicence();
				SendMessageToHandler(500, 2);
			}
			else { //je testovaci rezim aj s online verziou takze iba vypys ze to je test mode
				SendMessageToHandler(500, 0);
			}
		}
		
		b_return = true;
		
		return b_return;
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		
		public void allow(int reason) {
			
			if (!a_cls_activity.isFinishing()) {
				
				SendMessageToHandler(500, 2);
				
				SaveAllowLicence();
			}
		}
		
		public void dontAllow(int reason) {
			
			if (!a_cls_activity.isFinishing()) { //Should not allow user access:
				
				if (ModeCheckLic == -1) {
					if (reason == 291){ //ak to je Retry a nemas app este nikdy povolenu tak ukazuj error
						SendMessageToHandler(500, 1);
					}
					else { //nie je retry takze panda
						SendMessageToHandler(500, 0);
					}
				}
				
				if (ModeCheckLic == -2) {
					if (reason != 291) { //ak to nie je retry tak je to fateplna panda a zrus povolenie
						SendMessageToHandler(500, 0);
					}
				}
			}
		}
		
		public void applicationError(int errorCode) {
			
			SendMessageToHandler(500, 0);
		}
	}
	
	public void doCheck(int i_mode) {
		
		boolean b_connection = false;
		
		try {
			
			ConnectivityManager cm = (ConnectivityManager) c_cls_context2.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				b_connection = false;
			}
			else {
				NetworkInfo i = cm.getActiveNetworkInfo();
				if (i == null) {
					b_connection = false;
				}
				else {
					if ((i.isConnected() == true) || (i.isAvailable() == true)) {
						b_connection = true;
						mChecker.checkAccess(mLicenseCheckerCallback);
					}
					else {
						b_connection = false;
					}
				}
			}
		}
		catch (Exception e) {
			b_connection = false;
		}
		
		if (!b_connection && i_mode == -1) {
			SendMessageToHandler(500, 1);
		}
	}
	
	private int IsAppLicence() {
		
		int i_return = -1;
		
		AppLicenceDataRecord.LicenceDataRecord ldr = null;
		
		try{
			AppLicenceDataRecord cldr = new AppLicenceDataRecord(cls_cc_configuration); //load licence from database
			ldr = cldr.GetDataLicence();
		}
		catch (Exception e) {
			ldr = null;
		}
		
		if (ldr != null) {
			
			if (!ldr.ldr_s_CONST_DL.equals("") && !ldr.ldr_s_CONST_DV.equals("") && !ldr.ldr_s_CONST_DD.equals("")) { //ak udaje nie su prazdne
				
				if (ldr.ldr_s_CONST_DL.equals(Device_Android_Id)) { //ak je to to co devica id tak je licencia pre dannu app
					
					if ( ldr.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN > 1 ) { //ak je rozdiel v minutach tak je problem a treba povolit kontrolu
						i_return  = -2; //ano kontroluj lebo je problem
					}
					else {
						i_return = 1; //nie je problem, licencia je platna
					}
				}
			}
		}
		
		return i_return;
	}
	
	private void SaveAllowLicence() {
		
		String s_dl = "";
		try {
			s_dl = Crypto.encrypt_v2(Crypto.getKey(), Device_Android_Id); //encrypt device id (for save in db)
		}
		catch (Exception e) {
			s_dl = "";
		}
		
		try {
			if (s_dl.equals("") == false) { //ulozenie zasifrovaneho device id do db
				cls_cc_configuration.setStringConfigurationsByName(VonConfigurations.CONST_DL, s_dl);
			}
			
			String s_dv = AppMethods.GetAppInfo(a_cls_activity, 3); //appVersion
			if (s_dv.equals("") == false) {
				s_dv = Crypto.encrypt_v2(Crypto.getKey(), s_dv); //encrypt appVersion (for save in db)
				cls_cc_configuration.setStringConfigurationsByName(VonConfigurations.CONST_DV, s_dv);
			}
		}
		catch (Exception e) {
			return;
		}
		
		String s_dd = "";
		try {
			Calendar cal = Calendar.getInstance();
			long l_ms = cal.getTimeInMillis();
			long l_min = l_ms / 60000;
			String s_min = AppMethods.LongToStr(l_min);
			s_dd = Crypto.encrypt_v2(Crypto.getKey(), s_min);
		}
		catch (Exception e) {
			s_dd = "";
		}
		
		try {
			if (s_dd.equals("") == false) { //ulozenie zasifrovaneho datumu+cas v minutach
				cls_cc_configuration.setStringConfigurationsByName(VonConfigurations.CONST_DD, s_dd);
			}
		}
		catch (Exception e) {}
	}
	
	private void SaveDontAllowLicence() {
		//reset data v databaze
		try {
			cls_cc_configuration.setStringConfigurationsByName(VonConfigurations.CONST_DL, ""); //delete device id value from db
			cls_cc_configuration.setStringConfigurationsByName(VonConfigurations.CONST_DV, ""); //delete appVersion value from db
		}
		catch (Exception e) {}
	}
	
}
