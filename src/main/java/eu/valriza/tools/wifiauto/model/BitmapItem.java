/*
 * Wraps one Bitmap used as an icon. The constructor stores the given bitmap in the public icon
 * field, which starts as null and is replaced only by that constructor.
 */
package eu.valriza.tools.wifiauto.model;

import android.graphics.Bitmap;

public class BitmapItem {

    //----------------------------------------------------------------------------------------------
    // Variables for BitmapItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public Bitmap icon = null;

    //----------------------------------------------------------------------------------------------
    // Constructor for BitmapItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public BitmapItem(int wifiState, Bitmap iconDrawable) {
        this.icon = iconDrawable;
    }

}
