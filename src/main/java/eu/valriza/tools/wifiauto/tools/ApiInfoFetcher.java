package eu.valriza.tools.wifiauto.tools;

import android.os.Build;

import eu.valriza.tools.wifiauto.other.Crypto;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiautopro.VonConfigurations;

/**
 * Reads the date of the stored licence record (written by LicenceService when a check allows).
 */
public class ApiInfoFetcher {

    private final PrefsStore prefs;

    public ApiInfoFetcher(PrefsStore prefs) {
        this.prefs = prefs;
    }

    public static class ApiInfo {
        public long timeMinutes;
        public int apiLevel;
    }

    /**
     * null unless a licence record is stored; its minutes since the epoch, checked on this API level.
     */
    public ApiInfo read() throws Exception {
        String stored = prefs.getString(VonConfigurations.CONST_DD, "");
        if (stored.equals("")) {
            return null;
        }
        ApiInfo info = new ApiInfo();
        info.timeMinutes = Long.parseLong(Crypto.decrypt_v2(Crypto.getKey(), stored));
        info.apiLevel = Build.VERSION.SDK_INT;
        return info;
    }
}
