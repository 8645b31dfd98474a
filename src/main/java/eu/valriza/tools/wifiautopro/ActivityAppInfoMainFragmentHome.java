/*
 * Builds the home page of the info screen. A multi-line header lists the pro app name, package,
 * version name and code, a fixed release literal, the device API level, and the licence date.
 * Below it are links that send an email, open the company website, and open the store listing. The
 * licence data is read through AppLicenceDataRecord over VonConfigurations and falls back to "-"
 * when it cannot be read. The purchase title and link are always hidden.
 */
package eu.valriza.tools.wifiautopro;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityAppInfoMainFragmentHome extends Fragment {
    public ActivityAppInfoMainFragmentHome() {
        // Empty constructor required for fragment subclasses
    } // ActivityAppInfoMainFragmentHome

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.activity_app_info_fragment_home, container, false);

        ConfigureInfoDialog(rootView);

        return rootView;

    } // onCreateView

    private void ConfigureInfoDialog(View rootView) {

        TextView apifh_tv_app_info_desc, apifh_tv_app_email_link, apifh_tv_app_www_link, apifh_tv_app_check_version_link, apifh_tv_app_buy_version_link;
        TextView apifh_tv_app_buy_version_tittle;

        String s_message, s_InfoDialogMessageFirst;
        String s_app_name_check;

        try {

            // This name fills the header's first slot and is also the text of the check-version
            // link.
            s_app_name_check = getResources().getString(R.string.d_app_name_pro);

            // The results for codes 1, 2 and 3 are used as the package name, version name and
            // version code in the header.
            String s_package_name = AppMethods.GetAppInfo(getActivity(),1);
            String s_version_name = AppMethods.GetAppInfo(getActivity(),2);
            String s_version_code = AppMethods.GetAppInfo(getActivity(),3);

            String s_api_level = AppMethods.IntToStr(Build.VERSION.SDK_INT);

            VonConfigurations cc = new VonConfigurations(getActivity());
            AppLicenceDataRecord.LicenceDataRecord ldr;
            // The inner try makes a licence read failure show "-" instead of abandoning the whole
            // page.
            try {
                AppLicenceDataRecord cldr = new AppLicenceDataRecord(cc);
                ldr = cldr.GetDataLicence();
            }
            catch (Exception e) {ldr = null;}

            String s_date_licence;

            if (ldr != null) {
                // The stored value is in minutes and is multiplied by 60000L to get the
                // milliseconds DateFormat expects. The long literal keeps the product in long
                // range. For example, 1440 minutes becomes 86,400,000 ms, one day after the epoch,
                // which is formatted as yyyy-MM-dd in the local zone. The difference value follows
                // in parentheses.
                s_date_licence = DateFormat.format("yyyy-MM-dd", ldr.ldr_l_CONST_DD_IN_MIN * 60000L).toString() + " (" + AppMethods.LongToStr(ldr.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN) + ")";
            }
            else {
                s_date_licence = "-";
            }

            // The header template takes six arguments in this order; version name and code are
            // joined as "name (code)".
            s_message = String.format(getResources().getString(R.string.ai_info_header), s_app_name_check, s_package_name, s_version_name + " (" + s_version_code + ")", "2016-08-11", s_api_level, s_date_licence);

            s_InfoDialogMessageFirst = "";
            // Each '#' becomes a line separator, with none after the last piece, the same rule the
            // help page uses.
            String[] messages = s_message.split("#");
            if (messages.length > 0) {
                for (int i = 0; i < messages.length; i++) {
                    if (i < messages.length - 1) {
                        s_InfoDialogMessageFirst = s_InfoDialogMessageFirst + messages[i] + System.getProperty("line.separator");
                    }
                    else {
                        s_InfoDialogMessageFirst = s_InfoDialogMessageFirst + messages[i];
                    }
                }
            }

            apifh_tv_app_info_desc = (TextView) rootView.findViewById(R.id.apifh_tv_app_info_desc);
            apifh_tv_app_info_desc.setText(s_InfoDialogMessageFirst);

            apifh_tv_app_email_link = (TextView) rootView.findViewById(R.id.apifh_tv_app_email_link);
            apifh_tv_app_email_link.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Sends to the address in the tf_email resource, passing the package name from
                    // getPackageNameService and an empty string.
                    AppMethods.sendEmail(ActivityAppInfoMainFragmentHome.this.getActivity(), getResources().getString(R.string.tf_email), AppMethods.getPackageNameService(ActivityAppInfoMainFragmentHome.this.getActivity(),false), "");
                }
            });

            apifh_tv_app_www_link = (TextView) rootView.findViewById(R.id.apifh_tv_app_www_link);
            apifh_tv_app_www_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMethods.openWWWLink(ActivityAppInfoMainFragmentHome.this.getActivity(), getResources().getString(R.string.tf_www_company));
                }
            });

            apifh_tv_app_check_version_link = (TextView) rootView.findViewById(R.id.apifh_tv_app_check_version_link);
            apifh_tv_app_check_version_link.setText(s_app_name_check);
            apifh_tv_app_check_version_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store URL is the tf_www_play_google_com prefix followed by the package
                    // name.
                    AppMethods.openWWWLink(ActivityAppInfoMainFragmentHome.this.getActivity(), (ActivityAppInfoMainFragmentHome.this.getActivity().getResources().getString(R.string.tf_www_play_google_com) + AppMethods.getPackageNameService(ActivityAppInfoMainFragmentHome.this.getActivity(),false)));
                }
            });

            apifh_tv_app_buy_version_tittle = (TextView) rootView.findViewById(R.id.apifh_tv_app_buy_version_tittle);
            apifh_tv_app_buy_version_link = (TextView) rootView.findViewById(R.id.apifh_tv_app_buy_version_link);

            apifh_tv_app_buy_version_tittle.setVisibility(View.GONE);
            apifh_tv_app_buy_version_link.setVisibility(View.GONE);

        }
        catch (Exception e) { /* null */ }

    } // ConfigureInfoDialog

} // ActivityAppInfoMainFragmentHome
