/*
 * Lists rows described by string-keyed maps. Each row needs "name"; regular rows also read
 * "icon_url" and "desc". Rows whose "place_holder" value is Boolean.TRUE show only their title and
 * cannot be clicked. Clicks on other rows pass the row's whole map to OnItemClickListener rather
 * than a position.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.widget.ScaleTouechListener;
import com.othershe.library.NiceImageView;


import java.util.ArrayList;
import java.util.HashMap;

public class FileManager2Adapter extends RecyclerView.Adapter<FileManager2Adapter.ViewHolder> {

    /**
     * Receives the bound row's map itself, so the listener does not need to look it up by
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(HashMap<String, Object> item);
    }

    /**
     * Clicks are dropped while no listener is set.
     */
    private void dispatchItemClick(HashMap<String, Object> item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }

    public OnItemClickListener itemClickListener;
    /**
     * May stay null until setData is called. getItemCount then reports zero, while getItem and
     * removeItem would throw.
     */
    public ArrayList<HashMap<String, Object>> data;

    public HashMap<String, Object> getItem(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_manager_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, Object> item = data.get(position);

        // Every row must hold a non-null "name", because toString is called on it directly.
        ViewHolder.getTitle(holder).setText(item.get("name").toString());

        // A folder's header entry is shown plain, without icon and description
        if (Boolean.TRUE.equals(item.get("place_holder"))) {
            // Recycled holders may carry a listener from a regular row, so it is cleared here to
            // keep the header from reporting a stale map.
            holder.itemView.setOnClickListener(null);
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            ViewHolder.getDesc(holder).setVisibility(View.GONE);
            ViewHolder.getBadge(holder).setVisibility(View.GONE);
        } else {
            // Restores the views a header bind may have hidden on this recycled holder.
            ViewHolder.getAvatar(holder).setVisibility(View.VISIBLE);
            ViewHolder.getDesc(holder).setVisibility(View.VISIBLE);
            ViewHolder.getBadge(holder).setVisibility(View.VISIBLE);

            ImageLoader2.get().load(item.get("icon_url")).into(ViewHolder.getAvatar(holder));
            // Regular rows must hold a non-null "desc" value.
            ViewHolder.getDesc(holder).setText(item.get("desc").toString());
            // The lambda captures this bind's map, so a click reports the row as it was when
            // bound.
            holder.itemView.setOnClickListener(view -> dispatchItemClick(item, view));
            holder.itemView.setOnTouchListener(new ScaleTouechListener());
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Removes the row, then redraws the whole list; an out-of-range position throws.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public NiceImageView avatar;
        public TextView title;
        public TextView desc;
        public ImageView badge;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.item_et_channel_iv_avatar);
            title = view.findViewById(R.id.item_et_channel_tv_source_name);
            desc = view.findViewById(R.id.item_et_channel_tv_desc);
            badge = view.findViewById(R.id.item_et_channel_iv_badge);
        }

        /**
         * Static getters give the adapter access to the holder's views.
         */
        public static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }


        public static NiceImageView getAvatar(ViewHolder holder) {
            return holder.avatar;
        }


        public static TextView getDesc(ViewHolder holder) {
            return holder.desc;
        }


        public static ImageView getBadge(ViewHolder holder) {
            return holder.badge;
        }

    }
}
