/*
 * Holds four int values and a Drawable for one grid entry, and implements Parcelable so the entry
 * can be passed in an Intent or Bundle. writeToParcel and the private Parcel constructor must
 * handle the ints in the same order, index, name, drawable and package, because a Parcel keeps no
 * field names. The Drawable is not written, so an object rebuilt through CREATOR has a null
 * gwo_d_icon. toString gives only the index as text.
 */
package eu.valriza.tools.wifiautopro;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class GridViewObjectPromoting implements Parcelable   
{
	//----------------------------
	// Variables
	//----------------------------
	int gwo_index;
	int gwo_name;
	int gwo_drawable;
	int gwo_package;
	Drawable gwo_d_icon;
	
	//---------------------------
	// Constructor
	//---------------------------
	public GridViewObjectPromoting(int i_index, int i_name, int i_drawable, int i_package, Drawable d_icon)
	{
		gwo_index = i_index;
		gwo_name = i_name;
		gwo_drawable = i_drawable;
		gwo_package = i_package;
		gwo_d_icon = d_icon;
	}
	
	//---------------------------
	// Get object from parcelable
	//---------------------------
	private GridViewObjectPromoting(Parcel in)
	{
		gwo_index = in.readInt();
		gwo_name = in.readInt();
		gwo_drawable = in.readInt();
		gwo_package = in.readInt();
	}
	
	//---------------------------
	// Mandatory method for parcelable object
	//---------------------------
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	//---------------------------
	// Generate data from class
	//---------------------------
	@Override
	public String toString()
	{
		return AppMethods.IntToStr(gwo_index);
	}
	  
	//---------------------------
	// Mandatory method for parcelable object
	//---------------------------
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(gwo_index);
		out.writeInt(gwo_name);
		out.writeInt(gwo_drawable);
		out.writeInt(gwo_package);
	}
	
	// Mandatory method for parcelable object
	public static final Parcelable.Creator<GridViewObjectPromoting> CREATOR = new Parcelable.Creator<GridViewObjectPromoting>() 
	{
		@Override
		public GridViewObjectPromoting createFromParcel(Parcel in) 
		{
			return new GridViewObjectPromoting(in);
		}
		    
		@Override
		public GridViewObjectPromoting[] newArray(int size) 
		{
			// newArray returns an array of nulls of the given size for the Parcelable framework to
			// fill.
			return new GridViewObjectPromoting[size];
		}
    };
}
