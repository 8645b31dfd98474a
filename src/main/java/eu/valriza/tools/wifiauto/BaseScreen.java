/*
 * Provides a screen base class whose lifecycle, layout and listener methods all do nothing and
 * whose isReady always reports false; OnResultListener declares no methods.
 */
package eu.valriza.tools.wifiauto;

import android.content.Context;
import android.widget.LinearLayout;

@SuppressWarnings("WeakerAccess")
public class BaseScreen
{
    public BaseScreen() { }

    public static interface OnResultListener
    {
    }

    public void reset() { }

    public void attach(Context context) { }

    public void bindLayout(Context mainContext, LinearLayout mainLayout) { }

    public void setListener(OnResultListener listener) { }

    public void setVisible(boolean show) { }

    /**
     * Returns a boxed Boolean, which is false in every case here.
     */
    public Boolean isReady()
    {
        return false;
    }

    public void hide() { }

    public void release() { }
}
