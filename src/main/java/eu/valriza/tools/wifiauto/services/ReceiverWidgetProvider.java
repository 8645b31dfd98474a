/*
 * Forwards home-screen widget events to a ServiceStarter in widget mode and tags each with a mode
 * number. Updates send 1, deletions 2, a Wi-Fi button click 3 and a service button click 4. Clicks
 * are recognized by the custom action strings and the start_service flag that the widget's click
 * intents carry.
 */
package eu.valriza.tools.wifiauto.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ReceiverWidgetProvider extends AppWidgetProvider {
    private ServiceStarter starter = null;

    /**
     * These strings must match the actions UpdateWidgetService sets on the widget click intents,
     * or clicks are ignored.
     */
    public static String ACTION_CLICK_WIFI = "waoc_click1";
    public static String ACTION_CLICK_SERVICE = "waoc_click2";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        try {
            starter = new ServiceStarter(
                    context,
                    ServiceStarter.StarterMode.D_STS_WIDGET,
                    null);

            // The deleted ids go only to the state broadcast; no widget ids are passed for
            // starting the service.
            starter.start(
                    0,
                    2,
                    null,
                    appWidgetIds);
        }
        catch(Exception e) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts to onUpdate and onDeleted before
        // the click handling below runs.
        super.onReceive(context, intent);

        try {
            int[] appWidgetIds;

            appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            String action = intent.getAction();
            boolean startService;

            // Only intents built with start_service set to true, as the widget buttons are, reach
            // the click branches. Ordinary update broadcasts lack the flag and stop here.
            startService = intent.getBooleanExtra("start_service", false);

            // A fresh starter has an empty lastIdentifier, so in widget mode bAlreadyStarted is
            // false. Whether a restart happens then depends only on the service's running flag.
            starter = new ServiceStarter(
                    context,
                    ServiceStarter.StarterMode.D_STS_WIDGET,
                    null);

            if (startService) {

                if (action.equals(ACTION_CLICK_WIFI)) {
                    starter.start(
                            0,
                            3,
                            appWidgetIds,
                            appWidgetIds);
                }

                if (action.equals(ACTION_CLICK_SERVICE)) {

                    starter.start(
                            0,
                            4,
                            appWidgetIds,
                            appWidgetIds);
                }
            }
        }
        catch(Exception e) {

        }
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {
            // Ignores the ids passed in and fetches every instance of this provider, so one update
            // refreshes all placed widgets.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, ReceiverWidgetProvider.class));

            starter = new ServiceStarter(
                    context,
                    ServiceStarter.StarterMode.D_STS_WIDGET,
                    null);

            starter.start(
                    0,
                    1,
                    allWidgetIds,
                    allWidgetIds);
        }
        catch(Exception e) {

        }
    }
}
