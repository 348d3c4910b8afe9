/*
 * Shows category names in coloured tiles: each row inflates one layout, caches its views in a
 * CateViewHolder, and tints the tile background with a colour taken from a fixed palette by row
 * position.
 */
package com.jx.market.common.apapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.market.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GameCateItemAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<HashMap<String, Object>> items;
    /**
     * Colour ints used cyclically by row position in getView.
     */
    public int[] colors = {-13384841, -958845, -26590, -11880732, -16135755, -567103, -169139, -4884259};

    public GameCateItemAdapter(Context context, ArrayList<HashMap<String, Object>> items2) {
        this.items = items2 == null ? new ArrayList<>() : items2;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItems(ArrayList<HashMap<String, Object>> addItems) {
        if (addItems != null && addItems.size() > 0) {
            // Appends at the end; a null or empty batch skips the refresh.
            this.items.addAll(getCount(), addItems);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        if (this.items == null || position >= getCount()) {
            return null;
        }
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The colour index is position modulo colors.length, e.g. position 10 with eight colours uses
     * index 2. The tile's background must be a GradientDrawable for the cast to succeed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CateViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = this.inflater.inflate(R.layout.sliding_game_cate_item, (ViewGroup) null);
            holder = new CateViewHolder(convertView.findViewById(R.id.cate_item), (TextView) convertView.findViewById(R.id.cate_name));
            convertView.setTag(holder);
        } else {
            holder = (CateViewHolder) convertView.getTag();
        }
        ((GradientDrawable) holder.rootView.getBackground()).setColor(this.colors[position % this.colors.length]);
        HashMap<String, Object> hashMap = this.items.get(position);
        holder.nameView.setText((String) hashMap.get("name"));
        return convertView;
    }

    public class CateViewHolder {
        public TextView nameView;
        public View rootView;

        public CateViewHolder(View rootView2, TextView nameView2) {
            this.rootView = rootView2;
            this.nameView = nameView2;
        }
    }
}
