/*
 * Builds the help page. Six text views each show one formatted sentence, one for each pairing of
 * the listen setting (off or on) with the Wi-Fi setting (off, switch or on). Three further views
 * show recent-event lists for the Wi-Fi, mobile and service-user groups, read through
 * AppLastClicks. getParseString fills one shared resource template with three active or inactive
 * words and turns each '#' into a line break.
 */
package eu.valriza.tools.wifiautopro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityAppInfoMainFragmentHelp extends Fragment {

    public ActivityAppInfoMainFragmentHelp() {
        // Empty constructor required for fragment subclasses
    } // ActivityAppInfoMainFragmentHelp

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.activity_app_info_fragment_help, container, false);

        // The views are filled before the root is returned, so the page appears already populated.
        ConfigureInfoDialog(rootView);

        return rootView;

    } // onCreateView

    private void ConfigureInfoDialog(View rootView) {

        TextView apifh_tv_service_listen_off_wifi_off, apifh_tv_service_listen_on_wifi_off, apifh_tv_service_listen_off_wifi_switch, apifh_tv_service_listen_off_wifi_on, apifh_tv_service_listen_on_wifi_switch, apifh_tv_service_listen_on_wifi_on;
        TextView apifh_tv_last_wifi_desc, apifh_tv_last_mobile_desc, apifh_tv_last_events_desc;

        // A single try covers every view. If one lookup or read fails, the views after it are left
        // with their layout text.
        try {

            apifh_tv_service_listen_off_wifi_off = (TextView) rootView.findViewById(R.id.apifh_tv_service_listen_off_wifi_off);
            apifh_tv_service_listen_off_wifi_off.setText(getParseString(1));

            apifh_tv_service_listen_off_wifi_switch = (TextView) rootView.findViewById(R.id.apifh_tv_service_listen_off_wifi_switch);
            apifh_tv_service_listen_off_wifi_switch.setText(getParseString(2));

            apifh_tv_service_listen_off_wifi_on = (TextView) rootView.findViewById(R.id.apifh_tv_service_listen_off_wifi_on);
            apifh_tv_service_listen_off_wifi_on.setText(getParseString(3));

            apifh_tv_service_listen_on_wifi_off = (TextView) rootView.findViewById(R.id.apifh_tv_service_listen_on_wifi_off);
            apifh_tv_service_listen_on_wifi_off.setText(getParseString(4));

            apifh_tv_service_listen_on_wifi_switch = (TextView) rootView.findViewById(R.id.apifh_tv_service_listen_on_wifi_switch);
            apifh_tv_service_listen_on_wifi_switch.setText(getParseString(5));

            apifh_tv_service_listen_on_wifi_on = (TextView) rootView.findViewById(R.id.apifh_tv_service_listen_on_wifi_on);
            apifh_tv_service_listen_on_wifi_on.setText(getParseString(6));

            // wifi group
            apifh_tv_last_wifi_desc = (TextView) rootView.findViewById(R.id.apifh_tv_last_wifi_desc);
            // Each group gets its own AppLastClicks built on the application context, not on the
            // activity.
            final AppLastClicks alc_1 = new AppLastClicks(getActivity().getApplicationContext(), AppLastClicks.eTypeEvents.A_TE_WIFI_SYSTEM);
            apifh_tv_last_wifi_desc.setText(alc_1.getLastClickListString());

            // mobile group
            apifh_tv_last_mobile_desc = (TextView) rootView.findViewById(R.id.apifh_tv_last_mobile_desc);
            final AppLastClicks alc_2 = new AppLastClicks(getActivity().getApplicationContext(), AppLastClicks.eTypeEvents.B_TE_MOBILE_SYSTEM);
            apifh_tv_last_mobile_desc.setText(alc_2.getLastClickListString());

            // service group
            apifh_tv_last_events_desc = (TextView) rootView.findViewById(R.id.apifh_tv_last_events_desc);
            final AppLastClicks alc_3 = new AppLastClicks(getActivity().getApplicationContext(), AppLastClicks.eTypeEvents.C_TE_SERVICE_USER);
            apifh_tv_last_events_desc.setText(alc_3.getLastClickListString());

        }
        catch (Exception e) { /* null */ }

    } // ConfigureInfoDialog

    /**
     * Chooses the three words by mode: 1 gives inactive, inactive, inactive; 2 gives inactive,
     * active, inactive; 3 gives inactive, active, active; 4 gives active, inactive, inactive; 5
     * gives active, active, inactive; 6 gives active, active, active. Modes outside 1 to 6 return
     * an empty string.
     */
    private String getParseString(int i_mode) {

        String s_message;
        String s_return, s_base_desc, s_base_active, s_base_inactive;

        // Starting from the empty string means an unknown mode reaches the split below and comes
        // out as "".
        s_return = "";

        s_base_desc = getResources().getString(R.string.d_help_service_listen_x_wifi_x);
        s_base_active = getResources().getString(R.string.d_active);
        s_base_inactive = getResources().getString(R.string.d_inactive);

        switch (i_mode) {
            case 1:
                s_return = String.format(s_base_desc, s_base_inactive, s_base_inactive, s_base_inactive);
                break;
            case 2:
                s_return = String.format(s_base_desc, s_base_inactive, s_base_active, s_base_inactive);
                break;
            case 3:
                s_return = String.format(s_base_desc, s_base_inactive, s_base_active, s_base_active);
                break;
            case 4:
                s_return = String.format(s_base_desc, s_base_active, s_base_inactive, s_base_inactive);
                break;
            case 5:
                s_return = String.format(s_base_desc, s_base_active, s_base_active, s_base_inactive);
                break;
            case 6:
                s_return = String.format(s_base_desc, s_base_active, s_base_active, s_base_active);
                break;
            default: break;
        }

        s_message = "";

        // Splits on '#', so "a#b#c" becomes "a", line separator, "b", line separator, "c". split
        // drops trailing empty pieces, so a trailing '#' adds no final break. An empty input
        // yields one empty piece.
        String[] messages = s_return.split("#");
        if (messages.length > 0) {
            for (int i = 0; i < messages.length; i++) {
                // The separator goes only between pieces, never after the last one.
                if (i < messages.length - 1) {
                    s_message = s_message + messages[i] + System.getProperty("line.separator");
                }
                else {
                    s_message = s_message + messages[i];
                }
            }
        }
        return s_message;
    } // getParseString


} // ActivityAppInfoMainFragmentHelp
