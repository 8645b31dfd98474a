/*
 * Hosts a navigation drawer and shows one content fragment at a time in frame_container. An
 * integer mode picks the fragment: 1 main, 10 task list, 11 task edit, 20 info, 21 other apps, 22
 * settings. The mode is saved to PrefsStore on pause and on configuration changes and read back by
 * initState. Fragments, the application and helper services post Messages to handler, and
 * MessageHandler turns their codes into fragment switches, dialogs, control broadcasts or finish.
 * Each onResume registers for broadcasts from the background service, runs the license check, and
 * warns by toast when the screen-on and screen-off alarms are not both active, while a ClockTicker
 * thread refreshes a time label.
 */
package eu.valriza.tools.wifiauto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import eu.valriza.tools.wifiauto.model.Alarm;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiauto.services.ServiceMainApplication;
import eu.valriza.tools.wifiauto.services.ServiceStarter;
import eu.valriza.tools.wifiauto.tools.AlarmHelper;
import eu.valriza.tools.wifiauto.tools.AppUtils;
import eu.valriza.tools.wifiauto.tools.DialogFactory;
import eu.valriza.tools.wifiauto.tools.TMApplication;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.AppMethodsDate;
import eu.valriza.tools.wifiautopro.LicenceService;
import eu.valriza.tools.wifiautopro.R;
import eu.valriza.tools.wifiautopro.VonConfigurations;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BaseScreen.OnResultListener {

    /**
     * Created in onCreate and set to null in onDestroy; showDialogLater posts its runnables here.
     */
    public Handler mainHandler;
    /**
     * Time of the last Back press that only showed the exit toast; onBackPressed measures the next
     * press against it.
     */
    private long lastBackPressTime;
    /**
     * Built in onResume with the activity-to-service action; until then sendControlBroadcast sends
     * nothing.
     */
    Intent controlIntent;
    public TMApplication app;
    /**
     * The dialog currently shown by showDialogFor. While it is non-null showDialogFor shows
     * nothing new; onAction, openPrivacyPolicy and onDialogCancel set it back to null.
     */
    DialogFragment dialogFragment = null;
    public PrefsStore settings = null;
    /**
     * Created in onCreate, bound to the current adLayout on each resume and configuration change,
     * and reset on pause and destroy.
     */
    private BaseScreen adController = null;
    private ServiceStarter serviceController = null;
    public LinearLayout adLayout = null;
    private TextView clockView;
    /**
     * Every content fragment is added under this one tag, so removeFragment finds whichever
     * fragment showFragment put there last.
     */
    String fragmentTag = "fragment_const";

    /**
     * When true, the next onResume skips rebuilding layout, views and drawer. onCreate sets it
     * because it has just built them.
     */
    private boolean ignoreResume = false;

    private LicenceService licenseChecker = null;

    /**
     * True between onResume and onPause; ClockTicker only updates the label while it is set.
     */
    private boolean resumed = false;
    private Dialog unlicensedDialog = null;
    private Runnable dialogRunnable = null;
    /**
     * Holds the running ClockTicker, typed as Runnable; initViews and onPause cast it back to stop
     * it.
     */
    private Runnable clockRunnable = null;
    /**
     * initViews replaces this with a started thread that runs a fresh ClockTicker.
     */
    Thread clockThread = new Thread(clockRunnable);

    /**
     * Mode of the fragment on screen. 0 means nothing chosen yet, and showFragment treats it as 1.
     */
    private int currentMode = 0;
    /**
     * Created while the activity is constructed, so its callback runs on the main thread. It is
     * handed to the fragments, the application, ServiceStarter and LicenceService as their way to
     * reach MessageHandler.
     */
    Handler handler = new Handler(new MessageHandler());

    /**
     * Registered in onResume for the service-to-activity action and unregistered in onPause. Mode
     * 2 from the service refreshes the menu; any exception is swallowed.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getIntExtra("i_mode", 0) == 2) {
                    refreshMenu();
                }
            } catch (Exception E) {
            }
        }
    };

    /**
     * Builds a new fragment for mode and swaps it in under fragmentTag. addToBackstack only
     * reaches TaskEditFragment; the transaction is not put on the back stack, so Back goes through
     * navigateBack instead.
     */
    private void showFragment(int mode, Object obj, boolean showOnTop, boolean addToBackstack, int newAlarmType, Object newParams) {
        Fragment fragment;

        fragment = null;
        try {
            // Set before the switch, so saveMode and navigateBack see the requested mode even when
            // no fragment matches it. For example, mode 5 leaves currentMode at 5 and replaces
            // nothing.
            currentMode = mode;

            // set fragment for current method switching
            if (currentMode == 0) {
                // onNavigationItemSelected passes 0 for items that only act, such as disable, so
                // after them the main fragment is shown.
                currentMode = 1; // if nothing presented, get first fragment.
            }

            switch (currentMode) {
                case 1:
                    fragment = new MainFragment(handler);
                    break;
                case 10:
                    fragment = new TasksFragment(handler);
                    break;
                case 11:
                    // Task id 0 is used when no Alarm is passed, as for message 13; otherwise the
                    // id comes from obj. An obj that is not an Alarm throws, and the catch leaves
                    // the old fragment in place.
                    long nTaskID = 0;

                    if (obj != null) {
                        Alarm task = (Alarm) obj;
                        nTaskID = task.getId();
                    }

                    fragment = new TaskEditFragment(handler, addToBackstack, nTaskID);

                    break;
                case 20:
                    fragment = new InfoFragment();
                    break;
                case 21:
                    fragment = new PromoAppsFragment();
                    break;
                case 22:
                    fragment = new SettingsFragment(handler);
                    break;
            }

            if (fragment != null) {
                FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
                // replace drops whatever fragment sits in the container. commit runs the
                // transaction later on the main thread, not before this method returns.
                fTransaction.replace(R.id.frame_container, fragment, fragmentTag);
                fTransaction.commit();
            }

            // refreshMenu and onLayoutUpdated run even when no fragment was built.
            refreshMenu();

            onLayoutUpdated();

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until onResume has created controlIntent. i_source 1 marks the activity as the
     * sender. Modes used here are 3 (resume while the service runs), 4 (disable) and 5 (after
     * alarms change).
     */
    private void sendControlBroadcast(int nMode, boolean bServiceStarted, boolean bWifiStarted) {
        try {
            if (null != controlIntent) {
                controlIntent.putExtra("i_source", 1);
                controlIntent.putExtra("i_mode", nMode);
                controlIntent.putExtra("b_service_started", bServiceStarted);
                controlIntent.putExtra("b_wifi_started", bWifiStarted);
                sendBroadcast(controlIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 2 when exactly one alarm of this mode exists and it is active, 1 when exactly one
     * exists and it is inactive, and 0 for none or more than one. For example, two mode-1 alarms
     * give 0, and callers then report that task as inactive. Callers pass 1 and 2, which they
     * label with the s_task_screen_on and s_task_screen_off strings.
     */
    private int getTaskState(int nMode) {

        int nState = 1;
        List<Alarm> oTaskList;

        // A null list would throw on size() below; the exception reaches the caller's catch.
        oTaskList = AlarmHelper.getAlarms(app, nMode);

        if (oTaskList.size() == 1) {
            nState = (oTaskList.get(0).isActive() ? 2 : 1);
        } else {
            nState = 0;
        }

        return nState;
    }

    /**
     * Builds the non-cancelable license dialog. With mode 1 the positive button asks
     * licenseChecker again. With any other mode it opens the store page and finishes. Close
     * always finishes.
     */
    private Dialog createUnlicensedDialog(int nRetryMode) {

        String sMessageBody;
        String sButtomText;

        // Final copy so the button listener can read it after this method returns.
        final int retryMode = nRetryMode;

        unlicensedDialog = new Dialog(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.l_unlicensed_dialog_title));

        if (retryMode == 1) {
            sMessageBody = getResources().getString(R.string.l_unlicensed_dialog_retry_body);
            sButtomText = getResources().getString(R.string.l_retry_button);
        } else {
            sMessageBody = getResources().getString(R.string.l_unlicensed_dialog_body);
            sButtomText = getResources().getString(R.string.l_buy_button);
        }

        builder.setMessage(sMessageBody)
                .setPositiveButton(sButtomText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (retryMode == 1) {
                            // The license result comes back later as message 500 to handler, which
                            // opens this dialog again or refreshes the fragment.
                            licenseChecker.doCheck(-1);
                        } else {
                            // Makes the next onResume skip the layout rebuild.
                            ignoreResume = true;

                            final Intent marketIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("http://market.android.com/details?id=" + AppMethods.getPackageNameService(MainActivity.this.getApplicationContext(), false)));

                            MainActivity.this.startActivity(marketIntent);
                            finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.d_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        unlicensedDialog = builder.create();
        // Non-cancelable, so Back or an outside touch cannot dismiss it; only the two buttons
        // close it, and both lead to finish or a new check.
        unlicensedDialog.setCancelable(false);

        return unlicensedDialog;
    }

    /**
     * Returns false only in mode 1, which lets onBackPressed go on to its exit logic. From mode 11
     * it shows the task list (10); from any other mode it shows the main fragment (1). If
     * something throws before result is changed, true is returned and Back is consumed.
     */
    private boolean navigateBack(int nMethod) {

        boolean result = true;

        try {

            MenuItem item = null;

            NavigationView navigationView = findViewById(R.id.am_nav_view);

            item = navigationView.getMenu().findItem(R.id.nav_tasks);

            if (currentMode == 1) {
                result = false;
            } else {
                // this require to show a fragment if is internal tasks
                if (currentMode == 11) {
                    item = navigationView.getMenu().findItem(R.id.nav_tasks);
                    showFragment(10, null, false, false, 0, null);
                } else {
                    item = navigationView.getMenu().findItem(R.id.nav_main);
                    showFragment(1, null, false, false, 0, null);
                }
                result = true;
            }

            // The drawer item is found by reference among the top-level menu items. If none
            // matches, index 0 stays and the first item is checked.
            int checkedItemIndex = 0;
            for (int i = 0; (i) < navigationView.getMenu().size(); i++) {
                if (item == navigationView.getMenu().getItem(i)) {
                    checkedItemIndex = i;
                    break;
                }
            }
            navigationView.getMenu().getItem(checkedItemIndex).setChecked(true);

            refreshMenu();
        }
        catch (Exception e) {
        }

        return result;
    }

    /**
     * Reads the mode saved by saveMode; onCreate, onResume and onConfigurationChanged reach it
     * through initState.
     */
    private void loadMode() {
        currentMode = settings.getInt(PrefsStore.MODE_KEY);
    }

    /**
     * Must run after applyLayout, because it looks up views in the current content view. It runs
     * again after each rebuild, since setContentView creates new views.
     */
    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.am_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.am_nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // These two items are hidden, so their cases in onNavigationItemSelected cannot be reached
        // from the drawer.
        navigationView.getMenu().findItem(R.id.nav_buy_full_version).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_withdrawal_of_consent).setVisible(false);

    }

    private void refreshMenu() {
    }

    /**
     * Called from onPause. It removes the tagged fragment, so the next showFragment starts from a
     * new instance.
     */
    private void removeFragment() {
        try {
            FragmentManager fmanager = getSupportFragmentManager();
            Fragment fragment = fmanager.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                FragmentTransaction fTransaction = fmanager.beginTransaction();
                fTransaction.remove(fragment);
                fTransaction.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pairs with loadMode; onPause and onConfigurationChanged call it so the mode outlives a
     * rebuild.
     */
    private void saveMode() {
        settings.putInt(PrefsStore.MODE_KEY, currentMode);
    }

    /**
     * Both orientations load the same layout. An orientation that is neither portrait nor
     * landscape sets no content view.
     */
    private void applyLayout() {

        try {
            AppMethods.LanguageService(getApplicationContext(), "1");

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setContentView(R.layout.activity_main);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setContentView(R.layout.activity_main);

        } catch (Exception E) {
        }
    }

    /**
     * Runs the action a dialog confirmed: 3 deletes the alarm whose id is ref, 9 opens the rating
     * page, 50 touches the preferences, 51 stores the consent time. dialogFragment is cleared
     * first so showDialogFor can show the next dialog.
     */
    public void onAction(int actionNumber, long ref) {

        try {
            if (null != dialogFragment) {
                dialogFragment = null;
            }

            switch (actionNumber) {
                case 3:

                    Alarm task = null;
                    task = app.getAlarmStore().get(ref);

                    // After a delete confirmation the task list is shown again whether or not the
                    // alarm was found. A non-empty result of the delete only shows the generic
                    // internal error.
                    if (task != null) {

                        // A non-empty string means the delete failed; only the generic
                        // internal-error text is shown, not the returned message.
                        String sMessage = AlarmHelper.deleteAlarm(app, task);
                        if (!sMessage.equals("")) {
                            AppUtils.showMessage(this, getResources().getString(R.string.d_error), getResources().getString(R.string.d_error_internal));
                        }
                        // Mode 5 is the same broadcast MessageHandler sends after codes 11 and 15.
                        sendControlBroadcast(5, false, false);
                    }

                    showFragment(10, null, false, true, 0, null);
                    break;
                case 9:
                    AppMethods.openRateLink(this, AppMethods.getPackageNameService(this, true));
                    break;
                case 10:
                    break;
                case 50:
                    touchPreferences(2, this, this);
                    touchPreferences(1, this, this);
                    break;
                case 51:
                    // commit writes the acceptance time before returning.
                    SharedPreferences localPreferences = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
                    long time = AppMethodsDate.getTimeInMillis();
                    // dtAcceptance is stored as epoch milliseconds from
                    // AppMethodsDate.getTimeInMillis.
                    localPreferences.edit().putLong("dtAcceptance", time).commit();

                    break;
            }
        } catch (Exception E) {
        }
    }

    /**
     * Only obtains the private localPreferences store, the same one where action 51 writes
     * dtAcceptance.
     */
    public void touchPreferences(int mode, final Context context, Activity activity) {
        context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.am_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // navigateBack consumes Back in every mode except 1, so leaving the activity is only
            // possible from the main fragment.
            if (navigateBack(1)) {
                return;
            }

            // exit only when back is pressed twice within a second
            long time = AppMethodsDate.getTimeInMillis();
            // For example, presses 800 ms apart exit. A press 1200 ms later shows the toast again
            // and starts a new one-second window.
            if (time - lastBackPressTime < 1000L) {
                ((TMApplication) getApplication()).unregister(this);
                super.onBackPressed();
            } else {
                AppMethods.showToastService(getApplicationContext(), 0, getResources().getString(R.string.a_press_again_to_exit));
                lastBackPressTime = time;
            }
        }
    }

    /**
     * Called by the system only for changes the activity declares it handles, and directly from
     * applyConfiguration. It rebuilds the whole screen in place: saves the mode, loads a new
     * content view, reloads the mode, finds the views again, rebinds the ad controller to the new
     * adLayout and shows the current fragment again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            adController.hide();
            adController.reset();
            // Must come before initState, which reads the saved mode back.
            saveMode();
            applyLayout();
            initState();
            initViews();
            setupDrawer();

            adController.bindLayout(getApplicationContext(), adLayout);
            adController.attach(getApplicationContext());
            adController.setListener(this);
            adController.release();
            adController.setVisible(false);

            onLayoutUpdated();
            // true makes refreshFragment build a new fragment for the current mode inside the new
            // frame_container.
            refreshFragment(true);
        } catch (Exception E) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The settings store is set up before super.onCreate and before any other step reads it.
        settings = new PrefsStore(this);
        settings.initialize(false);

        super.onCreate(savedInstanceState);

        try {

            app = (TMApplication) getApplication();
            // Registering hands handler to the application so it can send messages to this
            // activity.
            app.register(this, handler);

            applyLayout();

            mainHandler = new Handler();
            initServices(savedInstanceState);


            initState();
            initViews();
            setupDrawer();
            // onResume and onPause both use these two controllers, so onCreate has to get this far
            // for them to work.
            adController = new BaseScreen();
            serviceController = new ServiceStarter(getApplicationContext(), ServiceStarter.StarterMode.B_STS_ACTIVITY, handler);
            // The first onResume then skips redoing applyLayout, initState, initViews and
            // setupDrawer, which ran just above.
            ignoreResume = true;
        } catch (Exception E) {
        }
    }

    /**
     * Ids 1 and 2 come from showDialogLater, posted for message 500 with arg1 1 and 0. Id 1 builds
     * the retry dialog and id 2 the buy dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        try {
            switch (id) {
                case 1:
                    dialog = createUnlicensedDialog(1);
                    break;
                case 2:
                    dialog = createUnlicensedDialog(2);
                    break;
            }
        } catch (Exception E) {
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Releases the ad controller and drops references after super.onDestroy; any failure is
     * swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            adController.reset();
            adController = null;
            mainHandler = null;
            licenseChecker = null;
            settings = null;
        } catch (Exception E) {
        }

    }

    /**
     * Items that only act (disable, buy, withdrawal) leave nShowFragment at 0, and showFragment
     * maps 0 to the main fragment. The drawer is closed in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int nShowFragment = 0;

        switch (item.getItemId()) {
            case R.id.nav_main:
                nShowFragment = 1;
                break;
            case R.id.nav_tasks:
                nShowFragment = 10;
                break;
            case R.id.nav_disable:
                // Mode 4 tells the service to stop before ServiceStarter schedules its stop.
                sendControlBroadcast(4, false, false);
                serviceController.scheduleStop();
                break;
            case R.id.nav_settings:
                nShowFragment = 22;
                break;
            case R.id.nav_info:
                nShowFragment = 20;
                break;
            case R.id.nav_our_apps:
                nShowFragment = 21;
                break;
            case R.id.nav_buy_full_version:
                showDialogFor(9, null);
                break;
            case R.id.nav_withdrawal_of_consent:
                showDialogFor(50, null);
                break;
        }

        showFragment(nShowFragment, null, false, true, 0, null);

        DrawerLayout drawer = findViewById(R.id.am_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * These entries switch fragments without changing the checked drawer item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_rate:
                AppMethods.openRateLink(this, AppMethods.getPackageNameService(this, false));
                return true;

            case R.id.action_our_apps:
                showFragment(21, null, true, false, 0, null);
                return true;

            case R.id.action_settings:
                showFragment(22, null, false, false, 0, null);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order of steps: stop the ticker, save the mode, remove the fragment, reset ads, then
     * unregister the receiver. unregisterReceiver throws if nothing was registered; because it
     * comes last, the catch does not skip the steps before it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {

            resumed = false;

            // The ticker thread then leaves its loop within about a second.
            if (clockRunnable != null)
                ((ClockTicker) clockRunnable).stop();

            saveMode();

            removeFragment();

            adController.reset();

            unregisterReceiver(controlReceiver);

        } catch (Exception E) {
        }
    }

    /**
     * Registers with the application again, since a double-Back exit unregisters, and clears
     * ignoreResume so the coming onResume rebuilds the views.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            TMApplication application = (TMApplication) getApplication();
            application.register(this, handler);
            ignoreResume = false;
        } catch (Exception E) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            TMApplication application = (TMApplication) getApplication();
            application.register(this, handler);
            // Starts the service again through the same path onCreate uses.
            initServices(savedInstanceState);
        } catch (Exception E) {
        }
    }

    /**
     * Rebuilds the screen unless ignoreResume is set, reconnects to the service through
     * broadcasts, rebinds ads and checks permissions, then runs the license check. If the check
     * fails the activity finishes here and the task warning is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            resumed = true;
            if (!ignoreResume) {
                applyLayout();
                initState();
                initViews();
                setupDrawer();
            } else
                ignoreResume = false;

            settings.putBoolean(PrefsStore.FLAG_KEY, false);

            // Both action names are the package name plus a fixed suffix. The activity sends on
            // the first and listens on the second.
            String sFromActivity = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_a_na_s";
            String sFromService = AppMethods.getPackageNameService(getApplicationContext(), true) + ".f_s_na_a";

            try {
                controlIntent = new Intent(sFromActivity);
                registerReceiver(controlReceiver, new IntentFilter(sFromService));
            } catch (Exception E) {
            }

            // The service is started on every resume, not only the first.
            serviceController.start(0, 0, null, null);

            if (ServiceMainApplication.getServiceRunning()) {
                ServiceMainApplication.getServiceEnabled();
                ServiceMainApplication.getWifiState();
                ServiceMainApplication.getMobileState();

                // Mode 3 goes out only when the service reports it is running.
                sendControlBroadcast(3, false, false);
            }

            adController.bindLayout(getApplicationContext(), adLayout);
            adController.attach(getApplicationContext());
            adController.setListener(this);

            adController.release();
            adController.setVisible(false);

            onLayoutUpdated();

            if (!AppUtils.checkPermissions(this))
                AppUtils.requestPermissions(this);


            touchPreferences(0, this, this);

            // false only leaves the current fragment as it is. After onPause removed it, message
            // 500 with arg1 2 or a menu choice shows one again.
            refreshFragment(false);


            // A new LicenceService is built on each resume, with handler as the target for its
            // result messages.
            licenseChecker = new LicenceService(getApplicationContext(), this, new VonConfigurations(getApplicationContext()), handler, true, false);

            if (!licenseChecker.LicenceServiceDone("BASE64_LICENSE_PUBLIC_KEY_PLACEHOLDER")) {
                finish();
                return;
            } else {
                // Any non-empty text from getConsts is shown as a toast.
                String sMessage = AppMethods.getConsts(adController.isReady());
                if (!sMessage.equals("")) {
                    AppMethods.showToastService(getApplicationContext(), 0, sMessage);
                }
            }

            // Builds the same warning as dialog 10. With screen-on 2 and screen-off 0 it reads
            // "<inactive> (<screen off>)". With both below 2 it reads "<inactive> (<screen on>;
            // <screen off>)". With both at 2 nothing is shown.
            int nScreenOnTest = getTaskState(1);
            int nScreenOffTest = getTaskState(2);

            if ((nScreenOnTest != 2) || (nScreenOffTest != 2)) {

                String sMessage = getResources().getString(R.string.s_main_tasks_are_inactive);

                if ((nScreenOnTest != 2) || (nScreenOffTest != 2)) {
                    sMessage += " (";
                }

                if (nScreenOnTest != 2) {
                    sMessage += getResources().getString(R.string.s_task_screen_on);
                }

                if ((nScreenOnTest != 2) && (nScreenOffTest != 2)) {
                    sMessage += "; ";
                }

                if (nScreenOffTest != 2) {
                    sMessage += getResources().getString(R.string.s_task_screen_off);
                }

                if ((nScreenOnTest != 2) || (nScreenOffTest != 2)) {
                    sMessage += ")";
                }

                AppMethods.showToastService(getApplicationContext(), 0, sMessage);
            }

            // Cleared at the end, so only the resume right after onCreate or after the store
            // button skips the rebuild.
            ignoreResume = false;

        } catch (Exception E) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            TMApplication application = (TMApplication) getApplication();
            // The application saves its state before super writes the Bundle.
            application.save(this);
        } catch (Exception E) {
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only action 51 opens a page; its address comes from a string resource.
     */
    public void openPrivacyPolicy(int nAction) {

        try {
            if (null != dialogFragment) {
                dialogFragment = null;
            }

            switch (nAction) {
                case 51:
                    AppMethods.openWWWLink(this, getResources().getString(R.string.tf_google_politycy));
                    break;
            }

        } catch (Exception E) {
        }
    }

    /**
     * Cancelling dialog 3 (delete) returns to the task list. Cancelling dialog 51, the one with
     * acceptance and rejection buttons, closes the activity.
     */
    public void onDialogCancel(int nAction) {
        try {

            if (null != dialogFragment) {
                dialogFragment = null;
            }

            switch (nAction) {
                case 3:
                    showFragment(10, null, false, true, 0, null);
                    break;
                case 51:
                    finish();
                    break;
            }
        } catch (Exception E) {
        }
    }

    public void onLayoutUpdated() {
    }

    /**
     * Posts the legacy showDialog call to mainHandler, so it runs after the current message has
     * been handled rather than inside it. Each call replaces dialogRunnable.
     */
    public void showDialogLater(final int dialogId) {

        dialogRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.showDialog(dialogId);
            }
        };
        mainHandler.post(dialogRunnable);
    }

    /**
     * Reached through message 100. It applies the language setting, pushes the resource
     * configuration back with updateConfiguration, runs onConfigurationChanged by hand so the
     * views are rebuilt with the new resources, and then shows the current mode.
     */
    public void applyConfiguration(int direction) {
        Configuration cfg;
        Resources res;
        DisplayMetrics dm;

        try {
            Context context = getApplicationContext();
            res = context.getResources();
            dm = res.getDisplayMetrics();
            AppMethods.LanguageService(getApplicationContext(), "2");
            cfg = res.getConfiguration();
            res.updateConfiguration(cfg, dm);
            onConfigurationChanged(cfg);
            showFragment(currentMode, null, false, false, 0, null);
        } catch (Exception E) {
        }
    }

    /**
     * Picks title, message and buttons by dialog id. An empty title means no dialog is shown; for
     * example, id 3 with a null object leaves the title empty. For id 3, nValue carries the alarm
     * id, which DialogFactory receives and onAction later gets back as ref.
     */
    void showDialogFor(int dialogId, Object object) {

        Alarm task = null;
        long nValue = 0;

        String sTitle = "";
        String sMessage = "";
        String sButtom_1 = "";
        String sButtom_3 = "";
        String sButtom_2 = "";

        try {
            switch (dialogId) {
                case 3:

                    if (object != null) {
                        task = (Alarm) object;
                    }

                    if (task != null) {
                        nValue = task.getId();

                        sTitle = getResources().getString(R.string.d_warning);
                        sMessage = getResources().getString(R.string.d_delete) + " " + //
                                getResources().getString(R.string.s_task) + " '" + task.getName() + "'";

                        sButtom_1 = getResources().getString(R.string.button_ok);
                        sButtom_2 = getResources().getString(R.string.button_dont);
                        sButtom_3 = "";
                    }

                    break;
                case 8:
                    sTitle = getResources().getString(R.string.s_permissions_needed);
                    sMessage = getResources().getString(R.string.s_need_permissions_gps) + ". " + //
                            getResources().getString(R.string.s_no_permissions);
                    sButtom_1 = getResources().getString(R.string.button_ok);
                    sButtom_2 = getResources().getString(R.string.button_dont);
                    sButtom_3 = "";
                    break;
                case 7:
                    sTitle = getResources().getString(R.string.s_permissions_needed);
                    sMessage = getResources().getString(R.string.s_need_permissions_gps);
                    sButtom_1 = getResources().getString(R.string.button_ok);
                    sButtom_2 = getResources().getString(R.string.button_dont);
                    sButtom_3 = "";
                    break;

                case 10:

                    sTitle = getResources().getString(R.string.d_warning);

                    int nScreenStatusOn = getTaskState(1);
                    int nScreenStatusOff = getTaskState(2);

                    sMessage = getResources().getString(R.string.s_main_tasks_are_inactive);

                    if ((nScreenStatusOn != 2) || (nScreenStatusOff != 2)) {
                        sMessage += " (";
                    }

                    if (nScreenStatusOn != 2) {
                        sMessage += getResources().getString(R.string.s_task_screen_on);
                    }

                    // The separator appears only when both parts are added; with just one part the
                    // text is "<inactive> (<part>)".
                    if ((nScreenStatusOn != 2) && (nScreenStatusOff != 2)) {
                        sMessage += "; ";
                    }

                    if (nScreenStatusOff != 2) {
                        sMessage += getResources().getString(R.string.s_task_screen_off);
                    }

                    if ((nScreenStatusOn != 2) || (nScreenStatusOff != 2)) {
                        sMessage += ")";
                    }

                    sButtom_1 = getResources().getString(R.string.button_ok);
                    sButtom_2 = "";
                    sButtom_3 = "";
                    break;

                case 9:

                    sTitle = getResources().getString(R.string.l_buy_button);
                    sMessage = getResources().getString(R.string.d_buy_full_version);
                    sButtom_1 = getResources().getString(R.string.button_ok);
                    sButtom_2 = getResources().getString(R.string.button_dont);
                    sButtom_3 = "";

                    break;
                case 51:

                    sTitle = getResources().getString(R.string.s_rodo_title);
                    sMessage = getResources().getString(R.string.s_rodo_body_1) + " " + //
                            getResources().getString(R.string.s_rodo_body_2);
                    sButtom_1 = getResources().getString(R.string.s_rodo_acceptance);
                    sButtom_2 = getResources().getString(R.string.s_rodo_rejection);
                    sButtom_3 = getResources().getString(R.string.s_rodo_more);
                    nValue = 0;

                    break;
                case 50:

                    sTitle = getResources().getString(R.string.s_rodo_title);
                    sMessage = getResources().getString(R.string.s_rodo_withdrawal_of_consent);
                    sButtom_1 = getResources().getString(R.string.button_ok);
                    sButtom_2 = getResources().getString(R.string.button_dont);
                    sButtom_3 = "";
                    nValue = 0;

                    break;
            }

            // Only one dialog at a time: while dialogFragment is still set, a second request is
            // dropped.
            if (!sTitle.equals("") && (dialogFragment == null)) {
                android.app.FragmentManager fm = getFragmentManager();
                android.app.FragmentTransaction ft = fm.beginTransaction();
                // An earlier fragment tagged "dialog" is looked up so it can be removed before a
                // new one takes the tag, in the same transaction that shows the new one.
                android.app.Fragment prev = fm.findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                dialogFragment = DialogFactory.create(dialogId, sTitle, sMessage, sButtom_1, sButtom_2, sButtom_3, nValue);
                dialogFragment.show(ft, "dialog");
            }
        } catch (Exception E) {
        }
    }

    /**
     * Starts the service through serviceController; onCreate and onRestoreInstanceState both call
     * it.
     */
    protected void initServices(Bundle savedInstanceState) {

        try {
            serviceController.start(0, 0, null, null);

            if (savedInstanceState != null) {
                savedInstanceState.containsKey("list_main_districtes");
            }
        } catch (Exception E) {
        }
    }

    /**
     * With false this does nothing. With true it builds a fresh fragment for currentMode.
     */
    protected void refreshFragment(boolean notifyActivated) {

        try {
            if (notifyActivated)
                showFragment(currentMode, null, false, false, 0, null);
        } catch (Exception e) {
        }
    }

    /**
     * Called from the ticker thread; the text update is posted to the UI thread because views may
     * only be changed there. Output looks like "14:05:09".
     */
    public void updateClock() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sTime = AppMethodsDate.GetDateTime_V1("HH:mm:ss");
                    // clockView is looked up again in each initViews, so the ticker always writes
                    // to the current layout's label.
                    clockView.setText(sTime);
                } catch (Exception E) {
                }
            }
        });
    }

    /**
     * Only reloads the saved mode; the next showFragment for currentMode uses it.
     */
    protected void initState() {

        loadMode();

    }

    /**
     * Each call stops the ticker last stored in clockRunnable and starts a new one. onPause stops
     * it too.
     */
    protected void initViews() {
        try {
            adLayout = (LinearLayout) findViewById(R.id.am_ll_admob);

            clockView = (TextView) findViewById(R.id.am_tv_time);

            if (clockRunnable != null)
                ((ClockTicker) clockRunnable).stop();
            clockRunnable = new ClockTicker();
            clockThread = new Thread(clockRunnable);
            clockThread.start();
        } catch (Exception E) {
        }
    }

    /**
     * Each code is checked on its own: 100 reapplies language, 101 info, 102 tasks, 1 menu, 10
     * edit the Alarm in obj, 11 and 15 send broadcast 5, 12 asks to delete, 13 opens a new task
     * edit, 500 handles the license result in arg1, 600 finishes. Returning false lets
     * Handler.handleMessage run as well.
     */
    class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            int code = msg.what;
            int param1 = msg.arg1;

            if (code == 100) {
                applyConfiguration(1);
            }

            if (code == 102) {
                showFragment(10, null, true, false, 0, null);
            }

            if (code == 101) {
                showFragment(20, null, true, false, 0, null);
            }

            if (code == 1) {
                refreshMenu();
            }

            if (code == 10) {
                showFragment(11, msg.obj, false, true, 0, null);
            }

            if (code == 11) {
                showFragment(10, null, false, true, 0, null);

                sendControlBroadcast(5, false, false);
            }

            if (code == 12) { // task delete action
                Alarm task = null;

                if (msg.obj != null) {
                    task = (Alarm) msg.obj;
                }

                if (task != null) {
                    // The alarm is read again by id, so the check uses the stored mode rather than
                    // the copy in the message.
                    Alarm eventuallyUpdated = AlarmHelper.findAlarm(app, task.getId());
                    if (eventuallyUpdated != null) {

                        // Alarms with mode 1 or 2, the two getTaskState checks, cannot be deleted;
                        // any other alarm gets the confirmation dialog 3.
                        if ((eventuallyUpdated.getMode() == 1) || //
                                (eventuallyUpdated.getMode() == 2)) {
                            AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.d_warning),
                                    getResources().getString(R.string.d_you_can_not_delete));
                        } else {
                            showDialogFor(3, msg.obj);
                        }
                    }
                }
            }
            if (code == 13) { // task edit action
                showFragment(11, null, false, true, 0, null);
            }

            if (code == 15) {

                sendControlBroadcast(5, false, false);

            }

            // arg1 0 schedules the buy dialog (id 2), 1 schedules the retry dialog (id 1), and 2
            // shows the current fragment again.
            if (code == 500) {
                if (param1 == 0) {
                    showDialogLater(2);
                }
                if (param1 == 1) {
                    showDialogLater(1);
                }

                if (param1 == 2) {
                    refreshFragment(true);
                }
            }

            if (code == 600) {
                finish();
            }

            return false;

        }
    }

    /**
     * Runs on its own thread and loops once a second until stop is called or the thread is
     * interrupted; the label changes only while the activity is resumed.
     */
    public class ClockTicker implements Runnable {

        /**
         * volatile so that stop, called on the main thread, is seen by the loop on the ticker
         * thread.
         */
        private volatile boolean stopRequested = false;

        private void setStopped(boolean state) {
            if (this.stopRequested != state)
                this.stopRequested = state;
        }

        public void stop() {
            setStopped(true);
        }

        @Override
        public void run() {

            setStopped(false);
            // Both the interrupt flag and stopRequested are checked each pass, so stopping takes
            // effect within at most one sleep.
            while (!Thread.currentThread().isInterrupted() && !stopRequested) {
                try {
                    if (resumed) {
                        updateClock();
                    }

                    Thread.sleep(1000);

                } catch (InterruptedException intEx) {
                    // Sleep clears the interrupt flag; setting it again lets the loop condition
                    // see it and end.
                    Thread.currentThread().interrupt();
                } catch (Exception ignored) {
                }

            }
        }
    }
}
