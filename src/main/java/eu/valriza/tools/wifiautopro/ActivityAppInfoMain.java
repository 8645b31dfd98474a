/*
 * Hosts three info pages (home, information, help) in one frame container and switches between
 * them from a row of tappable frames. Other frames open the store listing, start the rating flow,
 * or close the screen. The first page comes from the "i_start_fragment" intent extra and defaults
 * to home. The current page index lives in i_fragment_index; it is saved and restored across
 * recreation and shown again on every resume. All lifecycle callbacks except save and restore log
 * their own name under event code 32.
 */
package eu.valriza.tools.wifiautopro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class ActivityAppInfoMain extends Activity {

    /**
     * A value of -1 means no page has been chosen yet, and onResume redisplays nothing in that
     * case. displayView overwrites it with whatever position it is given, including positions that
     * have no page.
     */
    private int i_fragment_index=-1;

    private ImageButton apim_ib_home;
    private FrameLayout apim_fl_app, apim_fl_rate, apim_fl_buy_full_version, apim_fl_home, apim_fl_information, apim_fl_help, apim_fl_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_app_info_main);
            this.apim_fl_app = (FrameLayout) findViewById(R.id.apim_fl_app);
            this.apim_fl_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMethods.openWWWLink(ActivityAppInfoMain.this, (getResources().getString(R.string.tf_www_play_google_com) + AppMethods.getPackageNameService(ActivityAppInfoMain.this,false)));
                }
            });
            this.apim_fl_rate = (FrameLayout) findViewById(R.id.apim_fl_rate);
            this.apim_fl_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMethods.openRateLink(ActivityAppInfoMain.this, AppMethods.getPackageNameService(ActivityAppInfoMain.this,false));
                }
            });
            this.apim_fl_buy_full_version = (FrameLayout) findViewById(R.id.apim_fl_buy_full_version);
            // The full-version purchase entry is always hidden on this screen.
            this.apim_fl_buy_full_version.setVisibility(View.GONE);
            this.apim_fl_home = (FrameLayout) findViewById(R.id.apim_fl_home);
            this.apim_ib_home = (ImageButton) findViewById(R.id.apim_ib_home);
            this.apim_ib_home.setImageResource(AppMethods.getApplicationIcon());
            this.apim_fl_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayView(0); // Home
                }
            });
            this.apim_fl_information = (FrameLayout) findViewById(R.id.apim_fl_information);
            this.apim_fl_information.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayView(1); // Information
                }
            });
            this.apim_fl_help = (FrameLayout) findViewById(R.id.apim_fl_help);
            this.apim_fl_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayView(2); // Help
                }
            });
            this.apim_fl_close = (FrameLayout) findViewById(R.id.apim_fl_close);
            this.apim_fl_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The extra is -1 when the caller did not supply it.
            final int i_start_fragment = getIntent().getIntExtra("i_start_fragment", -1);
            // Pages are only chosen on a fresh start. On recreation the framework restores
            // i_fragment_index before onResume runs, and onResume then shows that page.
            if (savedInstanceState == null) {
                // Any value other than -1 is passed through unchecked. For example, 5 shows no new
                // page but is still stored as the index.
                if (i_start_fragment != -1) {
                    displayView(i_start_fragment);
                } else {
                    displayView(0); // Home
                }
            }
            AppMethods.SaveLogOnEvent(32,"onCreate");
         }
          catch (Exception e) { /** null */ }
     } // onCreate

    @Override
    protected void onResume() {

        super.onResume();

        try {
            // The page is rebuilt on every resume, so the help page's recent-event lists are read
            // again after returning from elsewhere. On a fresh start the page is built twice:
            // onCreate calls displayView(0), and onResume calls displayView(0) again.
            if (this.i_fragment_index!=-1) {
                displayView(i_fragment_index);
            }
            AppMethods.SaveLogOnEvent(32,"onResume");
        }
        catch (Exception e) { /** null */ }

    } // onResume

    @Override
    protected void onStart() {

        super.onStart();

        try {
            AppMethods.SaveLogOnEvent(32,"onStart");
        }
        catch (Exception e) { /** null */ }

    } //onStart


    @Override
    protected void onRestart() {

        super.onRestart();

        try {
            AppMethods.SaveLogOnEvent(32,"onRestart");
        }
        catch (Exception e) { /** null */ }

    } //onRestart

    @Override
    protected void onPause() {

        super.onPause();

        try {
            AppMethods.SaveLogOnEvent(32,"onPause");
        }
        catch (Exception e) { /** null */ }

     } // onPause

    @Override
    protected void onStop() {
        super.onStop();

        try {
            AppMethods.SaveLogOnEvent(32,"onStop");
        }
        catch (Exception e) { /** null */ }

    } // onStop

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            AppMethods.SaveLogOnEvent(32,"onDestroy");
        }
        catch (Exception e) { /** null */ }
    } // onDestroy

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        try {
            AppMethods.SaveLogOnEvent(32,"onConfigurationChanged");
        }
        catch (Exception e) { /** null */ }

    } // onConfigurationChanged

    @Override
    protected void onSaveInstanceState(Bundle icicle) {

        super.onSaveInstanceState(icicle);

        try {
            // The index is stored under "fragment_index", the same key onRestoreInstanceState
            // reads back.
            icicle.putInt("fragment_index",this.i_fragment_index);
        }
        catch (Exception e) { /** null */ }

    } // onSaveInstanceState

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {

        super.onRestoreInstanceState(icicle);

        try {
            // getInt returns 0 when the key is absent, which would select the home page.
            this.i_fragment_index=icicle.getInt("fragment_index");
        }
        catch (Exception e) { /** null */ }

    } // onRestoreInstanceState


    /**
     * Maps 0, 1 and 2 to new home, information and help fragments. Any other position leaves the
     * container unchanged but is still recorded.
     */
    private void displayView(int position) {

        try {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new ActivityAppInfoMainFragmentHome();
                    break;
                case 1:
                    fragment = new ActivityAppInfoMainFragmentInformation();
                    break;
                case 2:
                    fragment = new ActivityAppInfoMainFragmentHelp();
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                FragmentManager fragmentManager = getFragmentManager();
                // replace removes whatever fragment the container currently holds, so only one
                // page is shown at a time.
                fragmentManager.beginTransaction()
                        .replace(R.id.apim_fl_frame_container, fragment).commit();
            }
        this.i_fragment_index = position;
        }
        catch (Exception e) { /** null */ }

    } // displayView


} // ActivityAppInfoMain
