/*
 * A ListView adapter for product rows held as maps. Each row reuses the local-app item layout,
 * loads "icon_url" into the icon through ImageLoader2, shows "name", and hides the badge. A
 * ProductViewHolder stored as the view's tag caches each row's views, so recycled rows skip the
 * findViewById lookups.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.market.R;


import java.util.ArrayList;
import java.util.HashMap;

public class ProductListAdapter extends BaseAdapter {
    public ArrayList<HashMap<String, Object>> items;
    public LayoutInflater inflater;

    public ProductListAdapter(Context context, ArrayList<HashMap<String, Object>> items2) {
        // A null list becomes an empty one, so later appends never meet a null list.
        this.items = items2 == null ? new ArrayList<>() : items2;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<HashMap<String, Object>> items2) {
        if (items2 != null && items2.size() > 0) {
            // New rows go after the current last row; a null or empty batch skips the refresh.
            this.items.addAll(getCount(), items2);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (this.items == null || position >= getCount()) {
            return null;
        }
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup _parent) {
        ProductViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = this.inflater.inflate(R.layout.sliding_local_app_item, (ViewGroup) null);
            holder = new ProductViewHolder((ImageView) convertView.findViewById(R.id.icon), (ImageView) convertView.findViewById(R.id.badge), (TextView) convertView.findViewById(R.id.name));
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        HashMap<String, Object> map = this.items.get(position);
        // The row map must hold a String under "icon_url" and "name", or the casts fail.
        ImageLoader2.get().load((String) map.get("icon_url")).into(holder.iconView);
        holder.nameView.setText((String) map.get("name"));
        // The badge is hidden on every bind, so a badge shown on a recycled view never carries
        // over to another product.
        holder.badgeView.setVisibility(View.GONE);
        return convertView;
    }

    public class ProductViewHolder {
        public ImageView badgeView;
        public ImageView iconView;
        public TextView nameView;

        public ProductViewHolder(ImageView iconView2, ImageView badgeView2, TextView nameView2) {
            this.iconView = iconView2;
            this.badgeView = badgeView2;
            this.nameView = nameView2;
        }
    }
}
