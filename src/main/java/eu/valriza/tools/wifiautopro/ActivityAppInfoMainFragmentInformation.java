/*
 * Shows the app description: each entry of the array_application_description string array becomes
 * one line of a single text view.
 */
package eu.valriza.tools.wifiautopro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityAppInfoMainFragmentInformation extends Fragment {

    public ActivityAppInfoMainFragmentInformation() {
        // Empty constructor required for fragment subclasses
    } // ActivityAppInfoMainFragmentInformation

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.activity_app_info_fragment_information, container, false);

        ConfigureInfoDialog(rootView);

        return rootView;

    } // onCreateView


    private void ConfigureInfoDialog(View rootView) {

        String s_InfoDialogMessageSecond;
        TextView apifi_tv_information_desc;

        try {

            String[] a_message = getResources().getStringArray(R.array.array_application_description);

            s_InfoDialogMessageSecond = "";
            if (a_message.length > 0) {
                for (int i = 0; i < a_message.length; i++) {
                    // Unlike the other pages, a separator follows every entry, including the last,
                    // so the text ends with a line break. An empty array gives an empty string.
                    s_InfoDialogMessageSecond = s_InfoDialogMessageSecond + a_message[i] + System.getProperty("line.separator");
                }
            }

            apifi_tv_information_desc  = (TextView) rootView.findViewById(R.id.apifi_tv_information_desc);
            // If anything before this line throws, the view keeps the text its layout defines.
            apifi_tv_information_desc.setText(s_InfoDialogMessageSecond);
        }
        catch (Exception e) { /* null */ }

    } // ConfigureInfoDialog





} // ActivityAppInfoMainFragmentInformation
