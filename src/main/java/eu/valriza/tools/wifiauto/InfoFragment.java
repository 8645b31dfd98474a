/*
 * Inflates an information screen, fills one text view with formatted app, device and stored API
 * details followed by a description list, and makes five tap areas open links or compose an email.
 * onCreateView inflates the layout and hands it to populateView, which does all the work inside
 * one catch-all. A failure partway through therefore leaves the later views without text or click
 * listeners. Stored API details are read through ApiInfoFetcher over a PrefsStore and shown as "-"
 * when they cannot be read.
 */
package eu.valriza.tools.wifiauto;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiauto.tools.ApiInfoFetcher;
import eu.valriza.tools.wifiauto.tools.AppUtils;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.R;

public class InfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View infoView = inflater.inflate(R.layout.fragment_info, container, false);
        populateView(infoView, savedInstanceState);
        return infoView;
    }

    /**
     * Any exception is swallowed, so steps after the failing one never run; for example, a missing
     * text view also leaves all five buttons inert.
     */
    protected void populateView(View v, Bundle savedInstanceState) {
        try {
            String appName  = getResources().getString(R.string.app_name_pro);
            // The three GetAppInfo results are used only as format arguments: the first fills the
            // package slot, and the other two are shown together as "curVer (curVersionCode)".
            String packageName = AppMethods.GetAppInfo(getActivity(), 1);
            String curVer   = AppMethods.GetAppInfo(getActivity(), 2);
            String curVersionCode = AppMethods.GetAppInfo(getActivity(), 3);
            String androSDK = AppUtils.getSdkName(Build.VERSION.SDK_INT);
            String androVer = Build.VERSION.RELEASE;
            ApiInfoFetcher.ApiInfo apiInfo = null;

            PrefsStore prefs = new PrefsStore(getActivity());
            // A failure while reading is ignored on purpose, so apiInfo stays null and the line
            // shows "-" instead of aborting the whole screen.
            try {
                ApiInfoFetcher fetcher = new ApiInfoFetcher(prefs);
                apiInfo = fetcher.read();
            }
            catch (Exception ex) {
            }
            String chVer = "-";
            if(apiInfo != null) {
                // The long literal makes the multiplication run in long arithmetic, so large
                // minute counts cannot overflow int before the millisecond value reaches
                // DateFormat.
                chVer = DateFormat.format("yyyy-MM-dd", apiInfo.timeMinutes * 60000L).toString() + " (" +
                        AppUtils.getSdkName(apiInfo.apiLevel) + ")";
            }

            String infoTxt = getResources().getString(R.string.ai_info_header);
            String descrTxt = "";
            String infoT = "";
            // The header resource uses '#' as its line marker; the pieces are joined with the
            // platform line separator and no separator is added after the last one, so "A#B#C"
            // becomes three lines.
            String[] lines = String.format(infoTxt, appName, packageName, (curVer + " (" + curVersionCode + ")"), "2019-03-15", androVer + " (" + androSDK + ")",
                                           chVer).split("#");
            if (lines.length > 0) {
                for (int ii = 0; ii < lines.length; ii++) {
                    String newLn = (ii < lines.length - 1) ? (System.getProperty("line.separator")) : "";
                    infoT += lines[ii] + newLn;
                }
            }
            // Unlike the header, every description entry, including the last, is followed by a
            // line separator.
            String[] descr = getResources().getStringArray(R.array.array_application_description);
            if (descr.length > 0) {
                for (int ii = 0; ii < descr.length; ii++) {
                    descrTxt += descr[ii] + System.getProperty("line.separator");
                }
            }


            TextView tvData = (TextView)v.findViewById(R.id.amfi_tv_data);
            // Header lines, then two separators to form a blank line, then the description block.
            tvData.setText(infoT + System.getProperty("line.separator") + System.getProperty("line.separator") +
                           descrTxt);

            FrameLayout flCheckVer = (FrameLayout)v.findViewById(R.id.amfi_fl_check_version);
            flCheckVer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Store URL prefix from resources with the package name from
                    // getPackageNameService(…, false) appended.
                    String url = getActivity().getResources().getString(R.string.tf_www_play_google_com) +
                            AppMethods.getPackageNameService(getActivity(), false);
                    AppMethods.openWWWLink(getActivity(), url);
                }
            });

            FrameLayout flRate = (FrameLayout)v.findViewById(R.id.amfi_fl_rate);
            flRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMethods.openRateLink(getActivity(), AppMethods.getPackageNameService(getActivity(), false));
                }
            });

            FrameLayout flWWW = (FrameLayout)v.findViewById(R.id.amfi_fl_our_www);
            flWWW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMethods.openWWWLink(getActivity(), getResources().getString(R.string.tf_www_company_full));
                }
            });

            FrameLayout flOurApps = (FrameLayout)v.findViewById(R.id.amfi_fl_our_more);
            flOurApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openMoreApps(getActivity());
                }
            });

            FrameLayout flSendEmail = (FrameLayout)v.findViewById(R.id.amfi_fl_send_email);
            flSendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package name is passed as the third argument; the last argument is left
                    // empty.
                    AppMethods.sendEmail(getActivity(), getResources().getString(R.string.tf_email), AppMethods.getPackageNameService(getActivity(), false), "");
                }
            });
        }
        catch (Exception ex) {}
    }
}
