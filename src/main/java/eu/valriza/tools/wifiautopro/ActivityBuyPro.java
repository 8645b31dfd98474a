/*
 * Shows a window sized to 80% of the screen in which every purchase prompt is hidden, leaving only
 * a close button. onCreate and onResume both run the same steps in order: apply the language, set
 * the layout, wire the controls, resize, and log under event code 64. As a result the whole screen
 * is rebuilt each time it comes back to the foreground.
 */
package eu.valriza.tools.wifiautopro;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityBuyPro extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            AppMethods.LanguageService(this, "ActivityBuyPro onCreate");
            setContentView(R.layout.activity_buy_pro);
            ConfigureInfoDialog();
            changeOrientationService();
            AppMethods.SaveLogOnEvent(64, "onCreate");
           }
           catch (Exception e) { /* null */ }

    } // onCreate

    @Override
    protected void onResume() {

        super.onResume();

        try {
            AppMethods.LanguageService(this, "ActivityBuyPro onResume");
            // Setting the layout again replaces every view, so ConfigureInfoDialog must run after
            // it to find the new views and reattach the close listener. LanguageService is called
            // before the layout is inflated in both callbacks.
            setContentView(R.layout.activity_buy_pro);
            ConfigureInfoDialog();
            changeOrientationService();
            AppMethods.SaveLogOnEvent(64, "onResume");
           }
        catch (Exception e) { /* null */ }

    }


    /**
     * Portrait and landscape scale the same way, for example 1080×1920 becomes 864×1536. Any other
     * orientation value keeps the full pixel size. The cast truncates any fraction.
     */
    private void changeOrientationService(){
        try {
            // Scale window to screen size
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                screenWidth = (int) (metrics.widthPixels * 0.8);
                screenHeight = (int) (metrics.heightPixels * 0.8);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                screenWidth = (int) (metrics.widthPixels * 0.8);
                screenHeight = (int) (metrics.heightPixels * 0.8);
            }
            getWindow().setLayout(screenWidth, screenHeight);
        } catch (Exception e) { /* null */ }
    } // changeOrientationService


    /**
     * This method has no try of its own. A missing view throws into the caller's try, which then
     * skips the resize and the log call.
     */
    private void ConfigureInfoDialog() {

        TextView acbp_tv_buy_tittle, acbp_tv_buy_link;
        ImageButton bp_ib_logo, bp_ib_google_play_logo;

        acbp_tv_buy_tittle = (TextView)findViewById(R.id.bp_tv_buy_tittle);
        acbp_tv_buy_link = (TextView)findViewById(R.id.bp_tv_buy_link);
        bp_ib_logo = (ImageButton)findViewById(R.id.bp_ib_logo);
        bp_ib_google_play_logo = (ImageButton)findViewById(R.id.bp_ib_google_play_logo);

        acbp_tv_buy_tittle.setVisibility(View.GONE);
        acbp_tv_buy_link.setVisibility(View.GONE);
        bp_ib_logo.setVisibility(View.GONE);
        bp_ib_google_play_logo.setVisibility(View.GONE);

        Button acbp_btn_close = (Button)findViewById(R.id.bp_btn_close);
        // Closing only finishes this activity.
        acbp_btn_close.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                } // onClick
        });

    } // ConfigureInfoDialog

} // ActivityBuyPro
