/*
 * Base activity that app screens extend. It runs each lifecycle event through a fixed sequence:
 * set the layout for the current orientation, load configuration, rebuild controls and the
 * navigation drawer, then configure and resume ads through sam. Subclasses plug in through the
 * empty protected hooks and the static layout ids. onCreate also checks the installer and the
 * licence, and licence results come back as messages to main_Handler_app, which posts the licence
 * dialogs. B_BlockResume keeps the first onResume after a successful onCreate from repeating the
 * layout and control loading.
 */
package eu.valriza.tools.wifiautopro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.valriza.tools.wifiauto.slidingmenu.NavDrawerItem;
import eu.valriza.tools.wifiauto.slidingmenu.NavDrawerListAdapter;

import java.util.ArrayList;

/**
 * Every hook below is an empty no-op here, so a subclass overrides only the ones it needs. Most
 * calls are wrapped in try blocks whose catch is empty, so an exception ends the rest of that
 * method without any trace.
 */
public class ActivityInheritedBasic extends Activity {

    /**
     * Passed to the control-loading methods so they know which lifecycle event called them: create
     * (1), resume (2) or configuration change (3).
     */
    public enum EventType
    {
        etCREATE(1),
        etRESUME(2),
        etCONFIGURATION_CHANGED(3);

        private int type;

        private EventType(int type)
        {
            this.type = type;
        }

        public int getNumericType()
        {
            return type;
        }

        /**
         * Enum constants are singletons, so this changes the number for every user of that
         * constant, not just one caller.
         */
        public void setNumericType(int type)
        {
            this.type = type;
        }
    }

    protected void onCreateServiceSavedInstanceState(Bundle savedInstanceState) {
        // override me!
        // This method will be executed in onCreate !!
    }

    protected void onLoadConfiguration() {
        // override me!
        // This method will be executed in onCreate and onResume !!
    }

    protected void onLoadControls(EventType et_event_type) {
        // override me!
        // This method will be executed in onCreate, onResume and onConfigurationChanged !!
    }

    protected void onConfigureActivityInherited() {
        // override me!
        // This method will be executed in onCreate and onResume !
    }

    protected void onPreferencesConfigure(Intent preferences_intent) {
        // override me!
    }

    protected void onEnabled_DisabledControls(boolean b_enabled) {
        // override me!
        // This method will be executed in main_Handler_app (-> TRUE) and onCreate (-> FALSE)!
    }

    /**
     * If an override returns true, onKeyDown returns false for the back press: the key is not
     * consumed, and the drawer-close and exit logic below is skipped.
     */
    protected boolean onKeyDownService() {
        // override me!
        return false;
    }

    protected void onRefreshCount() {
        // override me!
    }

    protected void onAfterServiceFavourites() {
        // override me!
    }

    /**
     * Called first in displayView for every index, including indices the switch there does nothing
     * with.
     */
    protected void onBeforeDisplayView(int i_index) {
        // override me!
    }

    /**
     * Runs on a back-key exit after b_is_finished is set to true and just before finish().
     */
    protected void onBeforeFinished() {
        // override me!
    }

    /**
     * Ids passed to showDialog. Only 1 and 2 are built in onCreateDialog; any other id gets null
     * from there.
     */
    public static final int DIALOG_01_LICENSE_RETRY = 1;
    public static final int DIALOG_02_LICENSE_BUY_APP = 2;
	public static final int DIALOG_03_QUESTION_SERVICE_FAVOURITES = 3;
    public static final int DIALOG_04_QUESTION_RESET_FAVOURITES = 4;
    public static final int DIALOG_05_QUESTION_CHOOSE_QUIZ_ITEM = 5;

    public VonConfigurations c_configuration = null;
    public LinearLayout ll_AdMob = null;

    /**
     * When true, back must be pressed twice within PERIOD milliseconds to exit; when false, one
     * press exits.
     */
    public boolean b_is_double_click = true;
    public boolean b_is_finished = false;
    public boolean b_is_allow_start_grid = false;
    public int i_activity_mode = 1;
    public int i_mode = 1;

    /**
     * These are static, so they are shared by all instances. They must hold valid layout ids
     * before serviceOnSetContentView runs, for example when a subclass sets them in
     * onConfigureActivityInherited. The default 0 is not a usable layout.
     */
    public static int i_aib_layout_res_id_portrait = 0;
    public static int i_aib_layout_res_id_landscape = 0;
    public static int i_aib_layout_res_drawer = 0;

