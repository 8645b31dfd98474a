/*
 * Pairs a Bitmap with an int field br_i_div, both public.
 */
package eu.valriza.tools.wifiautopro;

import android.graphics.Bitmap;

public class BitmapRecord 
{
	public int br_i_div;
	public Bitmap br_btm_bitmap;
	public BitmapRecord(int i_div, Bitmap btm_bitmap)
	{
		br_i_div = i_div;
		br_btm_bitmap = btm_bitmap;
	}
}
