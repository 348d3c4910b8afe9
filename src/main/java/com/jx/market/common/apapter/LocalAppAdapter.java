/*
 * A RecyclerView adapter over an AppItemStore that shows each app's name and icon; the icon is
 * either a Drawable set directly or a URL loaded through ImageLoader2. addApp and removeApp change
 * the store by key without notifying, so the list redraws only after refresh. Click and long-click
 * listeners are attached once per holder view and report the holder's position at the moment of
 * the click.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.AppItem;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppItemStore;
import app.device.Logger;

public class LocalAppAdapter extends RecyclerView.Adapter<LocalAppAdapter.ItemViewHolder> {
    /**
     * Never null after construction, because a null store is replaced by an empty one.
     */
    public AppItemStore appList;
    public LayoutInflater inflater;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;

    public LocalAppAdapter(Context context, AppItemStore appList2) {
        this.appList = appList2 == null ? new AppItemStore() : appList2;
        this.inflater = LayoutInflater.from(context);
    }

    public void addApp(AppItem appItem) {
        if (this.appList != null) {
            this.appList.putItem(appItem.mKey, appItem);
        }
    }

    public AppItem getApp(int position) {
        // Positions at or past the end return null instead of reaching the store.
        if (this.appList == null || position >= getItemCount()) {
            return null;
        }
        return this.appList.getItem(position);
    }

    @Override
    public int getItemCount() {
        if (this.appList == null) {
            return 0;
        }
        return this.appList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        AppItem appItem = this.appList.getItem(position);
        holder.nameView.setText(appItem.mAppName);
        // mIcon holds either a Drawable or a URL string; any other value leaves the icon the
        // recycled holder showed before.
        Object icon = appItem.mIcon;
        if (icon instanceof Drawable) {
            setIconDrawable(holder.iconView, (Drawable) icon);
        } else if (icon instanceof String) {
            setIconUrl(holder.iconView, (String) icon);
        }
        // hasOnClickListeners keeps recycled holders from getting new listeners on every bind.
        // Both listeners read their adapter fields and getLayoutPosition at click time, so a
        // listener set later still takes effect and the reported position follows the holder's
        // current row. The long-click listener is attached only in this same step, so
        // itemLongClickListener must be set whenever itemClickListener is.
        if (this.itemClickListener != null && !holder.itemView.hasOnClickListeners()) {
            Logger.logDebugMessage("ListAdapter", "setOnClickListener");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LocalAppAdapter.this.itemClickListener.onItemClick(view, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    LocalAppAdapter.this.itemLongClickListener.onItemLongClick(view, holder.getLayoutPosition());
                    return true;
                }
            });
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(this.inflater.inflate(R.layout.sliding_local_app_item, parent, false));
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void removeApp(String location) {
        if (this.appList != null) {
            this.appList.removeItem(location);
        }
    }

    public void setIconUrl(ImageView iconView, String iconUrl) {
        // Clearing the old drawable's callback stops it from invalidating this view after the
        // loader replaces it.
        Drawable d = iconView.getDrawable();
        if (d != null) {
            d.setCallback((Drawable.Callback) null);
        }
        ImageLoader2.get().load(iconUrl).into(iconView);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setItemClickListener(ItemClickListener itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener2) {
        this.itemLongClickListener = itemLongClickListener2;
    }

    /**
     * Static because it uses no adapter state; it does the same callback cleanup as setIconUrl
     * before setting the drawable.
     */
    public static void setIconDrawable(ImageView iconView, Drawable iconDrawable) {
        Drawable old = iconView.getDrawable();
        if (old != null) {
            old.setCallback((Drawable.Callback) null);
        }
        iconView.setImageDrawable(iconDrawable);
        iconView.setVisibility(View.VISIBLE);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public ItemViewHolder(View _view) {
            super(_view);
            this.nameView = _view.findViewById(R.id.name);
            this.iconView = _view.findViewById(R.id.icon);
        }
    }
}
