package eu.valriza.tools.wifiautopro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import eu.valriza.tools.wifiauto.adapters.AppGridAdapter;
import eu.valriza.tools.wifiauto.model.StatusItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of promoted apps read from R.array.array_apps. Tapping an item opens its store page and
 * records the time of the tap.
 */
public class ActivityPromoting extends Activity {
	//
	private GridView ap_gv_main;

	private int[][] i_a_array_apps;

	// list object children
	private ArrayList<StatusItem> list_items = new ArrayList<StatusItem>();

	// this is object of GridView class which will be used to show all the items in scrollable view
	private AppGridAdapter agv_adapter = null;

	/**
	 * The handler is created with the activity, so callbacks run on the looper of the thread that
	 * built it.
	 */
	Handler ihc_main_Handler = new Handler(new IncomingHandlerCallback());

	class IncomingHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message message) {

			switch (message.what) {

			case 1:
				// Returning true marks the message handled even when it is ignored.
				if (message.obj == null) return true;
				StatusItem gvo = (StatusItem) message.obj;
				// The address is a fixed prefix string followed by the string resource that
				// packageResId points to.
				openWWWLink(
						ActivityPromoting.this, 
						getResources().getString(R.string.tf_www_play_google_com) + getResources().getString(gvo.packageResId));

				// The time is stored under CONST_AALS even when no app could open the link,
				// because openWWWLink fails silently.
				VonConfigurations c_configuration = new VonConfigurations(ActivityPromoting.this);
				c_configuration.setLongConfigurationsByName(VonConfigurations.CONST_AALS, AppMethodsDate.getTimeInMillis());
				break;
			}
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// set layout
			setContentView(R.layout.activity_promoting);
			ap_gv_main = (GridView)findViewById(R.id.ap_gv_main);

			// buildList clears the list before filling it. This guard only skips the resource
			// parsing when items already exist.
			if (list_items.size() == 0) {
				buildList();
			}
			//
			agv_adapter = new AppGridAdapter(this, R.layout.item_gridview_promoting, list_items, ihc_main_Handler);
			//
			ap_gv_main.setAdapter(agv_adapter);

			// GridView configuration
			final float d_spacing = 8;
			// 8 dp in pixels, truncated by the casts below. For example, density 2.0 gives 16 px
			// and density 0.75 gives 6 px.
			float d_adjust = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d_spacing, getResources().getDisplayMetrics());
			int i_spacing = (int) d_adjust;
			int i_padding = (int) d_adjust;
			int i_columns = 2;

			// set count 2 - here GridView will have two columns
			ap_gv_main.setNumColumns(i_columns);
			// number of column may vary according to the screen resolution
			ap_gv_main.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			// set padding 8 dp of the GridView
			ap_gv_main.setPadding(i_padding, i_padding, i_padding, i_padding);
			// set horizontal spacing
			ap_gv_main.setHorizontalSpacing(i_spacing);
			// set vertical spacing
			ap_gv_main.setVerticalSpacing(i_spacing);
			// on launch select item at position 1
			ap_gv_main.setSelection(1);

			// service gridView
			serviceGridView(ap_gv_main);
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * open WWW intent
	 * 
	 * @context
	 * 
	 */
	public Intent getWWWIntent(Context c_context, String s_address) {
		Intent return_intent = null;
		try {
			//---------- check
			return_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_address));
			// Returning null when no activity resolves ACTION_VIEW keeps startActivity from
			// throwing ActivityNotFoundException.
			List<ResolveInfo> resolvers = c_context.getPackageManager().queryIntentActivities(return_intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolvers.isEmpty())  {
				return_intent = null;
			}
		} catch (Exception e) {
		}
		return return_intent;
	}

	/**
	 * open link WWW
	 * 
	 * @context
	 * 
	 */
	public void openWWWLink(Context c_context, String s_address) {
		try {
			//----------
			Intent intent_www = getWWWIntent(c_context, s_address);
			//----------
			if (intent_www != null) {
				c_context.startActivity(intent_www);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * only for array from xml -> return array[][]
	 * 
	 * @context
	 * 
	 */
	public int[][] getArrayFromResourcesArrayNew(Context context, int i_array_res) {
		// Each entry of the outer array must reference a 4-item array: an int at index 0 and
		// resource ids at 1 to 3, with 0 where missing. An id ≤ 0 returns null. If parsing fails
		// midway, the rows after the failure stay all zeros.
		int[][] array_int = null;
		if (i_array_res > 0) 
		try {
			Resources res = context.getResources();
			TypedArray ta = res.obtainTypedArray(i_array_res);
			int i_count_cell = ta.length();
			array_int = new int[i_count_cell][4];
			for (int i = 0; i < i_count_cell; i++) {
				final int id = ta.getResourceId(i, 0);
				TypedArray ta_row = res.obtainTypedArray(id);
		    	array_int[i][0] = ta_row.getInt(0, 0);
		    	array_int[i][1] = ta_row.getResourceId(1, 0);
		    	array_int[i][2] = ta_row.getResourceId(2, 0);
		    	array_int[i][3] = ta_row.getResourceId(3, 0);
				ta_row.recycle();
			}
			ta.recycle();
		} catch (Exception e) {
		}
		return array_int;
	}

	// length of icon / text / image is similar
	private void buildList() {
		// child item
		list_items.clear();
		//
		i_a_array_apps = getArrayFromResourcesArrayNew(this, R.array.array_apps);
		// A null array throws here, and onCreate's catch then returns before any adapter is set.
		for (int i = 0; i < i_a_array_apps.length; i++) {
			list_items.add(new StatusItem(
				i_a_array_apps[i][0],
				i_a_array_apps[i][1],
				i_a_array_apps[i][2],
				i_a_array_apps[i][3],
				null
			));	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void serviceGridView(GridView gv_gridView) {
		// service on scroll
		gv_gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// when scrolling stops, load data of visible items without an icon
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					final AppGridAdapter ad = (AppGridAdapter) ap_gv_main.getAdapter();
					// The adapter's isScrolling flag is cleared only once the grid settles and is
					// set for every other scroll state.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						ad.scrolling = false;
						int count = view.getChildCount();

							for (int i = 0; i < count; i++) {
								View cv = view.getChildAt(i);
								//
								final AppGridAdapter.AppViewHolder holder = (AppGridAdapter.AppViewHolder) cv.getTag();
								// Children without a ViewHolder tag are skipped.
								if (holder != null) {
									final ImageView iv_imageview = holder.icon;
									if (holder.item.iconDrawable == null) {
										ad.loadIcon(i, iv_imageview, holder.item);
									}
								}
							}
						ad.notifyDataSetChanged();
					} else {
						ad.scrolling = true;
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * If onCreate failed before the adapter was created, agv_adapter is null and this throws.
	 */
	public void refreshAdapter() {
		// set new list items to adapter
		agv_adapter.setList(list_items);
		// any change in data - need notify adapter
		agv_adapter.notifyDataSetChanged();
	}
}
