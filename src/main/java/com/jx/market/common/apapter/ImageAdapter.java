/*
 * A RecyclerView adapter that loads each URL into an image inside a container; every bind sizes
 * the container to 0.66 times the configured image size, and only the last item also gets a right
 * margin of 24 pixels.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.market.R;


import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    public List<String> urls;
    /**
     * Defaults of 300 by 300 give 198 by 198 containers.
     */
    public int imageWidth = 300;
    public int imageHeight = 300;

    public ImageAdapter(List<String> urls) {
        this.urls = urls;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sheet_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String url = this.urls.get(position);
        ImageLoader2.get().load(url).into(holder.imageView);
        // The margin is in pixels, as MarginLayoutParams stores it.
        if (position == this.urls.size() - 1) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
            marginLayoutParams.rightMargin = 24;
            holder.container.setLayoutParams(marginLayoutParams);
        }
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        // The cast truncates, e.g. a width of 500 gives 330 and a width of 301 gives 198.
        layoutParams.width = (int) (this.imageWidth * 0.66d);
        layoutParams.height = (int) (this.imageHeight * 0.66d);
        holder.container.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return this.urls.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ShapeLinearLayout container;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Applies from the next bind; this method does not trigger a refresh itself.
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }
}
