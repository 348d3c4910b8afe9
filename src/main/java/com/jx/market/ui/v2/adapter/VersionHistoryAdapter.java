/*
 * Lists version history entries; each row shows the version with a relative time, plus a
 * description. setItems replaces the whole list and redraws it, and until it is called the adapter
 * shows no rows.
 */
package com.jx.market.ui.v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.VersionHistoryBean;
import app.device.RelativeTimeFormatter;

import java.util.List;

public class VersionHistoryAdapter extends RecyclerView.Adapter<VersionHistoryAdapter.ViewHolder> {

    public List<VersionHistoryBean.ListBean> items;

    @Override
    public VersionHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_version_history_item, parent, false);
        return new VersionHistoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        VersionHistoryBean.ListBean bean = items.get(position);

        // The version and the relative time are joined by a bullet with a space on each side, e.g.
        // version "2.0" gives "2.0 • " followed by the formatted time.
        String version = bean.getVersion() + " \u2022 " + RelativeTimeFormatter.formatRelativeTime(bean.getTime());
        holder.getVersionView().setText(version);
        holder.getDescView().setText(bean.getDesc());
    }

    public void setItems(List<VersionHistoryBean.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before setItems is
        // called.
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView versionView;
        public TextView descView;

        public ViewHolder(View itemView) {
            super(itemView);

            versionView = itemView.findViewById(R.id.avhi_version);
            descView = itemView.findViewById(R.id.avhi_desc);
        }

        public TextView getVersionView() {
            return versionView;
        }

        public TextView getDescView() {
            return descView;
        }
    }
}
