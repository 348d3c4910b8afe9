/*
 * Shows apps from an AppItemStore as RecyclerView rows with a name and an icon, and forwards taps
 * and long presses to listeners by row position. Binding reads the item at each position, picks
 * the name, sets the icon from the package or from a URL string, and attaches click handlers once
 * per holder. addApp and removeApp change only the store, so refresh() must follow them for the
 * list to redraw.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.device.PackageUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.AppItem;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import com.jx.market.common.session.Session;
import app.device.AppItemStore;
import app.device.Logger;

public class LocalAppV2Adapter extends RecyclerView.Adapter<LocalAppV2Adapter.ItemViewHolder> {

    /**
     * The row handlers read this field on each tap, so replacing it later takes effect without
     * rebinding.
     */
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;

    public Context context;
    public AppItemStore appList;
    public LayoutInflater inflater;

    public LocalAppV2Adapter(Context context, AppItemStore list) {
        this.context = context;
        // A null list becomes an empty store; the null checks elsewhere still guard a later null
        // assignment to this public field.
        this.appList = list == null ? new AppItemStore() : list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.app_item_v2, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void addApp(AppItem app) {
        // Stores the app under its mKey; app must not be null, because mKey is read before the
        // store is touched.
        if (appList != null) appList.putItem(app.mKey, app);
    }

    public void removeApp(String key) {
        if (appList != null) appList.removeItem(key);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // The row position is used directly as the store index, so the store's order is the order
        // on screen.
        final AppItem app = appList.getItem(position);

        Session session = Session.getInstance(context);

        // 指定渠道下，微信显示为禁用提示
        if ("lihaoweiye".equals(session.getChannel()) || "zunrui_custom".equals(session.getChannel())) {

            // In these channels only this one package shows the disabled text; every other app
            // keeps its own name.
            if ("com.tencent.wechatkids".equals(app.mPackageName))
                holder.nameView.setText(R.string.disable_func);
            else holder.nameView.setText(app.mAppName);

        } else {

            holder.nameView.setText(app.mAppName);
        }

        // A Drawable icon is not used as it is. It is loaded again by package name through
        // ClickGuard. A String icon is treated as an image URL. Any other type leaves the
        // recycled view's previous icon in place.
        if (app.mIcon instanceof Drawable) {
            Drawable draw = PackageUtils.getAppIcon(app.mPackageName, context);
            setIconDrawable(holder.iconView, draw);
        } else if (app.mIcon instanceof String) {
            setIconUrl(holder.iconView, (String) app.mIcon);
        }

        // 每一项，只要个监听回调
        if (clickListener != null && !holder.itemView.hasOnClickListeners()) {
            Logger.logDebugMessage("ListAdapter", "setOnClickListener");
            // Handlers are attached only the first time a holder is bound while a click listener
            // is set. They read getLayoutPosition() at tap time, so a recycled holder reports its
            // current row rather than the row it was first bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = holder.getLayoutPosition();
                    clickListener.onItemClick(v, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int position = holder.getLayoutPosition();
                    longClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (appList == null) return 0;
        else return appList.size();
    }

    public static void setIconDrawable(ImageView iconView, Drawable drawable) {

        Drawable oldDraw = iconView.getDrawable();
        // Clearing the old drawable's callback stops it from keeping a reference to this view
        // after it is replaced.
        if (oldDraw != null) {
            oldDraw.setCallback(null);
        }
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconUrl(ImageView iconView, String imgUrl) {

        Drawable oldDraw = iconView.getDrawable();
        if (oldDraw != null) {
            oldDraw.setCallback(null);
        }
        // The URL is handed to ImageLoader2, which loads it into this view.
        ImageLoader2.get().load(imgUrl).into(iconView);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setClickListener(ItemClickListener itemClickListener) {

        this.clickListener = itemClickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public AppItem getApp(int position) {

        // Positions at or past the end give null instead of throwing, e.g. position 5 with 5
        // items.
        if (appList == null) return null;
        else if (position >= getItemCount()) return null;
        else return appList.getItem(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.app_title);
            iconView = itemView.findViewById(R.id.app_logo);
            // 价格框
            View box = itemView.findViewById(R.id.app_price_box);
        }
    }
}
