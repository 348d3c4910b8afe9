/*
 * Binds string-keyed map entries into top-of-home cards: the icon URL fills both an icon and an
 * avatar view, and the name fills the title. An optional recommended image is loaded through Glide
 * and passed to a blur background view. Callers must assign the public items, context and listener
 * fields, since there is no constructor or setter, and context is read only when a recommended
 * image loads. Card taps reach the listener with the map and the position captured at bind time.
 * The blur view's visibility is never changed here, so it stays as the layout defines it.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;


import com.bumptech.glide.Glide;
import com.jx.market.R;
import com.jx.market.common.widget.BlurBGImageViewNew;
import com.jx.market.common.widget.ScaleTouechListener;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.List;

public class HomeTopAdapterV2 extends RecyclerView.Adapter<HomeTopAdapterV2.ViewHolder> {

    /**
     * A null list yields zero items. Each map is read by the keys icon_url, name and rcmd_icon.
     */
    public List<HashMap<String, Object>> items;
    public Context context;
    public OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(HashMap<String, Object> item, int position);
    }

    /**
     * Static accessor that the anonymous load callback uses to reach this adapter's context.
     */
    public static Context getContext(HomeTopAdapterV2 adapter) {
        return adapter.context;
    }

    /**
     * Ignores taps while no listener is set.
     */
    private void onItemClick(HashMap<String, Object> item, int position, View view) {
        if (listener != null) {
            listener.onItemClick(item, position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        String iconUrl = (String) item.get("icon_url");
        // The same URL is loaded twice, once into each view.
        ImageLoader2.get().load(iconUrl)
            .into(ViewHolder.getIcon(holder));
        ImageLoader2.get().load(iconUrl)
            .into(ViewHolder.getAvatar(holder));

        String title = (String) item.get("name");

        ViewHolder.getTitle(holder).setText(title);
        // The lambda keeps the position from this bind, so the listener receives it even if rows
        // shift later without a rebind.
        holder.itemView.setOnClickListener(v -> onItemClick(item, position, v));
        holder.itemView.setOnTouchListener(new ScaleTouechListener());
        // Waits for the first layout of the recommended-image view before loading, then passes the
        // bitmap to the blur background. Without this key the recommended image is cleared.
        if (item.containsKey("rcmd_icon")) {
            String rcmdIcon = (String)item.get("rcmd_icon");
            ViewHolder.getRcmdIcon(holder).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes the listener run once per bind, so one layout
                    // pass starts exactly one load.
                    ViewHolder.getRcmdIcon(holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Glide.with(HomeTopAdapterV2.getContext(HomeTopAdapterV2.this)).asBitmap().load(rcmdIcon).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The bitmap is set before setView so that the blur view is given an
                            // image view that already holds it.
                            ViewHolder.getRcmdIcon(holder).setImageBitmap(resource);
                            ViewHolder.getBlurBackground(holder).setView(ViewHolder.getRcmdIcon(holder));
                        }
                    });
                }
            });
        } else {
            ViewHolder.getRcmdIcon(holder).setImageDrawable(null);
            // Even with no recommended image, the blur view is still passed the now-empty image
            // view, the same call made after a successful load.
            ViewHolder.getBlurBackground(holder).setView(ViewHolder.getRcmdIcon(holder));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses one layout, so viewType plays no part.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_v2_item_home_top_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Static holder whose static getters only return its fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public CircleImageView avatar;
        public TextView title;
        public RoundedImageView rcmdIcon;
        public BlurBGImageViewNew blurBackground;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            avatar = view.findViewById(R.id.avatar);
            title = view.findViewById(R.id.title);
            rcmdIcon = view.findViewById(R.id.rcmd_icon);
            LinearLayout layout = view.findViewById(R.id.card_container);
            ImageView imageView = view.findViewById(R.id.recommend_icon_view);
            blurBackground = view.findViewById(R.id.blur_background);
        }

        public static ImageView getIcon(ViewHolder holder) {
            return holder.icon;
        }

        public static CircleImageView getAvatar(ViewHolder holder) {
            return holder.avatar;
        }

        public static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }

        public static RoundedImageView getRcmdIcon(ViewHolder holder) {
            return holder.rcmdIcon;
        }

        public static BlurBGImageViewNew getBlurBackground(ViewHolder holder) {
            return holder.blurBackground;
        }
    }
}
