/*
 * Binds app maps to rows built from the cate_list_item layout and adds a download button to each.
 * Every row gets a name (overridden for one package under two channel values), an icon, a click
 * that goes to the optional listener, and a touch listener. The button and status text come from
 * the numeric "downloadStatus" and "progress" entries when "downloadStatus" is present, and from
 * the "app_status" string otherwise. The context field must be set before binding because Session
 * and the button text use it.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.ScaleTouechListener;

import de.hdodenhof.circleimageview.CircleImageView;


import java.util.ArrayList;
import java.util.HashMap;

public class HomeAppAdapter extends RecyclerView.Adapter<RecyclerView
		.ViewHolder> {
	public Context context;
	public ArrayList<HashMap<String, Object>> items;
	public ItemClickListener listener;

	/**
	 * Forwards the bind-time position and map only when a listener is set; otherwise the click
	 * does nothing.
	 */
	private void dispatchItemClick(int position, HashMap<String, Object> item, View view) {
		if (listener != null) {
			listener.onItemClick(position,item);
		}
	}

	public interface ItemClickListener {
		void onItemClick(int position, HashMap<String, Object> item) ;
	}

	public class Holder extends RecyclerView.ViewHolder {
		public ShapeLinearLayout container;
		public CircleImageView icon;
		public IosDownButton downloadButton;
		public TextView nameView, statusView;

		public Holder(View itemView) {
			super(itemView);
			container =  itemView.findViewById(R.id.item_container);
			icon = itemView.findViewById(R.id.list_item_ico_iv);
			nameView = itemView.findViewById(R.id.list_item_name);
			statusView = itemView.findViewById(R.id.list_item_status);
			TextView priceView = itemView.findViewById(R.id.list_item_price);
			LinearLayout detailLayout = itemView.findViewById(R.id.list_item_detail);
			downloadButton = itemView.findViewById(R.id.download_button);
		}
	}

	@Override
	public int getItemCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// onCreateViewHolder only ever creates Holder, so this cast holds.
		Holder app_holder = (Holder) holder;

		final HashMap<String, Object> item = items.get(position);
		Session _sn = Session.getInstance(context);
		String _pn =  (String)item.get("packagename");
		// Same name override as in CateRecyclerAdapter: either channel value with that package
		// name shows a string resource instead of "name".
		if(("oem_alpha".equals(_sn.getChannel()) && "com.tencent.wechatkids".equals(_pn)) ||
				("oem_beta".equals(_sn.getChannel()) && "com.tencent.wechatkids".equals(_pn))){
			app_holder.nameView.setText(R.string.soft_app_name1);
		}
		else{
			app_holder.nameView.setText((String) item.get("name"));
		}

		String url = (String) item.get("icon_url");
		ImageLoader2.get().load(url).into(( app_holder.icon));

		app_holder.container.setOnClickListener(v -> dispatchItemClick(position, item, v));
		app_holder.container.setOnTouchListener(new ScaleTouechListener());




		String price = (String) item.get("price");
		// Items carrying "downloadStatus" are shown by the download button state; otherwise the
		// "app_status" string decides. A status of 0 or below resets the button to start. A
		// recycled holder has its button and status text set again here.
		if (item.containsKey("downloadStatus")) {
			((Holder) holder).statusView.setText(R.string.during_download);
			// The value must be an Integer; a missing entry or a different type fails here.
			int downloadStatus = (Integer) item.get("downloadStatus");
			if(downloadStatus > 0) {
				((Holder) holder).downloadButton.setCheckPrice(price);
				// "progress" is unboxed for every positive status, even one that does not use it,
				// so the key must be present as an Integer whenever the status is above 0.
				int progress = (Integer) item.get("progress");
				// 45 gives state 2 with progress and resume; 42 and 43 give state 1 and prepare;
				// 44 gives state 1 with progress, so 44 with a progress of 30 shows state 1 at 30;
				// 46 gives state 3 with the open text; any other positive value falls back to
				// state 0 and start.
				switch (downloadStatus) {
					case 45:
						((Holder) holder).downloadButton.setState(2);
						((Holder) holder).downloadButton.setProgress(progress);
						((Holder) holder).downloadButton.setResume();
						break;
					case 42:
					case 43:
						((Holder) holder).downloadButton.setState(1);
						((Holder) holder).downloadButton.setPrepare();
						break;
					case 44:
						((Holder) holder).downloadButton.setState(1);
						((Holder) holder).downloadButton.setProgress(progress);
						break;
					case 46:
						((Holder) holder).downloadButton.setState(3);
						((Holder) holder).downloadButton.setButtonText(context.getString(R.string.str_open));
						break;
					default:
						((Holder) holder).downloadButton.setState(0);
						((Holder) holder).downloadButton.setStart();
						break;
				}
			} else {
				((Holder) holder).downloadButton.setCheckPrice(price);
				((Holder) holder).downloadButton.setState(0);
				((Holder) holder).downloadButton.setStart();
			}
		} else {
			String appStatus = (String) item.get("app_status");
			// "update" and "installed" set the matching status and button text; any other value,
			// including a missing key, shows the download text and passes the price to the button.
			if("update".equals(appStatus)){
				((Holder) holder).statusView.setText(R.string.during_update);
				((Holder) holder).downloadButton.setButtonText("更新");
			}
			else if("installed".equals(appStatus)){
				((Holder) holder).statusView.setText(R.string.desktop_open);
				((Holder) holder).downloadButton.setButtonText("打开");

			}
			else{
				((Holder) holder).statusView.setText(R.string.during_download);
				((Holder) holder).downloadButton.setCheckPrice(price);
			}

		}
		((Holder) holder).statusView.setTextColor(0x80FFFFFF);


	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// This adapter inflates the same row layout as CateRecyclerAdapter, so both depend on the
		// same view ids.
		View view = LayoutInflater.from(parent.getContext()).inflate(R
				.layout.cate_list_item, parent, false);
		return new Holder(view);
	}


}
