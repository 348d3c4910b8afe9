/*
 * Feeds a RecyclerView of app update rows from an ArrayList of AppItem owned by the caller. Each
 * row shows an icon, a name, two info lines and a progress button whose state follows the item's
 * download status. A full bind wires the button to updateListener and the status text to a
 * confirmation dialog; the dialog's confirm button passes the row position to confirmListener. A
 * bind with payloads redraws only the button state. When mode is 2, the status label and the
 * dialog title switch to alternate strings. Some mutators redraw through refresh and others leave
 * that to the caller.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.device.PackageUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.view.DownloadProgressButton;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppItemStore;
import app.device.AppUtils;
import app.device.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for update rows backed by the items list; the key and app lookups search that list by
 * package name.
 */
public class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.ItemViewHolder> {
	public Context context;
	public LayoutInflater layoutInflater;
	public AppItemStore appList;
	public ArrayList<AppItem> items = new ArrayList<AppItem>();
	public ChildClickListener updateListener;
	public ItemClickListener clickListener;
	public ItemLongClickListener longClickListener;
	public ItemClickListener confirmListener;
	/**
	 * Holds the dialog most recently opened by showUpdateDialog, which its buttons dismiss through
	 * this field.
	 */
	public Dialog dialog;
	/**
	 * The value 2 selects the alternate status label and dialog title. Any other value keeps the
	 * layout's own text.
	 */
	public int mode = 0;
	
	public UpdateAdapter(Context context, ArrayList<AppItem> list, int mode) {
		super();
		this.context = context;
		// The caller's list is kept by reference, so the caller's later changes appear after
		// refresh.
		this.items = list;
		layoutInflater = LayoutInflater.from(context);

		this.mode = mode;
	}

	/**
	 * Scales by display density and truncates the result. For example, 250 dp at density 2.75
	 * gives 687.5, returned as 687 px.
	 */
	public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

	public AppItemStore getAppList() {
		return appList;
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView infoView;
		public TextView info2View;
		public TextView updateButtonView;
		public TextView statusView;
		
		public ItemViewHolder(View v) {
			super(v);
			this.iconView = v.findViewById(R.id.icon);
			this.nameView = v.findViewById(R.id.item_title);
			this.infoView = v.findViewById(R.id.item_info);
			this.info2View = v.findViewById(R.id.item_info_2);
			this.updateButtonView = v.findViewById(R.id.item_btn);
			this.statusView = v.findViewById(R.id.item_state);
		}
	}
	
