package eu.valriza.tools.wifiauto.tools;

import android.app.Application;

/**
 * The application object of both versions.
 */
public class TMApplication extends Application {
}
