package eu.valriza.tools.wifiauto.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.valriza.tools.wifiautopro.AppMethods;

/**
 * Status snapshot passed between components as a Parcelable; only the four int fields travel
 * through the parcel.
 */
public class StatusItem implements Parcelable {

    //----------------------------------------------------------------------------------------------
    // Variables for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public int wifiState = 0;
    public int connectionState = 0;
    public int signalLevel = 0;
    public int serviceState = 0;

    /**
     * Not written to the parcel, so an item rebuilt by CREATOR always has a null drawable.
     */
    public Drawable iconDrawable = null;

    //----------------------------------------------------------------------------------------------
    // Constructor for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public StatusItem(
            int wifiState, int connectionState, int signalLevel, int serviceState,
            Drawable iconDrawable) {
        this.wifiState = wifiState;
        this.connectionState = connectionState;
        this.signalLevel = signalLevel;
        this.serviceState = serviceState;
        this.iconDrawable = iconDrawable;
    }

    //----------------------------------------------------------------------------------------------
    // Override Methods for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The label depends on wifiState alone; the other fields do not change the text.
        return(AppMethods.IntToStr(wifiState));
    }

    //----------------------------------------------------------------------------------------------
    // Internal Methods for StatusItem (Class.Super-Class)
    //----------------------------------------------------------------------------------------------

    public int describeContents() {
        return(0);
    }

    /**
     * The write order here must match the read order in the private Parcel constructor exactly.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(wifiState);
        out.writeInt(connectionState);
        out.writeInt(signalLevel);
        out.writeInt(serviceState);
    }

    public static final Parcelable.Creator<StatusItem> CREATOR = new Parcelable.Creator<StatusItem>() {
        public StatusItem createFromParcel(Parcel in) {
                return(new StatusItem(in));
        }

        public StatusItem[] newArray(int size) {
            return(new StatusItem[size]);
        }
    };

    private StatusItem(Parcel in) {
        this.wifiState = in.readInt();
        this.connectionState = in.readInt();
        this.signalLevel = in.readInt();
        this.serviceState = in.readInt();
    }
}
