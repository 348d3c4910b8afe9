/*
 * A plain list adapter whose rows show each map's "name" and "icon" URL and report clicks to an
 * optional listener together with the bound position and map. The adapter owns its item list:
 * addItems appends and clearItems empties it, and each change triggers a full refresh.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.market.R;
import com.jx.market.common.widget.ScaleTouechListener;


import java.util.ArrayList;
import java.util.HashMap;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<RecyclerView
		.ViewHolder> {
	public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
	public ItemClickListener listener;


	public void addItems(ArrayList<HashMap<String, Object>> list) {
		if (list != null && list.size() > 0) {
			// Inserting at getItemCount(), which equals items.size(), appends the new entries at
			// the end. A null or empty list is ignored, with no refresh.
			items.addAll(getItemCount(), list);
			notifyDataSetChanged();
		}

	}

	public void clearItems() {
		// items starts as an empty list, so this check only matters if the public field is
		// replaced with null.
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {
		void onItemClick(int position, HashMap<String, Object> item);
	}

	public class Holder extends RecyclerView.ViewHolder {
		public ShapeLinearLayout container;
		public ImageView icon;
		public TextView nameView;

		public Holder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.item_container);
			icon = itemView.findViewById(R.id.list_item_ico_iv);
			nameView = itemView.findViewById(R.id.list_item_name);
			ImageView img = itemView.findViewById(R.id.manager_img);

		}
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof Holder) {
			final HashMap<String, Object> item = items.get(position);

			((Holder) holder).nameView.setText((String) item.get("name"));
			String url = (String) item.get("icon");
			// This adapter reads the "icon" key.
			ImageLoader2.get().load(url).into(((Holder) holder).icon);

			((Holder) holder).container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// The position is captured when the row is bound and is reported as-is on
						// click.
						listener.onItemClick(position, item);
					}
				}
			});
			((Holder) holder).container.setOnTouchListener(new ScaleTouechListener());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R
				.layout.custom_list_item, parent, false);
		return new Holder(view);
	}
}