    public static boolean i_aib_refresh_language_mode = false;
    public static boolean i_aib_refresh_ContentView_now = false;

    /**
     * Set to true at the end of a successful onCreate so the onResume that follows skips
     * reloading. Also set before leaving for the store page from the buy dialog.
     */
    private boolean B_BlockResume = false;
    /**
     * Holds text from AppMethods.getConsts. A non-empty value is shown as a toast once in
     * onCreate.
     */
    private String S_TESTING = "";

    public AdMobHandling sam = null;

    private Dialog dialog_license = null;
    private Runnable r_task = null;
    private LicenceService ls_service_licence = null;
    public Handler main_Handler_dialog;

    /**
     * Receives licence results as what 500 messages: arg1 0 opens the buy dialog, 1 opens the
     * retry dialog, 2 enables the controls. Other messages are ignored. Returning false lets the
     * Handler's own handleMessage run too. The handler is built during field initialisation, so it
     * binds to the looper of the thread that creates the activity.
     */
    public final Handler main_Handler_app = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            int what = msg.what;
            int arg1 = msg.arg1;

            if (what == 500) {
                if (arg1 == 0) {
                    displayDialogService(DIALOG_02_LICENSE_BUY_APP);
                }
                if (arg1 == 1) {
                    displayDialogService(DIALOG_01_LICENSE_RETRY);
                }
                if (arg1 == 2) {
                    onEnabled_DisabledControls(true);
                }
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The configuration is created and reset to defaults before super.onCreate, so it is ready
        // for every hook that follows.
        c_configuration = new VonConfigurations(this);
        c_configuration.setConfigurationsDefault(false);
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so a subclass can set the static layout ids here.
        onConfigureActivityInherited();
        try {

            // Display content view
            serviceOnSetContentView();
            onCreateServiceSavedInstanceState(savedInstanceState);
            onLoadConfiguration();

            // displayDialogService posts to this handler. Licence dialogs can only be shown after
            // this line has run.
            main_Handler_dialog = new Handler();
            onLoadControls(EventType.etCREATE);
            onLoadControlsInherited(EventType.etCREATE);

            // The object is created only after the control hooks, and onAfterLoadControlsInherited
            // is the first step here that uses it.
            sam = new AdMobHandling(true,true,false);

            onAfterLoadControlsInherited(EventType.etCREATE);

            String s_packages = AppMethods.getPackageNameService(this, false);

            String s_base_64_public_key = "YOUR_BASE64_PUBLIC_KEY";

            // If the installer check fails, the activity closes at once and no licence check is
            // made.
            if (isNotFromPlayStore(this, s_packages)) {
                // Selfdestruction
                finish();
            }
            else {

                // Controls stay disabled until main_Handler_app receives arg1 2 from the licence
                // check.
                onEnabled_DisabledControls(false);

                // main_Handler_app is passed in, which is how the licence results come back to
                // this activity.
                ls_service_licence = new LicenceService(this, this, c_configuration, main_Handler_app, true, false);

                if (!ls_service_licence.LicenceServiceDone(s_base_64_public_key)) {
                    // *************************************************************************************
                    // *********  Selfdestruction, falls "LVL-Service" nicht erfolgreich verlaufen ist  ******
                    // *************************************************************************************

                    finish();
                } else {

                    // *************************************************************************************
                    // *********  Ab hier Normalablauf der App !!!              ***********************************
                    // *************************************************************************************

                    S_TESTING = AppMethods.getConsts(sam.isServiceAdMob());

                    if (!S_TESTING.equals("")) {
                        AppMethods.showToastService(this, 0, S_TESTING);
                    }

                    // The system calls onResume right after onCreate. This flag makes that first
                    // resume skip the layout and control reload already done here.
                    B_BlockResume = true;

                    AppMethods.SaveLogOnEvent(2, "onCreate");
                }
            }
        } catch(Exception e) {
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, including the one that follows onCreate, before the block check.
        onConfigureActivityInherited();
        try {
            if (!B_BlockResume) {
                serviceOnSetContentView();
                onLoadConfiguration();
                onLoadControls(EventType.etRESUME);
                onLoadControlsInherited(EventType.etRESUME);
            }
            else {
                // Cleared here, so every later resume does the full reload.
                B_BlockResume = false;
            }

            // The ad step runs on every resume, whether or not the reload was skipped.
            onAfterLoadControlsInherited(EventType.etRESUME);

            // When serviceRate returns false, the list of all apps is shown instead.
            if (!AppMethods.serviceRate(this)) {
                AppMethods.serviceShowAllApps(this);
            }

            AppMethods.SaveLogOnEvent(2, "onResume");

        }
        catch(Exception e) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, so the policy dialog is requested each time the activity
            // becomes visible.
            AppMethods.showPolitycyDialog(this);
            AppMethods.SaveLogOnEvent(2,"onStart");
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            AppMethods.SaveLogOnEvent(2,"onRestart");
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Ads are torn down on pause. The ad step in onResume configures them again if needed
            // and resumes them.
            sam.destroyAdMobAll();
            AppMethods.SaveLogOnEvent(2,"onPause");
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            AppMethods.SaveLogOnEvent(2,"onStop");
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // sam is used before it is set to null. If it is already null, the exception skips the
        // remaining clean-up and the log line.
        super.onDestroy();
        try {

            sam.destroyAdMobAll();
            sam = null;
            main_Handler_dialog = null;
            ls_service_licence = null;
            c_configuration = null;
            AppMethods.SaveLogOnEvent(2,"onDestroy");
        }
        catch(Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Handles the change in place: ads are paused and destroyed, the layout for the new
        // orientation is set, controls and the drawer are rebuilt, the toggle is updated, and ads
        // are set up again. onLoadConfiguration is not called here.
        super.onConfigurationChanged(newConfig);
        try {
            sam.pauseAdMobAll();
            sam.destroyAdMobAll();

            serviceOnSetContentView();
            onLoadControls(EventType.etCONFIGURATION_CHANGED);
            onLoadControlsInherited(EventType.etCONFIGURATION_CHANGED);
            // This is the toggle just created by onLoadControlsInherited for the new layout.
            mDrawerToggle.onConfigurationChanged(newConfig);
            onAfterLoadControlsInherited(EventType.etCONFIGURATION_CHANGED);

            AppMethods.SaveLogOnEvent(2,"onConfigurationChanged");
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            AppMethods.SaveLogOnEvent(2,"onRestoreInstanceState");
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        try {
            // Logged before super saves the state.
            AppMethods.SaveLogOnEvent(2,"onSaveInstanceState");
        }
        catch(Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first. When it handles the home icon, the item is
        // consumed and nothing else runs.
        boolean b_return = true;
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Refreshes the ad banner if it is stale before any menu action is carried out.
        onClickService(false);
        int id = item.getItemId();

        switch(id) {
            case R.id.mm_i_action_settings:
                actionSettings();
                break;

            case R.id.mm_i_action_info:
                // The value -1 is passed through as the i_start_fragment extra.
                actionInformation(-1);
                break;

            case R.id.mm_i_action_rate:
                actionRate();
                break;

            case R.id.mm_i_action_options:
                // Opens the same drawer that the home icon toggles.
                mDrawerLayout.openDrawer(mDrawerView);
                break;

            default:
                b_return = super.onOptionsItemSelected(item);
                break;
        }

        return b_return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Request code 2 matches startActivityForResult in actionSettings. With RESULT_OK and
            // the restart extra set to true, the activity finishes and starts again with its own
            // intent. A null data makes the call throw, and the catch swallows it.
            case 2:
                // Preferences sollen neu geladen werden...
                if (resultCode == RESULT_OK) {
                    try {
                        boolean IsRestartParrentIntent = data.getBooleanExtra("VON_IsRestartParrentIntent", false);
                        if (IsRestartParrentIntent) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled; every other key returns false so normal handling goes on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {

                case KeyEvent.ACTION_DOWN:
                    // Wenn der Drawer geöffnet ist, diesen erst einmal schließen
                    if (mDrawerLayout.isDrawerVisible(mDrawerView)) {
                        mDrawerLayout.closeDrawers();
                        return true;
                    }


                    if (onKeyDownService()) {
                        return false;
                    }

                    if (b_is_double_click) {
                        // Muss keyDown 1x oder 2x behandelt werden ?
                        if (event.getDownTime() - lastPressedTime < PERIOD) {
                            b_is_finished = true;
                            onBeforeFinished();
                            finish();
                            return true;
                        }
                        else {
                            // Nur 1x geklickt, neuer Start...
                            AppMethods.showToastService(getApplicationContext(), 0, getResources().getString(R.string.a_press_again_to_exit));
                            // Stores the event time; the next press compares its own down time
                            // against it.
                            lastPressedTime = event.getEventTime();
                            return true;
                        }
                    }
                    else {
                        b_is_finished = true;
                        onBeforeFinished();
                        finish();
                        return true;
                    }
                // Other actions, such as ACTION_UP, fall through to return false.
                default:
                    break;
            }
        }
        return false;
    }

    // When using the ActionBarDrawerToggle, you must call it during
    // onPostCreate() and onConfigurationChanged()...

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
        // Hides all four actions while the drawer is open. The drawer callbacks call
        // invalidateOptionsMenu, so this runs again on every open and close.
        menu.findItem(R.id.mm_i_action_settings).setVisible(!drawerOpen);
        menu.findItem(R.id.mm_i_action_info).setVisible(!drawerOpen);
        menu.findItem(R.id.mm_i_action_rate).setVisible(!drawerOpen);
        menu.findItem(R.id.mm_i_action_options).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Brings the toggle icon in line with the drawer state after any state restore.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    public DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    public View mDrawerView = null;

    // nav_drawer_title is the Drawer open title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;

    // slide menu items
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;

    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter navAdapter;

    private long lastPressedTime;
    /**
     * Time window in milliseconds for the double back press.
     */
    private static final int PERIOD = 1000;

    /**
     * Rebuilds the drawer list, adapter and toggle from the layout just set. It runs on create,
     * resume and configuration change because each new content view replaces the old views.
     */
    private void onLoadControlsInherited(EventType et_event_type) {
        try {
            // Both titles come from getTitle, so opening and closing the drawer set the same
            // title.
            mTitle = mDrawerTitle = getTitle();

            // ***** Slide - Setup**** //
            mDrawerList = (ListView) findViewById(R.id.am_lv_slidermenu);

            navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

            // Only the last five entries of the title and icon arrays are used, and they become
            // item indices 96 to 100. Example: with 7 titles, positions 2 to 6 map to 96 to 100.
            // With fewer than 5 entries the index goes negative, and the exception skips the rest
            // of the drawer setup.
            int i_navMenuTitlesLength = navMenuTitles.length;

            navDrawerItems = new ArrayList<NavDrawerItem>();

            // adding nav drawer items to array

            navDrawerItems.add(new NavDrawerItem(96,navMenuTitles[i_navMenuTitlesLength-5], navMenuIcons.getResourceId(i_navMenuTitlesLength-5, -1)));
            navDrawerItems.add(new NavDrawerItem(97,navMenuTitles[i_navMenuTitlesLength-4], navMenuIcons.getResourceId(i_navMenuTitlesLength-4, -1)));
            navDrawerItems.add(new NavDrawerItem(98,navMenuTitles[i_navMenuTitlesLength-3], navMenuIcons.getResourceId(i_navMenuTitlesLength-3, -1)));
            navDrawerItems.add(new NavDrawerItem(99,navMenuTitles[i_navMenuTitlesLength-2], navMenuIcons.getResourceId(i_navMenuTitlesLength-2, -1)));
            navDrawerItems.add(new NavDrawerItem(100,navMenuTitles[i_navMenuTitlesLength-1], navMenuIcons.getResourceId(i_navMenuTitlesLength-1, -1)));

            // Recycle the typed array
            navMenuIcons.recycle();

            // setting the nav drawer list adapter
            if (mDrawerList != null) {
                // A fresh listener is set each time because the list view is new after each layout
                // change.
                mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
            }

            navAdapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);

            mDrawerList.setAdapter(navAdapter);
            // The drawer layout id comes from the static i_aib_layout_res_drawer, which subclasses
            // must set.
            mDrawerLayout = (DrawerLayout) findViewById(i_aib_layout_res_drawer);

            mDrawerView = findViewById(R.id.am_lv_menu_slider);

            // enabling action bar app icon and behaving it as toggle button
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            // On open and close the toggle sets the action bar title and invalidates the menu, so
            // onPrepareOptionsMenu shows or hides the actions.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_drawer, //nav menu toggle icon
                    R.string.d_app_name_demo, // nav drawer open - description for accessibility
                    R.string.d_app_name_demo // nav drawer close - description for accessibility
            ) {
                public void onDrawerClosed(View view) {
                    getActionBar().setTitle(mTitle);
                    // calling onPrepareOptionsMenu() to show action bar icons
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    getActionBar().setTitle(mDrawerTitle);
                    // calling onPrepareOptionsMenu() to hide action bar icons
                    invalidateOptionsMenu();
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // Returning true takes every touch on the drawer view, so touches inside the drawer do
            // not reach the content beneath it.
            mDrawerView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Lets subclasses refresh their counts once the drawer has been rebuilt.
            refreshCount();

        }
        catch(Exception e) {
        }
    }

    private void onAfterLoadControlsInherited(EventType et_event_type) {
        try {

            // Ads are set up again only if they are not configured yet or ll_AdMob now points to a
            // different banner layout, such as after a new layout was set. Resume runs every time.
            if (!sam.isConfigureAdMobAll() || ll_AdMob != sam.getLinearLayoutAdMobBanner()) {
                sam.configureAdMobAll(this, et_event_type, ll_AdMob);
                sam.serviceAdMobScreenInterstitial(false);
            }

            sam.resumeAdMobAll();
        }
        catch(Exception e) {
        }
    }


    /**
     * Changes the icon and title of every item whose index matches, for example 96 to 100 from the
     * drawer setup. The adapter is notified only if something changed. This needs the drawer built
     * first, because navDrawerItems is null before that.
     */
    public void refreshNavDrawerItem(int i_menu_index, int i_icon, String s_title) {
        if(navDrawerItems.size() > 0) {

            boolean b_is_change = false;

            for (int i = 0; i < navDrawerItems.size(); i++) {
                NavDrawerItem ndi_item = navDrawerItems.get(i);

                if (ndi_item.getIndex() == i_menu_index) {
                    ndi_item.setIcon(i_icon);
                    ndi_item.setTitle(s_title);

                    b_is_change = true;
                }
            }
            if (b_is_change) {
                navAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Slide menu item click listener
     * */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Refreshes a stale banner before handling the drawer item.
            onClickService(false);

            // display view for selected nav drawer item
            NavDrawerItem ndi = navDrawerItems.get(position);
            // Passes the item's own index rather than its list position, so the switch in
            // displayView uses the values 96 to 100.
            displayView(ndi.getIndex(), 0, 0);
        }
    }

    private void actionSettings() {

        try {

            Intent preferences_intent = new Intent(this, VonActivityPreferences.class);

            // This Go's to Inherited Classes !!
            onPreferencesConfigure(preferences_intent);

            // Request code 2 is what onActivityResult checks to decide whether to restart.
            startActivityForResult(preferences_intent, 2);
        } catch(Exception e) {
        }
    }

    /**
     * Opens the info activity and passes i_start_fragment as an extra of the same name.
     */
    public void actionInformation(int i_start_fragment) {

        try {

            Intent info_intent = new Intent(this, ActivityAppInfoMain.class);
            info_intent.putExtra("i_start_fragment", i_start_fragment);
            //start the Activity
            startActivity(info_intent);
        } catch(Exception e) {
        }
    }

    private void actionRate() {
        try {
            AppMethods.openRateLink(this, AppMethods.getPackageNameService(this, false));
        } catch(Exception e) {
        }
    }

    private void refreshCount() {
        onRefreshCount();
    }

    /**
     * Index 2 opens the pro purchase; 96 opens settings, 97 info and 98 rating; 100 only closes
     * the drawer. Index 99 and any other value do nothing after the hook. The last two parameters
     * are not read here.
     */
    public void displayView(int i_index, int i_starter_service, int i_grid_mode) {

        try {

            onBeforeDisplayView(i_index);

            switch (i_index) {
                // Button Pro BUY
                case 2:
                    // Close Slide Menu
                    mDrawerLayout.closeDrawers();

                    // Buy The Pro App
                    AppMethods.showBuyPro(this);
                    break;
                case 96:
                    // Close Slide Menu
                    mDrawerLayout.closeDrawers();
                    actionSettings();
                    break;
                case 97:
                    // Close Slide Menu
                    mDrawerLayout.closeDrawers();
                    actionInformation(-1);
                    break;
                case 98:
                    // Close Slide Menu
                    mDrawerLayout.closeDrawers();
                    actionRate();
                    break;
                case 100:
                    // Close Slide Menu
                    mDrawerLayout.closeDrawers();
                    break;
            }
        }
        catch(Exception e) {
        }

    }

    private void serviceOnSetContentView() {

        try {
            // The language service runs before every layout inflation.
            AppMethods.LanguageService(this, "ActivityInheritedBasic serviceOnResume");

            // Only the portrait and landscape orientations set a layout; any other orientation
            // value leaves the current content view as it is.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                setContentView(i_aib_layout_res_id_portrait);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                setContentView(i_aib_layout_res_id_landscape);
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Showing the dialog is posted to main_Handler_dialog, so it runs later on that handler's
     * looper, not inside the caller such as the licence callback. The handler must already exist:
     * it is created in onCreate and set to null in onDestroy.
     */
    public void displayDialogService(final int i_dialog_id) {

        r_task = new Runnable() {
            public void run() {
                showDialog(i_dialog_id);
            }
        };
        main_Handler_dialog.post(r_task);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d_return = null;
        switch (id) {

            case DIALOG_01_LICENSE_RETRY:
                try {

                    d_return = getLicenseDialog(DIALOG_01_LICENSE_RETRY);

                } catch (Exception e) {
                }

                break;

            case DIALOG_02_LICENSE_BUY_APP:

                try {

                    d_return = getLicenseDialog(DIALOG_02_LICENSE_BUY_APP);

                } catch (Exception e) {
                }

                break;

        }
        return d_return;
    }

    /**
     * Builds the licence dialog. In retry mode the positive button runs the licence check again.
     * In buy mode it sets B_BlockResume, opens the store page for this package and finishes. The
     * negative button always finishes. The Dialog created first is replaced by builder.create().
     */
    private Dialog getLicenseDialog(final int i_mode) {
        dialog_license = new Dialog(this);

        final String s_buy_market_link = "http://market.android.com/details?id=";

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.l_unlicensed_dialog_title));
        String s_message = null;
        String s_positive_button_message = null;

        if (i_mode == DIALOG_01_LICENSE_RETRY) {
            s_message = getResources().getString(R.string.l_unlicensed_dialog_retry_body);
            s_positive_button_message = getResources().getString(R.string.l_retry_button);
        }
        else {
            s_message = getResources().getString(R.string.l_unlicensed_dialog_body);
            s_positive_button_message = getResources().getString(R.string.l_buy_button);
        }


        builder.setMessage(s_message);

        builder.setPositiveButton(s_positive_button_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (i_mode == DIALOG_01_LICENSE_RETRY) {
                    ls_service_licence.doCheck(-1);
                } else {
                    // Block Resume Service, URGENT !!!

                    B_BlockResume = true;

                    // Launch Market Intent
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(s_buy_market_link + AppMethods.getPackageNameService(ActivityInheritedBasic.this, false)));
                    startActivity(marketIntent);
                     finish();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.l_quit_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );

        dialog_license = builder.create();
        // Not cancelable, so back cannot dismiss it; the user must pick one of the two buttons.
        dialog_license.setCancelable(false);

        return dialog_license;
    }

    /**
     * Returns true if packageName is not this app's own package, the installer is unknown (null),
     * or the installer is not the store package in the check. Example: an APK installed by hand
     * reports a null installer, so this returns true and onCreate finishes.
     */
    private boolean isNotFromPlayStore(Context context, String packageName) {
        String s_installer = context.getPackageManager()
                .getInstallerPackageName(packageName);

        String s_packages_install = context.getPackageName();

        return !s_packages_install.equals(packageName) || s_installer == null
                || !s_installer.equals("com.android.vending");
    }

    /**
     * Runs before menu and drawer actions. always_reload set to true forces a new banner even if
     * the current one is fresh.
     */
    public void onClickService(boolean always_reload) {

        try {
            // ***************** AdMob - Behandlung: suchen von Toast's OnClick ********************** //
            refreshAdMobBanner(always_reload);

            // ***************** AdMob - Behandlung: suchen nach Fullscreen-AdMob's OnClick ********* //
            startAdMobScreen();

        }
        catch(Exception e) {
        }
    }

    private void refreshAdMobBanner(boolean always_reload) {
        try {

            // ***************** AdMob - Behandlung: suchen von Toast's OnClick ********************** //
            if (sam != null) {
                // Reloads if no ad is active, the last load is more than 45000 ms old, or a reload
                // is forced. Example: loaded at 100000 and now 146000 gives 46000, which is over
                // 45000, so the banner reloads.
                if (!sam.isActiveAdMob() || (AppMethodsDate.getTimeInMillis() - sam.getLastLoadedAdMob()) > 45000 || always_reload) {
                    sam.reloadAdMobBanner();
                }
            }
        }
        catch(Exception e) {
        }
    }

    public void startAdMobScreen() {

    }

}
