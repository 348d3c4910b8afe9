/*
 * Feeds a RecyclerView with one row per app held in an AppItemStore, showing name, version, icon
 * and an action button. Callers change the store through putItem and removeItemByKey, then call
 * refresh to redraw, because neither of those methods notifies the view. Button and row taps go to
 * listeners set from outside. Each handler reads the holder's layout position at tap time, so it
 * reports where the row sits now rather than where it was first bound.
 */
package com.jx.market.common.apapter;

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

import com.hjq.shape.view.ShapeButton;
import com.jx.market.R;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.ScaleTouechListener;

import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppItemStore;
import app.device.Logger;

/**
 * actionListener is checked on every tap, but clickListener is checked only while a row is bound,
 * so rows bound before setClickListener get no row handler until they are bound again.
 */
public class UninstallManagerAdapter extends RecyclerView.Adapter<UninstallManagerAdapter.ItemViewHolder> {
	public Context context;
	public LayoutInflater layoutInflater;
	public AppItemStore appList;
	public ItemClickListener clickListener;
	public ItemLongClickListener longClickListener;
	public ItemClickListener actionListener;
	
	public UninstallManagerAdapter(Context context, AppItemStore list) {
		super();
		this.context = context;

		// A null list becomes an empty store, so the count and item lookups work from the start.
		if (list == null) {
			this.appList = new AppItemStore();
		} else {
			this.appList = list;
		}
		
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the item under its mKey. The view is not told, so call refresh afterwards.
	 */
	public void putItem(final AppItem app) {
		if (appList != null) {
			appList.putItem(app.mKey, app);
		}
	}
	
	/**
	 * As with putItem, nothing is redrawn here.
	 */
	public void removeItemByKey(final String key) {
		if (appList != null) {
			appList.removeItem(key);
		}
	}
	
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public TextView versionView;
        public ShapeButton actionButton;
		public ImageView iconView;

		public ItemViewHolder(View v) {
			super(v);
			this.nameView = v.findViewById(R.id.item_title);
			this.actionButton = v.findViewById(R.id.actionNameButonView);
			this.iconView = v.findViewById(R.id.icon);
			this.versionView = v.findViewById(R.id.version);
			v.findViewById(R.id.status);
		}
	}
	
	@Override
	public int getItemCount() {
		if (appList == null) {
			return 0;
		}
		
		return appList.size();
	}
	
	public AppItem getItem(int position) {
		// Positions at or past the count give null instead of reaching the store. For example,
		// with 3 items getItem(3) returns null.
		if ((appList == null) || (position >= getItemCount())) {
			return null;
		}
		
		return appList.getItem(position);
	}
	
	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ItemViewHolder boundHolder = holder;
		AppItem app = appList.getItem(position);
		Session session = Session.getInstance(context);
		// These channels show a fixed resource label for WeChat Kids
		if (("partner_one".equals(session.getChannel()) && "com.tencent.wechatkids".equals(app.mPackageName))
				|| ("partner_two".equals(session.getChannel()) && "com.tencent.wechatkids".equals(app.mPackageName))) {
			holder.nameView.setText(R.string.wechat);
		} else {
			holder.nameView.setText(app.mAppName);
		}
		holder.versionView.setText(app.mCurrentVersionString);
		// A Drawable icon is not shown itself; a fresh icon is fetched by package name. A String
		// icon is loaded as a URL. Any other type leaves whatever the recycled row showed before.
		if (app.mIcon instanceof Drawable) {
			Drawable drawable = PackageUtils.getAppIcon(app.mPackageName, context);
			showDrawable(holder.iconView, drawable);
		} else if (app.mIcon instanceof String) {
			loadIcon(holder.iconView, (String)app.mIcon);
		}
        // The touch and click listeners on the button are replaced on every bind, so a recycled
        // row never keeps an earlier row's handler.
        holder.actionButton.setOnTouchListener(new ScaleTouechListener());
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					// The position is read at tap time, so the reported index follows later
					// inserts or removals.
					int position = boundHolder.getLayoutPosition();
					actionListener.onItemClick(v, position);
				}
			}
		});

		if (this.clickListener != null) {
			// Row handlers stay on a holder when it is recycled and read the position at tap time,
			// so they are attached only on the first bind after clickListener is set. Later binds
			// skip this step.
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

	public static ItemClickListener getActionListener(UninstallManagerAdapter adapter) {
		return adapter.actionListener;
	}

	public static ItemClickListener getClickListener(UninstallManagerAdapter adapter) {
		return adapter.clickListener;
	}

	public static ItemLongClickListener getLongClickListener(UninstallManagerAdapter adapter) {
		return adapter.longClickListener;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ItemViewHolder(layoutInflater.inflate(R.layout.layout_uninstall_item, viewGroup, false));
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	public void loadIcon(ImageView imageView, String url) {
		// Clearing the old drawable's callback detaches it, so it no longer triggers redraws of
		// this view.
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		ImageLoader2.get().load(url).into(imageView);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setActionListener(ItemClickListener listener) {
		this.actionListener = listener;
	}

	public void setClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}

    /**
     * Same detach step as loadIcon, but for a Drawable that is already loaded.
     */
    public static void showDrawable(ImageView imageView, Drawable drawable) {
        Drawable attachedDrawable = imageView.getDrawable();
        if (attachedDrawable != null) {
            attachedDrawable.setCallback(null);
        }

        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

	public void setLongClickListener(ItemLongClickListener listener) {
		this.longClickListener = listener;
	}
}
