/*
 * Lets screens make their ad calls with no ads behind them: every query reports false, zero or
 * null, and the configure, show, reload, pause, resume and destroy calls do nothing.
 */
package eu.valriza.tools.wifiautopro;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it shows no ads, and answers that none is configured or loaded.
 */
public class AdMobHandling {

    /**
     * All three flags are ignored, so any combination builds the same object.
     */
    public AdMobHandling(boolean b_banner, boolean b_interstitial, boolean b_testing) {
    }

    public Boolean isServiceAdMob() {
        return false;
    }

    public void configureAdMobAll(Activity a_activity, ActivityInheritedBasic.EventType et_event_type, LinearLayout ll_admob) {
    }

    public boolean isConfigureAdMobAll() {
        return false;
    }

    public LinearLayout getLinearLayoutAdMobBanner() {
        return null;
    }

    public void serviceAdMobScreenInterstitial(boolean b_show) {
    }

    public void reloadAdMobBanner() {
    }

    public boolean isActiveAdMob() {
        return false;
    }

    public long getLastLoadedAdMob() {
        return 0;
    }

    public void resumeAdMobAll() {
    }

    public void pauseAdMobAll() {
    }

    public void destroyAdMobAll() {
    }
}
