/*
 * Shows six fixed menu entries from parallel icon and title arrays, reports taps by position, and
 * puts an upgrade-count badge on one entry. The row count comes from titleIds alone, so
 * clearTitles empties the menu and ensureTitles restores it. iconIds must be at least as long as
 * titleIds, because both are indexed by the same position. The badge count is read from Session on
 * each bind and is also passed to CountListener.
 */
package com.jx.market.ui.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.ScaleTouechListener;

public class SettingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 图标
    public int[] iconIds = {
            R.drawable.main_menu_transfer, R.drawable.main_menu_device_url,
            R.drawable.main_menu_tv, R.drawable.main_menu_bounty,
            R.drawable.main_menu_message, R.drawable.main_menu_favorite};

    // 描述
    public int[] titleIds = {
            R.string.setting_boot_optimize, R.string.setting_start_company,
            R.string.setting_tv, R.string.setting_invitation,
            R.string.setting_message, R.string.setting_collect};

    /**
     * Receives the array index of the tapped entry, e.g. 3 for the bounty entry.
     */
    public MenuClickListener clickListener;
    public CountListener countListener;

    public Context context;

    public SettingRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * With titles set to null, getItemCount returns 0; no notify call is made here, so the list
     * redraws only when the caller triggers it.
     */
    public void clearTitles() {
        titleIds = null;
    }

    public void ensureTitles() {
        // Recreates the same six titles only if they were cleared, and leaves existing titles
        // alone.
        if(titleIds == null) {
            titleIds = new int[]{
                    R.string.setting_boot_optimize, R.string.setting_start_company,
                    R.string.setting_tv, R.string.setting_invitation,
                    R.string.setting_message, R.string.setting_collect};
        }
    }

    public void setClickListener(MenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public int getItemCount() {

        if (titleIds == null) return 0;
        else return titleIds.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder always creates a Holder, so every row of this adapter passes this
        // check.
        if (holder instanceof Holder) {

            ((Holder) holder).titleView.setText(titleIds[position]);
            ((Holder) holder).iconView.setImageResource(iconIds[position]);

            ((Holder) holder).container.setOnTouchListener(new ScaleTouechListener());
            ((Holder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is captured when the row is bound, not read at tap time.
                    if (clickListener != null) clickListener.onItemClick(position);
                }
            });

            // 数量角标
            if (iconIds[position] == R.drawable.main_menu_bounty) {

                // Session is queried on every bind of this entry, so the badge shows the count as
                // of the last bind.
                Session session = Session.getInstance(context);
                int count = session.getUpgradeCount();

                if (count > 0) {

                    String countStr = String.valueOf(count);
                    // Counts above 99 are capped only in the text, e.g. 150 shows "99+" and 99
                    // shows "99"; the listener still gets the real count.
                    if (count > 99) countStr = "99+";

                    ((Holder) holder).badgeView.setText(countStr);
                    ((Holder) holder).badgeView.setVisibility(View.VISIBLE);

                    if (countListener != null) countListener.onCount(count);
                    // Returning here skips the hide step below. Every other path hides the badge,
                    // which clears a badge left on a recycled row.
                    return;
                }
            }

            ((Holder) holder).badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.main_tools_menu_item, parent, false);
        return new Holder(itemView);
    }

    public class Holder extends RecyclerView.ViewHolder {

        public ShapeLinearLayout container;
        public ImageView iconView;
        public TextView titleView;
        public TextView badgeView;

        public Holder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.mtmc_container);
            iconView = itemView.findViewById(R.id.app_logo);
            titleView = itemView.findViewById(R.id.app_title);
            badgeView = itemView.findViewById(R.id.layout_tools_menu_item_hint_tv);
            View dot = itemView.findViewById(R.id.statelist);
        }
    }

    public interface MenuClickListener {
        void onItemClick(int position);
    }

    public interface CountListener {
        void onCount(int count);
    }
}
