package eu.valriza.tools.wifiautopro;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it shows no ads. It only keeps the state that
 * ActivityInheritedBasic asks for (configured, banner layout, last load time).
 */
public class AdMobHandling {

    private boolean b_configured = false;
    private boolean b_active = false;
    private long l_last_loaded = 0;
    private LinearLayout ll_banner = null;

    public AdMobHandling(boolean b_banner, boolean b_interstitial, boolean b_testing) {
    }

    public Boolean isServiceAdMob() {
        return false;
    }

    public void configureAdMobAll(Activity a_activity, ActivityInheritedBasic.EventType et_event_type, LinearLayout ll_admob) {
        ll_banner = ll_admob;
        b_configured = true;
    }

    public boolean isConfigureAdMobAll() {
        return b_configured;
    }

    public LinearLayout getLinearLayoutAdMobBanner() {
        return ll_banner;
    }

    public void serviceAdMobScreenInterstitial(boolean b_show) {
    }

    public void reloadAdMobBanner() {
        b_active = true;
        l_last_loaded = AppMethodsDate.getTimeInMillis();
    }

    public boolean isActiveAdMob() {
        return b_active;
    }

    public long getLastLoadedAdMob() {
        return l_last_loaded;
    }

    public void resumeAdMobAll() {
    }

    public void pauseAdMobAll() {
    }

    public void destroyAdMobAll() {
        b_active = false;
    }
}
