/*
 * Draws the home-screen widget. For each widget id it builds a RemoteViews from the widget layout,
 * picks the Wi-Fi and service button images from the given states, and wires the buttons and
 * background to pending intents. The button intents go back to ReceiverWidgetProvider with the
 * start_service flag and the widget ids, which is how clicks reach the service starter. When
 * started as a service, it redraws the widgets in a fixed off state and stops itself.
 */
package eu.valriza.tools.wifiauto.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import eu.valriza.tools.wifiauto.MainActivity;
import eu.valriza.tools.wifiautopro.R;

public class UpdateWidgetService extends Service {

    //----------------------------------------------------------------------------------------------
    // Public Methods for UpdateWidgetService (Class)
    //----------------------------------------------------------------------------------------------

    public static void updateWidgets(
            Context context, int[] appWidgetIds,
            NetworkController.WifiState wifiState, boolean serviceEnabled) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // A null id array throws here; in onStart that is caught and the service still stops.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(
                    context.getPackageName(),
                    R.layout.widget_layout);

            // Only the three known states change the Wi-Fi image; X_UNKNOW leaves whatever the
            // layout defines.
            if (wifiState == NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF) {
                views.setImageViewResource(
                        R.id.wl_ib_wifi_on,
                        R.drawable.na_selector_ib_wifi_disabled);
            }

            if (wifiState == NetworkController.WifiState.B_WIFI_ON__CONNECTION_OFF) {
                views.setImageViewResource(
                        R.id.wl_ib_wifi_on,
                        R.drawable.na_selector_ib_wifi_switching);
            }

            if (wifiState == NetworkController.WifiState.C_WIFI_ON__CONNECTION_ON) {
                views.setImageViewResource(
                        R.id.wl_ib_wifi_on,
                        R.drawable.na_selector_ib_wifi_enabled);
            }

            views.setImageViewResource(
                    R.id.wl_ib_service_on,
                    (serviceEnabled) ? R.drawable.na_selector_ib_service_enabled :
                            R.drawable.na_selector_ib_service_disabled);

            Intent activityIntent = new Intent(context, MainActivity.class);
            Intent wifiClickIntent = new Intent(context, ReceiverWidgetProvider.class);
            wifiClickIntent.putExtra("start_service", true);
            wifiClickIntent.setAction(ReceiverWidgetProvider.ACTION_CLICK_WIFI);
            // Each widget's button carries the whole id array, not just its own id, so a click on
            // any widget reports all of them.
            wifiClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            Intent serviceClickIntent = new Intent(context, ReceiverWidgetProvider.class);
            serviceClickIntent.putExtra("start_service", true);
            serviceClickIntent.setAction(ReceiverWidgetProvider.ACTION_CLICK_SERVICE);
            serviceClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Tapping the layout background opens MainActivity.
            PendingIntent activityPendingIntent = PendingIntent.getActivity(
                    context, 1, activityIntent, 0);

            // Both button intents use request code 0 but differ in action, so they are distinct
            // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
            // current id array.
            PendingIntent wifiClickPendingIntent = PendingIntent.getBroadcast(
                    context, 0, wifiClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent serviceClickPendingIntent = PendingIntent.getBroadcast(
                    context, 0, serviceClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.wl_ib_wifi_on, wifiClickPendingIntent);
            views.setOnClickPendingIntent(R.id.wl_ib_service_on, serviceClickPendingIntent);
            views.setOnClickPendingIntent(R.id.wl_ll_layout, activityPendingIntent);

            // use the id's of the widget!
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    //----------------------------------------------------------------------------------------------
    // Override Methods for UpdateWidgetService (Class)
    //----------------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return(null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            // Always draws the Wi-Fi-off image and the disabled service image, whatever the real
            // state is.
            UpdateWidgetService.updateWidgets(
                    this.getApplicationContext(),
                    appWidgetIds,
                    NetworkController.WifiState.A_WIFI_OFF__CONNECTION_OFF,
                    false);
        }
        catch(Exception e) {

        }

        // This runs after the try, so the service stops itself even when the update failed.
        stopSelf();
    }
}
