/*
 * Supplies grid cells for a list of StatusItem objects. Each cell's views are kept in a holder
 * tagged on the cell. The title is set from the item's name resource. The icon is loaded from its
 * resource on first display and cached on the item. Loading is skipped while the caller has set
 * scrolling. Each bind installs a click listener that sends message 1 with the item shown.
 */
package eu.valriza.tools.wifiauto.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.tools.wifiauto.model.StatusItem;
import eu.valriza.tools.wifiautopro.R;

import java.util.ArrayList;

/**
 * Grid of promoted apps. Each StatusItem holds the index, the name string, the icon drawable
 * and the package string.
 * A tap sends message 1 with the item to the handler.
 */
public class AppGridAdapter extends BaseAdapter {

    /**
     * Set by the caller while the grid scrolls; items without a cached drawable are then not
     * loaded during binding.
     */
    public boolean scrolling = false;

    private Context context;
    private int layoutId;
    /**
     * Replaced as a whole by setList; getCount and getView read whichever list is current.
     */
    private ArrayList<StatusItem> items;
    private Handler handler;

    /**
     * Holds the views found once per inflated cell, and the item last bound to that cell.
     */
    public static class AppViewHolder {
        public ImageView icon;
        public TextView title;
        public StatusItem item;
    }

    public AppGridAdapter(Context context, int layoutId, ArrayList<StatusItem> items, Handler handler) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.handler = handler;
    }

    /**
     * The grid does not redraw on its own; it shows the new list after notifyDataSetChanged.
     */
    public void setList(ArrayList<StatusItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // Only new cells are inflated and searched for their views; recycled cells reuse the
        // holder in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new AppViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.igp_iv_image);
            holder.title = (TextView) convertView.findViewById(R.id.igp_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        final StatusItem item = items.get(position);
        holder.item = item;
        // nameResId is passed as a string resource id.
        holder.title.setText(item.nameResId);
        // A drawable cached on the item is used directly; otherwise the icon is loaded now, unless
        // scrolling is set.
        if (item.iconDrawable != null) {
            holder.icon.setImageDrawable(item.iconDrawable);
        } else if (!scrolling) {
            loadIcon(position, holder.icon, item);
        }
        // The listener is replaced on every bind, so a recycled cell reports the item it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(1, item).sendToTarget();
            }
        });
        return convertView;
    }

    /**
     * An iconResId of 0 means there is no icon to load. The drawable is stored on the item, so
     * later binds skip the resource lookup.
     */
    public void loadIcon(int position, ImageView imageView, StatusItem item) {
        if (item.iconResId != 0) {
            item.iconDrawable = context.getResources().getDrawable(item.iconResId);
            imageView.setImageDrawable(item.iconDrawable);
        }
    }
}