	@Override
	public int getItemCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}
	
	public AppItem getItem(int position) {
		// Positions at or past the count return null.
		if ((items == null) || (position >= getItemCount())) {
			return null;
		}
		
		return items.get(position);
	}

	/**
	 * Positions at or past the count are ignored. Nothing is redrawn, so the caller must notify
	 * the view.
	 */
	public void setItem(int position, AppItem app) {
		if (items == null || position >= getItemCount()) {
			return;
		}

		items.set(position, app);
	}

	/**
	 * Returns the first item whose package name equals key, or null when none matches.
	 */
	public AppItem getItemByKey(final String key) {
		if (items != null) {
			for (AppItem item : items) {
				if (key.equals(item.mPackageName)) return item;
			}
		}
		return null;
	}
	
	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		final ItemViewHolder boundHolder = holder;
		AppItem item = items.get(position);
		if (item.mIcon instanceof Drawable) {
			Drawable drawable = PackageUtils.getAppIcon(item.mPackageName, context);
			showDrawable(holder.iconView, drawable);
		} else if (item.mIcon instanceof String) {
			loadIcon(holder.iconView, (String)item.mIcon);
		}
		holder.nameView.setText(item.mAppName);
		holder.infoView.setText(item.mInfo);
		holder.info2View.setText(item.mInfo2);
		showState(holder, item);
		// In mode 2 the status view gets the alternate label and is hidden. Its click handler is
		// still attached below.
		if (mode == 2) {
			holder.statusView.setText(R.string.upgrade_now);
			holder.statusView.setVisibility(View.INVISIBLE);
		}
		holder.updateButtonView.setOnTouchListener(new ScaleTouechListener());
		holder.updateButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at tap time, so it matches the row's current place in the
				// list.
				int position = boundHolder.getLayoutPosition();
				if (updateListener != null) {
					updateListener.onItemChildClick(view, position);
				}
			}
		});
		// Tapping the status text opens a confirmation for this row instead of calling a listener
		// directly.
		holder.statusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = boundHolder.getLayoutPosition();

				showUpdateDialog(position);
			}
		});
		if (this.clickListener != null) {
			// Attached only once per holder, because a recycled holder keeps these handlers and
			// they read the position at tap time.
			if (!holder.itemView.hasOnClickListeners()) {
				Logger.logDebugMessage("ListAdapter", "setOnClickListener");
				holder.itemView.setOnClickListener(new View.OnClickListener() {
		             @Override
		             public void onClick(View view) {
		            	 int position = boundHolder.getLayoutPosition();
		            	 clickListener.onItemClick(view, position);
		             }
				});
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
	                 @Override
	                 public boolean onLongClick(View view) {
	                	 int position = boundHolder.getLayoutPosition();
	                	 longClickListener.onItemLongClick(view, position);
	                	 return true;
	                 }
				});
			}
		}
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
		// An empty payload list means a full bind. Any payload, whatever it contains, refreshes
		// only the button state and leaves the icon and text as they were bound.
		if (payloads.isEmpty()) {
			onBindViewHolder(holder, position);
			return;
		}

		AppItem item = items.get(position);
		AppUtils.logInfo("onBindViewHolder() payloads position=" + position);
		showState(holder, item);
	}

	/**
	 * The row's button follows its download: 200 done (3), 193 paused (2), 190 and 192 running
	 * (1), anything else not started (0).
	 */
	private void showState(ItemViewHolder holder, AppItem item) {
		int state = item.mStatus == 200 ? 3 : item.mStatus == 193 ? 2 : item.mStatus == 190 || item.mStatus == 192 ? 1 : 0;
		((DownloadProgressButton) holder.updateButtonView).setState(state);
	}

	public static ChildClickListener getUpdateListener(UpdateAdapter adapter) {
		return adapter.updateListener;
	}

	public static ItemClickListener getClickListener(UpdateAdapter adapter) {
		return adapter.clickListener;
	}

	public static ItemLongClickListener getLongClickListener(UpdateAdapter adapter) {
		return adapter.longClickListener;
	}
	
	public static ItemClickListener getConfirmListener(UpdateAdapter adapter) {
		return adapter.confirmListener;
	}
	
	public static Dialog getDialog(UpdateAdapter adapter) {
		return adapter.dialog;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ItemViewHolder(layoutInflater.inflate(R.layout.layout_appupdate_item, viewGroup, false));
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	/**
	 * Removes by index without redrawing; removeItemByPackage calls refresh after using it.
	 */
	public void removeItem(int position) {
		if (items != null) {
			items.remove(position);
		}
	}

	/**
	 * Removes the first element equal to app and redraws the whole list.
	 */
	public void removeApp(AppItem app) {
		if (items == null) {
			return;
		}

		items.remove(app);
		refresh();
	}

	/**
	 * Walks the list while counting positions and removes only the first item with that package.
	 * For example, with packages a, b and c, removing b deletes index 1 and refreshes. If nothing
	 * matches, the list and view stay as they were.
	 */
	public void removeItemByPackage(String packageName) {
		int position = 0;
		Iterator<AppItem> iterator = items.iterator();
		while (true) {
			if (iterator.hasNext()) {
				AppItem app = iterator.next();
				if (app.mPackageName.equals(packageName)) {
					removeItem(position);
					refresh();
					return;
				}
				position++;
			} else {
				return;
			}
		}
	}

	/**
	 * Detaches the previous drawable's callback so it stops redrawing this view, then shows the
	 * new drawable.
	 */
	public void showDrawable(ImageView imageView, Drawable drawable) {

		Drawable attachedDrawable = imageView.getDrawable();
		if (attachedDrawable != null) {
			attachedDrawable.setCallback(null);
		}
		imageView.setImageDrawable(drawable);
		imageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same detach step as showDrawable before the URL is handed to ImageLoader2.
	 */
	public void loadIcon(ImageView imageView, String url) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		ImageLoader2.get().load(url).into(imageView);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setConfirmListener(ItemClickListener listener) {
		this.confirmListener = listener;
	}
	
	public void setClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Replaces the backing list by reference and redraws every row.
	 */
	public void setItems(ArrayList<AppItem> apps) {
		this.items = apps;
		refresh();
	}

	public void setLongClickListener(ItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	public void setUpdateListener(ChildClickListener listener) {
		this.updateListener = listener;
	}

	/**
	 * Builds a new dialog on each call, sized 250 by 240 dp, and keeps it in dialog so the button
	 * handlers can dismiss it. position is fixed when the status is tapped, so confirm reports
	 * that index even if rows move while the dialog is open.
	 */
	public void showUpdateDialog(int position) {
		this.dialog = new Dialog(context, R.style.MyDialog);
		Window window = this.dialog.getWindow();
		View view = layoutInflater.inflate(R.layout.layout_update_confirm, null);
		if (mode == 2) {
			TextView titleView = view.findViewById(R.id.title);
			titleView.setText(R.string.upgrade_now_tips);
		}
		this.dialog.setContentView(view);

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = dpToPx(250);
		layoutParams.height = dpToPx(240);

		window.setAttributes(layoutParams);
		Button confirmButon = view.findViewById(R.id.update);
		Button cancelButon = view.findViewById(R.id.cancel);
		confirmButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the dialog first, then passes the stored row position to confirmListener.
				UpdateAdapter.getDialog(UpdateAdapter.this).dismiss();
				getConfirmListener(UpdateAdapter.this).onItemClick(view, position);
			}
		});
		cancelButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateAdapter.getDialog(UpdateAdapter.this).dismiss();
			}
		});
		this.dialog.show();

	}
}
