/*
 * Describes one grid entry by an index and three integer resource ids, plus an optional icon
 * Drawable, and lets it travel between components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the int fields in the same order. The CREATOR field is what
 * Android uses to rebuild instances from a parcel.
 */
package eu.valriza.tools.wifiauto.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.valriza.tools.wifiautopro.AppMethods;

/**
 * A promoted app for the grid, passed as a Parcelable; only the four int fields travel through
 * the parcel.
 */
public class StatusItem implements Parcelable {

    //----------------------------------------------------------------------------------------------
    // Variables for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public int index = 0;
    public int nameResId = 0;
    public int iconResId = 0;
    public int packageResId = 0;

    /**
     * This field lives in memory only. An item rebuilt from a parcel keeps it null, so code
     * receiving an unparcelled item must not assume an icon is present.
     */
    public Drawable iconDrawable = null;

    //----------------------------------------------------------------------------------------------
    // Constructor for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public StatusItem(
            int index, int nameResId, int iconResId, int packageResId,
            Drawable iconDrawable) {
        this.index = index;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.packageResId = packageResId;
        this.iconDrawable = iconDrawable;
    }

    //----------------------------------------------------------------------------------------------
    // Override Methods for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The label depends on index alone; the other fields do not change the text.
        return(AppMethods.IntToStr(index));
    }

    //----------------------------------------------------------------------------------------------
    // Internal Methods for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors, which fits because only plain
        // ints are written.
        return(0);
    }

    /**
     * Writes index, nameResId, iconResId and packageResId in that order; the flags argument plays
     * no part.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeInt(nameResId);
        out.writeInt(iconResId);
        out.writeInt(packageResId);
    }

    public static final Parcelable.Creator<StatusItem> CREATOR = new Parcelable.Creator<StatusItem>() {
        public StatusItem createFromParcel(Parcel in) {
                return(new StatusItem(in));
        }

        // Returns an array of the requested length filled with nulls, as the Parcelable contract
        // expects.
        public StatusItem[] newArray(int size) {
            return(new StatusItem[size]);
        }
    };

    /**
     * Reads the ints back in exactly the order writeToParcel wrote them; swapping two reads would
     * silently put, say, the icon id into nameResId.
     */
    private StatusItem(Parcel in) {
        this.index = in.readInt();
        this.nameResId = in.readInt();
        this.iconResId = in.readInt();
        this.packageResId = in.readInt();
    }
}
