/*
 * Binds string-keyed map entries into top-of-home cards, where the icon URL fills both an icon and
 * an avatar view and the name fills the title. An optional recommended image is shown with a
 * blurred background view. Callers assign the public items, context and listener fields directly,
 * since there is no constructor or setter, and context is needed once a recommended image loads.
 * Card taps go to the listener with the map and its bind-time position. The recommended image
 * loads only after its view's next layout pass, and the bitmap is then handed to the blur view.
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

public class HomeTopAdapter extends RecyclerView.Adapter<HomeTopAdapter.ViewHolder> {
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
    public static Context getContext(HomeTopAdapter adapter) {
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
        
        // 设置图标和头像
        ImageLoader2.get().load(iconUrl)
            .into(ViewHolder.getIcon(holder));
        ImageLoader2.get().load(iconUrl)
            .into(ViewHolder.getAvatar(holder));

        String title = (String) item.get("name");
        ViewHolder.getTitle(holder).setText(title);
        holder.itemView.setOnClickListener(v -> onItemClick(item, position, v));
        holder.itemView.setOnTouchListener(new ScaleTouechListener());

        // 设置推荐图标和背景模糊效果
        if (item.containsKey("rcmd_icon")) {
            String rcmdIcon = (String) item.get("rcmd_icon");
            // The blur view is made visible as soon as the key exists, before the image has
            // loaded.
            ViewHolder.getBlurBackground(holder).setVisibility(View.VISIBLE);
            // The listener removes itself on its first call, so each bind starts the load once,
            // after the image view has been laid out.
            ViewHolder.getRcmdIcon(holder).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewHolder.getRcmdIcon(holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Glide.with(getContext(HomeTopAdapter.this)).asBitmap().load(rcmdIcon).into(new CustomTarget<Bitmap>() {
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
            // Without rcmd_icon, the recycled view's old image is cleared and the blur is hidden
            // with INVISIBLE, which keeps its layout space.
            ViewHolder.getRcmdIcon(holder).setImageDrawable(null);
            ViewHolder.getBlurBackground(holder).setVisibility(View.INVISIBLE);
        }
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

    @Override
    public HomeTopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses one layout, so viewType plays no part.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_v2_item_home_top_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
