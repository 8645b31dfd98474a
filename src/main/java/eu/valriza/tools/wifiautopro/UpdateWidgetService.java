/*
 * Draws the home-screen widgets. For each widget id it builds views whose wifi icon reflects one
 * of three wifi/connection states and whose service icon reflects an on/off flag, then wires the
 * click handlers. When started as a service it draws every given widget in the wifi-off,
 * service-off state and stops itself at once. configureWidget is static and can be called without
 * the service running.
 */
package eu.valriza.tools.wifiautopro;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class UpdateWidgetService extends Service {

	@Override
	public void onStart(Intent intent, int startId) {
		// Any exception, such as a null intent or a missing id array making the loop throw, is
		// swallowed so that stopSelf below still runs.
		try {
			int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);	
			configureWidget(getApplicationContext(), allWidgetIds, 
							ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF, 
							false);
		}
	    catch(Exception e) {}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent genIntent) {
		return null;
	}

	public static void configureWidget(Context context, int[] local_allWidgetIds, 
										ConnectivityCenter.WifiFullStatus wifi_full_status,
										boolean service_state) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Each widget gets a fresh RemoteViews. A status other than the three checked below leaves
		// the wifi image unset for that update.
		for (int widgetId : local_allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			if (wifi_full_status == ConnectivityCenter.WifiFullStatus.A_WIFI_OFF__CONNECTION_OFF) remoteViews.setImageViewResource(R.id.wl_ib_wifi_on, R.drawable.na_selector_ib_wifi_disabled);
			if (wifi_full_status == ConnectivityCenter.WifiFullStatus.B_WIFI_ON__CONNECTION_OFF) remoteViews.setImageViewResource(R.id.wl_ib_wifi_on, R.drawable.na_selector_ib_wifi_switching);
			if (wifi_full_status == ConnectivityCenter.WifiFullStatus.C_WIFI_ON__CONNECTION_ON) remoteViews.setImageViewResource(R.id.wl_ib_wifi_on, R.drawable.na_selector_ib_wifi_enabled);
			if (service_state == true) remoteViews.setImageViewResource(R.id.wl_ib_service_on, R.drawable.na_selector_ib_service_enabled);
				else remoteViews.setImageViewResource(R.id.wl_ib_service_on, R.drawable.na_selector_ib_service_disabled);
			        
			// The click intents don't depend on widgetId, so every widget gets the same three
			// targets. Each broadcast carries the whole id array rather than only the widget being
			// drawn.
			Intent intent_activity = new Intent(context, ActivityMain.class);
			Intent intent_widget_wifi = new Intent(context, ReceiverWidgetProvider.class);
			intent_widget_wifi.putExtra("start_service", true);
			intent_widget_wifi.setAction(ReceiverWidgetProvider.WIDGET_ACTION_ONCLICK_WIFI);
			intent_widget_wifi.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, local_allWidgetIds);
			Intent intent_widget_service = new Intent(context, ReceiverWidgetProvider.class);
			intent_widget_service.putExtra("start_service", true);
			intent_widget_service.setAction(ReceiverWidgetProvider.WIDGET_ACTION_ONCLICK_SERVICE);
			intent_widget_service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, local_allWidgetIds);
	
			PendingIntent pending_intent_activity = PendingIntent.getActivity(context, 1, intent_activity, 0);
			// Both broadcasts share request code 0 but differ in action, so they resolve to two
			// separate PendingIntents. FLAG_UPDATE_CURRENT replaces their extras with the current
			// id array.
			PendingIntent pending_intent_widget_wifi = PendingIntent.getBroadcast(context, 0, intent_widget_wifi, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pending_intent_widget_service = PendingIntent.getBroadcast(context, 0, intent_widget_service, PendingIntent.FLAG_UPDATE_CURRENT);
			
			remoteViews.setOnClickPendingIntent(R.id.wl_ib_wifi_on, pending_intent_widget_wifi);
			remoteViews.setOnClickPendingIntent(R.id.wl_ib_service_on, pending_intent_widget_service);
			remoteViews.setOnClickPendingIntent(R.id.wl_ll_layout, pending_intent_activity); 
	
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
