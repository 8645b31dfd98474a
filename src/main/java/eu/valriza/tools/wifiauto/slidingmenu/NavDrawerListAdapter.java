/*
 * Supplies the drawer list with one row per NavDrawerItem. Each row is inflated from
 * nav_drawer_item, or a recycled row is reused. The row's icon resource and title are set from the
 * item.
 */
package eu.valriza.tools.wifiauto.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.tools.wifiautopro.R;

import java.util.ArrayList;

/**
 * Drawer list rows: icon and title of each NavDrawerItem.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference; every call reads the list as it is at that moment.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated only when no recycled row is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, parent, false);
        }
        NavDrawerItem item = navDrawerItems.get(position);
        ((ImageView) convertView.findViewById(R.id.ndi_iv_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.ndi_tv_title)).setText(item.getTitle());
        return convertView;
    }
}
