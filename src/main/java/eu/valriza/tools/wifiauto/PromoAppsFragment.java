/*
 * Shows a two-column grid of promoted apps read from a nested typed-array resource and opens a
 * store page when the grid adapter sends message 1 through this fragment's handler. loadAppIds
 * turns each resource row into four ints, loadApps wraps the rows as StatusItem objects, and
 * setupGrid binds them to an AppGridAdapter. The apps list lives in the fragment, not the view, so
 * a recreated view reuses it instead of reloading. Icons are loaded lazily: the adapter is told
 * when scrolling starts and stops, and missing icons of visible cells are requested only once
 * scrolling is idle.
 */
package eu.valriza.tools.wifiauto;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import eu.valriza.tools.wifiauto.adapters.AppGridAdapter;
import eu.valriza.tools.wifiauto.model.StatusItem;
import eu.valriza.tools.wifiauto.prefs.PrefsStore;
import eu.valriza.tools.wifiautopro.AppMethods;
import eu.valriza.tools.wifiautopro.AppMethodsDate;
import eu.valriza.tools.wifiautopro.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class PromoAppsFragment extends Fragment {

    /**
     * Filled only when empty, so it survives onDestroyView and later onCreateView calls on the
     * same instance.
     */
    private ArrayList<StatusItem> apps = new ArrayList<StatusItem>();
    private AppGridAdapter adapter = null;
    private GridView gridView;
    private int[][] appIds;

    /**
     * Built with no Looper argument, so MessageCallback runs on the looper of the thread that
     * creates the fragment.
     */
    Handler handler = new Handler(new MessageCallback());

    /**
     * While the grid moves, adapter.scrolling is set so the adapter can defer work. On idle, each
     * visible child whose holder item has no icon gets loadIcon with its child index, not its list
     * position, and the adapter is then refreshed.
     */
    private void setupScrolling(GridView grid) {
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    AppGridAdapter adapter = (AppGridAdapter)gridView.getAdapter();
                    if(scrollState != SCROLL_STATE_IDLE) {
                        adapter.scrolling = true;
                    }
                    else {             // idle
                        adapter.scrolling = false;
                        int childCount = view.getChildCount();
                        for (int ii = 0; ii < childCount; ii++) {
                            AppGridAdapter.AppViewHolder holder = (AppGridAdapter.AppViewHolder) view.getChildAt(ii).getTag();
                            if (holder != null) {
                                final ImageView imageView = holder.icon;
                                StatusItem item = holder.item;
                                if (item.iconDrawable == null) {
                                    adapter.loadIcon(ii, imageView, item);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception ex) {}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * If loadAppIds returns null, reading its length throws; initViews catches that and the list
     * stays empty.
     */
    private void loadApps() {
        apps.clear();
        appIds = loadAppIds(getActivity().getApplicationContext(), R.array.array_apps2);
        for(int ii = 0; ii < appIds.length; ii++) {
            apps.add(new StatusItem(appIds[ii][0], appIds[ii][1], appIds[ii][2], appIds[ii][3],  null));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        afterDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        initViews(rootView, savedInstanceState);

        return rootView;
    }

    /**
     * Expects each entry of the outer array to be the resource ID of an inner array laid out as
     * int, resource, resource, resource. For example, three entries give an int[3][4]. Missing
     * inner values read as 0, and an arrayId of zero or less returns null.
     */
    public int[][] loadAppIds(Context context, int arrayId) {
        if (arrayId <= 0) {
            return null;
        }

        int[][] intArray;
        Resources r;
        TypedArray array;
        int size;
        try {
            r = context.getResources();
            array = r.obtainTypedArray(arrayId);
            size = array.length();
            // Allocated with every slot at 0, so rows not reached after a failure stay zero.
            intArray = (int[][]) Array.newInstance(int.class, size, 4);
        }
        catch (Exception ex) { return null; }
        // rows read before a failure are kept
        try {
            for (int ii = 0; ii < size; ++ii) {
                TypedArray a = r.obtainTypedArray(array.getResourceId(ii, 0));
                intArray[ii][0] = a.getInt(0, 0);
                intArray[ii][1] = a.getResourceId(1, 0);
                intArray[ii][2] = a.getResourceId(2, 0);
                intArray[ii][3] = a.getResourceId(3, 0);
                a.recycle();
            }
            array.recycle();
        }
        catch (Exception ex) { }
        return intArray;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initViews(View v, Bundle savedInstanceState) {
        try {
            gridView = (GridView) v.findViewById(R.id.amfa_gv_main);
            if(apps.size() == 0) {
                loadApps();
            }
            setupGrid();
        }
        catch (Exception ex) {}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void setupGrid() {
        try {
            beforeSetup();
            adapter = new AppGridAdapter(getActivity().getApplicationContext(),
                                         R.layout.item_gridview_promoting, apps, handler);
            gridView.setAdapter(adapter);

            // 8 dip becomes 8 px at density 1.0 or 16 px at density 2.0; the int cast truncates
            // fractions.
            final float px = 8;          //horizontal padding size, in dip
            final float py = 8;          //vertical padding size, in dip
            int ppx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
            int ppy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, py, getResources().getDisplayMetrics());

            gridView.setNumColumns(2);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The horizontal value is used for all four padding sides; only the vertical spacing
            // uses ppy.
            gridView.setPadding(ppx, ppx, ppx, ppx);
            gridView.setHorizontalSpacing(ppx);
            gridView.setVerticalSpacing(ppy);
            gridView.setSelection(1);

            setupScrolling(gridView);
        }
        catch (Exception ex) {}
    }

    /**
     * Empty hook called before the adapter is built; its exceptions abort the rest of setupGrid
     * silently.
     */
    protected void beforeSetup() {

    }

    /**
     * Empty hook for subclasses, run after the base onDestroyView.
     */
    protected void afterDestroyView() { }

    class MessageCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is a StatusItem whose packageResId holds a string resource ID. That
                // string is appended to the store URL prefix, and the click time is saved under
                // KEY_PROMO_CLICKED. Other codes are ignored, but every message is reported as
                // handled.
                case 1:
                    if(msg.obj != null) {
                        StatusItem item = (StatusItem)msg.obj;
                        String url = getResources().getString(R.string.tf_www_play_google_com) +
                                     getResources().getString(item.packageResId);
                        AppMethods.openWWWLink(getActivity(), url);
                        PrefsStore prefs = new PrefsStore(getActivity().getApplicationContext());
                        prefs.putLong(PrefsStore.KEY_PROMO_CLICKED, AppMethodsDate.getTimeInMillis());
                    }
                    break;
            }
            return true;
        }
    }

}
