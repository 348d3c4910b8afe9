/*
 * Shows one image per path in a RecyclerView and loads each one through ImageLoader2.
 * CardItemHelper is given each row view when it is created, and each row's position and the item
 * count whenever the row is bound.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.ui.v2.util.CardItemHelper;

import java.util.ArrayList;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ViewHolder> {

    public ArrayList<String> paths = new ArrayList<>();
    public Context context;
    public CardItemHelper decorator;

    public ShortcutAdapter(Context context, ArrayList<String> paths) {

        // The caller's list is held, not copied. It must not be null, since getItemCount calls
        // size() on it.
        this.paths = paths;
        this.context = context;

        decorator = new CardItemHelper();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The helper runs before the image load on every bind.
        decorator.bindItem(holder.itemView, position, getItemCount());
        ImageLoader2.get().load(paths.get(position)).into(holder.getIconView());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.shortcut_item, parent, false);
        decorator.prepareItem(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.screen_icon);
        }

        public ImageView getIconView() {
            return iconView;
        }
    }
}
