/*
 * Starts each launcher activity with the intent a launcher sends and lets the main looper run. It
 * then prints the title, every visible non-empty text in the view tree, every dialog shown with
 * its title, message and open state, and whether the activity is finishing. The window is laid out
 * at 480 by 800 and drawn to a PNG under target/ named by the test, and the activity is taken
 * through pause, stop and destroy. No assertions are made; a test fails only on an exception.
 */
package eu.valriza.tools.wifiautopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start harness (README): starts a launcher activity as the launcher does and shows what it holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void activityMain() throws Exception {
        start(ActivityMain.class, "activity_main");
    }

    @Test
    public void mainActivity() throws Exception {
        start(eu.valriza.tools.wifiauto.MainActivity.class, "main_activity");
    }

    private void start(Class<? extends Activity> type, String name) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        // Idling runs work the activity posted during startup, such as showing a dialog, before
        // anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        System.out.println("== " + type.getName());
        System.out.println("title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root);
        // Lists every dialog shown during the test, including ones already dismissed, hence the
        // showing or closed marker.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage()
                        + (dialog.isShowing() ? " (showing)" : " (closed)"));
            } else {
                System.out.println("dialog: " + dialog + (dialog.isShowing() ? " (showing)" : " (closed)"));
            }
        }
        System.out.println("finished: " + activity.isFinishing());
        // Exact measure specs give a fixed 480 by 800 layout whatever the configured display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/" + name + ".png");
        controller.pause().stop().destroy();
        System.out.println("stopped");
    }

    private void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree; the rest are
        // printed depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
