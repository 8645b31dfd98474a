package eu.valriza.tools.wifiauto.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.R;

import java.lang.reflect.Field;

/**
 * Helpers of the newer version that the pro AppMethods has no counterpart for.
 */
public class AppUtils {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The code name of an API level as Build.VERSION_CODES names it, e.g. "API 28 P".
     */
    public static String getSdkName(int apiLevel) {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == apiLevel) return "API " + apiLevel + " " + field.getName();
            } catch (Exception e) {
            }
        }
        return "API " + apiLevel;
    }

    /**
     * True when the location permission that Wi-Fi state needs is granted.
     */
    public static boolean checkPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.button_ok), null).show();
    }

    public static void openMoreApps(Context context) {
        AppMethods.openWWWLink(context, context.getString(R.string.tf_www_cygnus_software));
    }
}
