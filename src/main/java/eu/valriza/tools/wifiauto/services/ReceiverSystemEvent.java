/*
 * Turns system broadcasts into integer operation codes and hands them to a ServiceStarter in
 * receiver mode. The broadcasts covered are Wi-Fi state, network and connectivity changes, screen
 * on/off and boot completion. Stored settings decide what is forwarded: event forwarding needs the
 * service to be enabled, while the boot path needs the boot-start setting. A stored timestamp
 * limits screen-on triggers to one per ten seconds.
 */
package eu.valriza.tools.wifiauto.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiautopro.AppMethodsDate;

public class ReceiverSystemEvent extends BroadcastReceiver {
    /**
     * Recreated on every broadcast, so no starter state survives between events.
     */
    private ServiceStarter starter = null;

    public ReceiverSystemEvent() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            PrefsStore prefsStore = new PrefsStore(context);
            PrefsStore.SettingsSnapshot settingsSnapshot = prefsStore.getSettings();

            boolean v_send_operation = false, v_send_start = false, screenTrigger = false;
            int v_operation = 0;
            // A null action makes the first equals call throw, and the outer catch then drops the
            // broadcast without starting anything.
            String action = intent.getAction();

                // When the service is disabled, only the boot check below runs.
                if (settingsSnapshot.serviceEnabled) {

                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                    int wifiState = intent.getIntExtra(
                            WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);

                    // Maps each WifiManager state to its own code: 10 for unknown, and 11 to 14
                    // for disabling, disabled, enabling and enabled. Any other value leaves
                    // v_operation at 0.
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING :
                            v_operation = 11;
                            break;
                        case WifiManager.WIFI_STATE_DISABLED :
                            v_operation = 12;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING :
                            v_operation = 13;
                            break;
                        case WifiManager.WIFI_STATE_ENABLED :
                            v_operation = 14;
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN :
                            v_operation = 10;
                            break;
                    }

                    // Both flags are set, so the send-operation branch at the end wins and the
                    // code is passed on.
                    v_send_operation = true;
                    v_send_start = true;
                }

                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                    v_operation = 15;
                    v_send_operation = true;
                    v_send_start = true;
                }

                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    v_operation = 16;
                    v_send_operation = true;
                    v_send_start = true;
                }

                if (action.equals(Intent.ACTION_SCREEN_ON) ||
                    action.equals(Intent.ACTION_SCREEN_OFF)) {

                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        long lastScreenOn = prefsStore.getLong(PrefsStore.KEY_LAST_SCREEN_ON);
                        long currentTime = AppMethodsDate.getTimeInMillis();
                        // Only trigger if the last screen-on event is more than 10 seconds ago
                        if ((currentTime - lastScreenOn) > 10000L) {
                            screenTrigger = true;
                            // The time is stored only when a trigger fires, so the window is
                            // measured from the last accepted screen-on. With 1000 ms stored,
                            // events at 8000 and 10500 are ignored, and 12000 triggers and becomes
                            // the new base.
                            prefsStore.putLong(
                                    PrefsStore.KEY_LAST_SCREEN_ON,
                                    currentTime);
                        }
                        // The code 20 is sent even inside the ten-second window; only
                        // screenTrigger, passed on as mode 1 or 0, reflects the debounce.
                        v_operation = 20;
                    }

                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        v_operation = 21;
                    }

                    v_send_operation = true;
                    v_send_start = true;
                }
            }

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

                v_operation = 30;

                // Boot is handled even when the service is disabled. With bootStart set, it
                // records that boot was handled and requests a plain start.
                if (settingsSnapshot.bootStart) {
                    prefsStore.putBoolean(
                            PrefsStore.KEY_BOOT_HANDLED,
                            true);

                    v_send_start = true;
                }
            }

            // In receiver mode the starter broadcasts the operation to a running service and
            // restarts the service only when no service identifier is published.
            starter = new ServiceStarter(
                    context,
                    ServiceStarter.StarterMode.C_STS_RECEIVER_SYSTEM,
                    null);

            // Event paths forward their code with the screen flag as mode. The boot path sets only
            // v_send_start, so it calls start with operation and mode both 0.
            if (v_send_operation) {
                starter.start(v_operation, screenTrigger ? 1 : 0, null, null);

            }
            else if (v_send_start) {
                starter.start(0, 0, null, null);
            }
        }
        catch(Exception e) {

        }
    }
}
