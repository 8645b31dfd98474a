/*
 * Starts, stops and notifies the app's main background service for an activity, a system receiver
 * or a widget. start checks the service's published identifier, its running flag and a busy flag
 * to decide whether the service is already up, and if so broadcasts the operation at once.
 * Otherwise it stops any old service and alarm, launches a thread that polls for the new
 * identifier and broadcasts once it appears, then starts the service with a repeating alarm, or
 * schedules a job on Android O and later. scheduleStop polls for a user stop, tears everything
 * down and notifies the optional Handler.
 */
package eu.valriza.tools.wifiauto.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.AppMethodsDate;

import java.util.Calendar;

public class ServiceStarter {

    //----------------------------------------------------------------------------------------------
    // Variables for ServiceStarter (Class)
    //----------------------------------------------------------------------------------------------

    private Context context = null;
    /**
     * This handler is optional; when it is null, scheduleStop's completion message is not sent.
     */
    private Handler handler = null;
    /**
     * Holds the identifier last seen from the service. The wait thread writes it and start reads
     * it on the caller's thread, so it is volatile. Each new starter begins with it empty.
     */
    private volatile String lastIdentifier = "";
    private StarterMode mode = StarterMode.A_STS_UNKNOWN;
    /**
     * True from launching a wait or stop thread until that thread finishes its work; while it is
     * true, start treats the service as already started.
     */
    private volatile boolean busy = false;
    private Thread waitThread = null;
    private Thread stopThread = null;
    /**
     * Built on the first broadcast and then reused, so later broadcasts overwrite the same extras
     * rather than starting from a fresh intent.
     */
    private Intent broadcastIntent = null;

    //----------------------------------------------------------------------------------------------
    // Constructor for ServiceStarter (Class)
    //----------------------------------------------------------------------------------------------

    public ServiceStarter(Context context, StarterMode mode, Handler handler) {
        this.context = context;
        this.mode = mode;
        this.handler = handler;
    }

    //----------------------------------------------------------------------------------------------
    // Priavte Methods for ServiceStarter (Class)
    //----------------------------------------------------------------------------------------------

