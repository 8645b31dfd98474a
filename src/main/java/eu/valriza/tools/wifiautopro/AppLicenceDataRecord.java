/*
 * Reads three encrypted licence values through the VonConfigurations given to the constructor and
 * decrypts the non-empty ones. It bundles them with minute counts into a LicenceDataRecord, which
 * GetDataLicence builds anew on each call.
 */
package eu.valriza.tools.wifiautopro;

import eu.valriza.tools.wifiauto.other.Crypto;

import java.util.Calendar;

public class AppLicenceDataRecord {

	private VonConfigurations cldr_cc_configuration=null;
	
	public AppLicenceDataRecord(VonConfigurations cc) {
		cldr_cc_configuration=cc;
	}
	
	public class LicenceDataRecord {
		String ldr_s_CONST_DL="";
		String ldr_s_CONST_DD="";
		String ldr_s_CONST_DV="";
		long ldr_l_CONST_DD_IN_MIN=0; 
		long ldr_l_NOW_IN_MIN=0;
		long ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN=0;
		public LicenceDataRecord(String s_CONST_DL, String s_CONST_DD, String s_CONST_DV, long l_CONST_DD_IN_MIN, long l_NOW_IN_MIN, long i_DIFF_BETWEEN_DD_AND_NOW_IN_MIN) {
			ldr_s_CONST_DL=s_CONST_DL;
			ldr_s_CONST_DD=s_CONST_DD;
			ldr_s_CONST_DV=s_CONST_DV;
			ldr_l_CONST_DD_IN_MIN=l_CONST_DD_IN_MIN; 
			ldr_l_NOW_IN_MIN=l_NOW_IN_MIN;
			ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN=i_DIFF_BETWEEN_DD_AND_NOW_IN_MIN;
		}
	}

	/**
	 * Returns null when the DD value is empty or when reading or decrypting throws; otherwise the
	 * difference is now minus DD in minutes, so a DD of 1000 and a current time of 1500 give 500.
	 */
	public LicenceDataRecord GetDataLicence() {
		LicenceDataRecord ldr = null;
		try {
			String s_CONST_DL = cldr_cc_configuration.getStringConfigurationsByName(VonConfigurations.CONST_DL, "");
			if (!s_CONST_DL.equals("")) {
				s_CONST_DL = Crypto.decrypt_v2(Crypto.getKey(), s_CONST_DL);
			}
			String s_CONST_DV = cldr_cc_configuration.getStringConfigurationsByName(VonConfigurations.CONST_DV, "");
			if (!s_CONST_DV.equals("")) {
				s_CONST_DV = Crypto.decrypt_v2(Crypto.getKey(), s_CONST_DV);
			}
			String s_CONST_DD = cldr_cc_configuration.getStringConfigurationsByName(VonConfigurations.CONST_DD, "");
			if (!s_CONST_DD.equals("")) {

				s_CONST_DD = Crypto.decrypt_v2(Crypto.getKey(), s_CONST_DD);

				long l_CONST_DD_IN_MIN=0;
				long l_NOW_IN_MIN=0;
				long l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN=0;
				// If DD is not a number, parseLong throws before the clock is read, so all three
				// minute values stay 0 but the record is still built.
				try {
					Calendar cal = Calendar.getInstance();
					l_CONST_DD_IN_MIN=Long.parseLong(s_CONST_DD);
					// Milliseconds since the epoch, divided down to whole minutes.
					l_NOW_IN_MIN = (long) (cal.getTimeInMillis()/1000/60);
					l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN=l_NOW_IN_MIN-l_CONST_DD_IN_MIN;
				} catch (Exception e) { }
				ldr = new LicenceDataRecord(s_CONST_DL, s_CONST_DD, s_CONST_DV, l_CONST_DD_IN_MIN, l_NOW_IN_MIN, l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN);
			}
		} catch (Exception e ) { }
		return ldr;
	}
	
}