    private void sendHandlerMessage(int id) {

        // The system and widget receivers pass a null handler, so for them this does nothing.
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();

            msg.what = id;
            msg.arg1 = 0;
            msg.arg2 = 0;

            this.handler.sendMessage(msg);
        }
    }

    /**
     * The int parameter mode shadows the field: this.mode is the StarterMode, while mode is the
     * caller's value put into the extras.
     */
    private void broadcastState(int operation, int mode, int[] widgetIds) {

        try {
            if (this.broadcastIntent == null) {

                // The action is the service package name from AppMethods plus a suffix that
                // differs between receiver and widget mode. Activity and unknown modes create no
                // intent, so nothing is sent.
                if (this.mode == StarterMode.C_STS_RECEIVER_SYSTEM) {
                    String packagePrefix = AppMethods.getPackageNameService(
                            this.context.getApplicationContext(),
                            true);

                    packagePrefix = packagePrefix + ".f_r1_na_s";
                    this.broadcastIntent = new Intent(packagePrefix);
                }

                if (this.mode == StarterMode.D_STS_WIDGET) {
                    String packagePrefix = AppMethods.getPackageNameService(
                            this.context.getApplicationContext(),
                            true);

                    packagePrefix = packagePrefix + ".f_r3_na_s";
                    this.broadcastIntent = new Intent(packagePrefix);
                }
            }

            if (this.broadcastIntent != null) {
                if (this.mode == StarterMode.C_STS_RECEIVER_SYSTEM) {
                    this.broadcastIntent.putExtra("i_operation", operation);
                    this.broadcastIntent.putExtra("i_mode", mode);
                }

                // Widget mode sends its mode under a different key and adds the widget ids, which
                // may be null.
                if (this.mode == StarterMode.D_STS_WIDGET) {
                    this.broadcastIntent.putExtra("i_widget_mode", mode);
                    this.broadcastIntent.putExtra("widget_id", widgetIds);
                }

                this.context.sendBroadcast(broadcastIntent);
            }
        }
        catch(Exception e) {

        }
    }
    //----------------------------------------------------------------------------------------------
    // Public Methods for ServiceStarter (Class)
    //----------------------------------------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context) {
            // Schedules a job with the fixed id 0 that may run after at least 10 s and must run
            // within 30 s. Scheduling again with the same id replaces a pending job rather than
            // adding another.
            ComponentName jobService = new ComponentName(context, TestJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(0, jobService);
            builder.setMinimumLatency(10 * 1000);
            builder.setOverrideDeadline(30 * 1000);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void startServiceCompat(Context context, Intent intent) {

        // From Android O a background app must use startForegroundService, and the started service
        // is then expected to call startForeground soon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Each flag selects one teardown step. Unbinding also needs a non-null connection, and every
     * failure is swallowed.
     */
    private static void stopAll(
            Context context, ServiceConnection serviceConnection,
            boolean stopService, boolean unbindService, boolean stopAlarm) {

        try {
            Context applicationContext = context.getApplicationContext();

            Intent intent = new Intent(
                    applicationContext,
                    ServiceMainApplication.class);

            if (stopService) {
                applicationContext.stopService(intent);
            }

            if (unbindService) {
                if (serviceConnection != null)
                    context.unbindService(serviceConnection);
            }

            if (stopAlarm) {
                AlarmManager alarmManager =
                        (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                // PendingIntent matching ignores extras, so this finds the alarm that
                // startAndSchedule set with the same request code 0, even though that intent
                // carried extras. Flags 0 also create a PendingIntent when none exists, and
                // cancelling it removes it from the system.
                PendingIntent pendingIntent =
                        PendingIntent.getService(context, 0, intent, 0);

                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
        catch(Exception e) {

        }
    }

    private static void startAndSchedule(
            Context context, ServiceConnection serviceConnection,
            boolean startService, boolean bindService, boolean startAlarm,
            int mode, String identifier, int[] widgetIds) {

        try {

            // On Android O and later only the job is scheduled; the service intent, its extras and
            // the alarm are built only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                scheduleJob(context);
            }
            else {

                Intent intent = new Intent(
                        context.getApplicationContext(),
                        ServiceMainApplication.class);

                // These extras carry the start mode, the new identifier and the widget ids into
                // the service.
                intent.putExtra("von_mode", mode);
                intent.putExtra("s_identifier", identifier);
                intent.putExtra("widget_id", widgetIds);

                if (startService) {
                    startServiceCompat(context, intent);
                }

                // The alarm first fires one second from now, then every 10 s, and wakes the
                // device. start always cancels the old PendingIntent beforehand, so this one is
                // created fresh and carries the new extras instead of stale ones.
                if (startAlarm) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.SECOND, 1);

                    AlarmManager alarmManager =
                            (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                    PendingIntent pendingIntent =
                            PendingIntent.getService(context, 0, intent, 0);

                    alarmManager.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(),
                            10 * 1000,
                            pendingIntent);
                }
            }

        }
        catch (Exception e) {

        }
    }

    private boolean isRunning(Thread thread) {

        // A started thread counts until it ends, also while it sleeps between polls; a new or
        // finished one gives false.
        if (thread == null) return(false);

        if (thread.isAlive()) return(true);

        return(false);
    }

    /**
     * Only one wait thread runs per starter; a call made while one is alive does nothing, and its
     * operation is not broadcast.
     */
    private void waitAndBroadcast(int operation, int mode, int[] widgetIds) {

        if (!isRunning(waitThread)) {

            final int MAX_WAIT = 10;

            Runnable runnableLoop = new Runnable() {
                @Override
                public void run() {
                    try {
                        String serviceIdentifier = ServiceMainApplication.getIdentifier();
                        int cnt = 0;

                        // Polls at most 10 times at 500 ms, about five seconds in all, for the
                        // service to publish a non-empty identifier.
                        while (serviceIdentifier.equals("") && (cnt < MAX_WAIT)) {
                            cnt = cnt + 1;

                            Thread.sleep(500);

                            serviceIdentifier = ServiceMainApplication.getIdentifier();
                        }

                        // If the service never published an identifier, nothing is broadcast, but
                        // busy is still cleared.
                        if (!serviceIdentifier.equals("")) {

                            lastIdentifier = serviceIdentifier;

                            // ServiceStarter.this is needed because the enclosing method's mode
                            // parameter shadows the field.
                            if ((ServiceStarter.this.mode == StarterMode.C_STS_RECEIVER_SYSTEM) ||
                                    (ServiceStarter.this.mode == StarterMode.D_STS_WIDGET)) {
                                broadcastState(operation, mode, widgetIds);
                            }

                        }

                        busy = false;
                    }
                    catch (Exception e) {

                    }
                }
            };

            try {
                busy = true;
                waitThread = new Thread(runnableLoop);
                waitThread.start();
            }
            catch (Exception e) {
                busy = false;
            }
        }
    }

    public void scheduleStop() {


        if (!isRunning(stopThread)) {

            Runnable runnableLoop = new Runnable() {
                @Override
                public void run() {

                    try {
                        boolean stoppedByUser = ServiceMainApplication.getStoppedByUser();
                        int cnt = 0, maxCnt = 10;

                        // Gives the service about five seconds (10 polls of 500 ms) to report a
                        // user stop; the stop below runs whether or not it did.
                        while (!stoppedByUser && (cnt < maxCnt)) {
                            cnt = cnt + 1;

                            Thread.sleep(500);

                            stoppedByUser = ServiceMainApplication.getStoppedByUser();
                        }

                        stopAll(context, null, true, false, true);

                        busy = false;
                        // Tells the owner's handler, if there is one, that the stop sequence has
                        // finished.
                        sendHandlerMessage(600);
                    }
                    catch (Exception e) {

                    }
                }
            };

            try {
                busy = true;
                stopThread = new Thread(runnableLoop);
                stopThread.start();
            }
            catch(Exception e) {
                busy = false;
            }
        }
    }

    public void start(int operation, int mode, int[] widgetIds, int[] stateWidgetIds) {

        try {
            boolean bAlreadyStarted = true;

            String currentIdentifier = ServiceMainApplication.getIdentifier();

            // Activity and widget modes compare identifiers. For example, an empty last identifier
            // against a current "x" gives false, so a fresh starter in these modes never counts as
            // started by identifier alone; last and current both "x" gives true.
            if (this.mode == ServiceStarter.StarterMode.B_STS_ACTIVITY ||
                    this.mode == ServiceStarter.StarterMode.D_STS_WIDGET) {

                // True only when the known identifier equals a non-empty current one
                bAlreadyStarted =
                        (lastIdentifier.equals(currentIdentifier) ||
                            currentIdentifier.equals("") ||
                            !lastIdentifier.equals("")) &&

                        (lastIdentifier.equals(currentIdentifier) ||
                            currentIdentifier.equals("") ||
                            lastIdentifier.equals("")) &&

                        (lastIdentifier.equals(currentIdentifier) ||
                            !currentIdentifier.equals("") ||
                            lastIdentifier.equals("")) &&

                        (!lastIdentifier.equals(currentIdentifier) ||
                            !currentIdentifier.equals("") ||
                            !lastIdentifier.equals(""));

            }

            // Receiver mode restarts only when no identifier has been published; otherwise
            // bAlreadyStarted stays true. Unknown mode also keeps true.
            if ((this.mode == ServiceStarter.StarterMode.C_STS_RECEIVER_SYSTEM) &&
                    currentIdentifier.equals("")) {
                bAlreadyStarted = false;
            }

            // Any one of the three conditions skips the restart. lastIdentifier is then refreshed,
            // and receiver and widget modes broadcast the operation at once.
            if (ServiceMainApplication.getServiceRunning() || this.busy || bAlreadyStarted) {
                this.lastIdentifier = currentIdentifier;

                if ((this.mode == ServiceStarter.StarterMode.C_STS_RECEIVER_SYSTEM) ||
                        (this.mode == ServiceStarter.StarterMode.D_STS_WIDGET)) {

                    broadcastState(operation, mode, stateWidgetIds);
                }
            } else {
                // The new identifier from AppMethodsDate reaches the service only through the
                // start intent built on pre-O versions.
                String serviceIdentifier = AppMethodsDate.getIdentifierDate();

                // The order matters. Clearing the old service and alarm first gives the new alarm
                // a fresh PendingIntent, and launching the wait thread before the start lets it
                // catch the new identifier as soon as it is published.
                stopAll(context, null, true, false, true);
                waitAndBroadcast(operation, mode, stateWidgetIds);
                startAndSchedule(
                        context, null, true, false, true,
                        1, serviceIdentifier, widgetIds);
            }
        }
        catch(Exception e) {

        }
    }

    //----------------------------------------------------------------------------------------------
    // Enum Definitations and other Classes for ServiceStarter (Class)
    //----------------------------------------------------------------------------------------------

    public enum StarterMode{
        A_STS_UNKNOWN(0),
        B_STS_ACTIVITY(1),
        C_STS_RECEIVER_SYSTEM(2),
        D_STS_WIDGET(3);

        private int code;

        StarterMode(int code) {
            this.code = code;
        }
    }
}
