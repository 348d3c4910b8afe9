/*
 * Shows a list of app download rows from an ArrayList of AppItem, each with an icon, a title, two
 * text lines, a DownloadProgressButton and an action button. A full bind sets every view. A bind
 * with payloads re-applies only the mapping from an item's mId, mStatus and mProgress to the
 * button's state and label. Button touches, action clicks, row clicks and long presses go to
 * listener fields, which read the holder's layout position at event time. The mode field picks
 * labels: 1 and other values choose start or continue for items whose mId is 0, and 2 relabels the
 * action button. Static accessors let the nested ConfirmClickListener and CancelClickListener
 * reach the adapter's dialog and button listener.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import app.device.PackageUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.AppItem;
import com.jx.market.ui.view.DownloadProgressButton;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppUtils;
import app.device.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ItemViewHolder> {

    public LayoutInflater inflater;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener longClickListener;
    public ChildClickListener touchListener;
    public ItemClickListener buttonClickListener;
    public Context context;
    /**
     * The constructor replaces this default list with the caller's argument, which may be null;
     * getItemCount and getItem both guard against that.
     */
    public ArrayList<AppItem> items = new ArrayList<>();
    public Dialog dialog;

    public int mode = 0;

    /**
     * Keeps the caller's list by reference, so changes the caller later makes to it appear after
     * the next refresh. setItems works differently and stores a copy.
     */
    public DownloadAdapter(Context context, ArrayList<AppItem> items, int mode) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    /**
     * These static accessors give the nested static listener classes a way to reach the adapter's
     * fields.
     */
    public static ChildClickListener getTouchListener(DownloadAdapter adapter) {
        return adapter.touchListener;
    }

    public static Context getContext(DownloadAdapter adapter) {
        return adapter.context;
    }

    public static ItemClickListener getButtonClickListener(DownloadAdapter adapter) {
        return adapter.buttonClickListener;
    }

    public static ItemClickListener getItemClickListener(DownloadAdapter adapter) {
        return adapter.itemClickListener;
    }

    public static ItemLongClickListener getLongClickListener(DownloadAdapter adapter) {
        return adapter.longClickListener;
    }

    public static Dialog getDialog(DownloadAdapter adapter) {
        return adapter.dialog;
    }

    /**
     * Returns null when the list is null or the position is at or past the end. For example,
     * position 3 with three items returns null.
     */
    public AppItem getItem(int position) {
        if (items != null && position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    public ArrayList<AppItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Partial rebind: only the progress button is refreshed
            AppItem item = items.get(position);

            AppUtils.logInfo("onBindViewHolder() payloads position=" + position);
            // Items whose mId is 0 skip the status table. They show state 0 with zero progress and
            // a start or continue label chosen by mode.
            if (item.mId != 0) {
                // Status 46 gives state 3 with a full bar and mInfo as the label, and 45 gives
                // state 2 with the resume label at the current progress. Statuses 44, 43 and 42
                // give state 1 with a percent label, so progress 57 reads "57%". Anything else
                // gives state 0 with the start label. The full bind repeats this table, so keep
                // both copies identical.
                if (item.mStatus == 46) {
                    holder.progressButton.setState(3);
                    holder.progressButton.setProgressText(item.mInfo, 100.0f, true);
                } else if (item.mStatus == 45) {
                    holder.progressButton.setState(2);
                    holder.progressButton.setProgressText(context.getString(R.string.download_button_resume), item.mProgress, true);
                } else if (item.mStatus == 44) {
                    holder.progressButton.setState(1);
                    holder.progressButton.setProgressText(formatProgress(item.mProgress) + "%", item.mProgress, false);
                } else if (item.mStatus == 43) {
                    holder.progressButton.setState(1);
                    holder.progressButton.setProgressText(formatProgress(item.mProgress) + "%", item.mProgress, false);
                } else if (item.mStatus == 42) {
                    holder.progressButton.setState(1);
                    holder.progressButton.setProgressText(formatProgress(item.mProgress) + "%", item.mProgress, false);
                } else {
                    holder.progressButton.setState(0);
                    holder.progressButton.setProgressText(context.getString(R.string.download_button_start), 0.0f, false);
                }
            } else {
                holder.progressButton.setState(0);
                if (mode != 1) {
                    holder.progressButton.setProgressText(context.getString(R.string.download_button_continue), 0.0f, false);
                } else {
                    holder.progressButton.setProgressText(context.getString(R.string.download_button_start), 0.0f, false);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final AppItem item = items.get(position);

        // A Drawable icon is not drawn as stored; a fresh icon is looked up by package name. A
        // String icon is loaded as a URL. Any other type leaves whatever image the recycled view
        // last showed.
        if (item.mIcon instanceof Drawable) {
            Drawable draw = PackageUtils.getAppIcon(item.mPackageName, context);
            setIconDrawable(holder.icon, draw);
        } else if (item.mIcon instanceof String) {
            loadIcon(holder.icon, (String)(item.mIcon));
        }

        holder.title.setText(item.mAppName);
        holder.subtitle.setText(item.mInfo);
        holder.detail.setText(item.mInfo2);

        // Only mode 2 changes this text; in other modes the button keeps the layout's text.
        if (mode == 2) {
            holder.actionButton.setText(R.string.action_delete);
        }

        if (item.mId != 0) {
            if (item.mStatus == 46) {
                holder.progressButton.setState(3);
                holder.progressButton.setProgressText(item.mInfo, 100.0f, true);
            } else if (item.mStatus == 45) {
                holder.progressButton.setState(2);

                holder.progressButton.setProgressText(context.getString(R.string.download_button_resume), item.mProgress, true);
            } else if(item.mStatus == 44) {
                holder.progressButton.setState(1);
                holder.progressButton.setProgressText(formatProgress(item.mProgress) + "%", item.mProgress, false);
            } else if (item.mStatus == 43) {
                holder.progressButton.setState(1);
                holder.progressButton.setProgressText(formatProgress(item.mProgress) + "%", item.mProgress, false);
            } else if (item.mStatus == 42) {
                holder.progressButton.setState(1);
                holder.progressButton.setProgressText(formatProgress(item.mProgress) + "%", item.mProgress, false);
            } else {
                holder.progressButton.setState(0);
                holder.progressButton.setProgressText(context.getString(R.string.download_button_start), 0.0f, false);
            }

        } else {
            holder.progressButton.setState(0);
            if (mode != 1) {
                holder.progressButton.setProgressText(context.getString(R.string.download_button_continue), 0.0f, false);
            } else {
                holder.progressButton.setProgressText(context.getString(R.string.download_button_start), 0.0f, false);
            }
        }

        // Replaces the listener on every bind. Returning true consumes all events, so the button
        // itself gets no click callbacks. The touch-down event switches to the second background
        // color, and the touch-up event restores it and then reports the row.
        holder.progressButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DownloadProgressButton btn = (DownloadProgressButton)view;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn.setBackgroundSecondColor(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn.setBackgroundSecondColor(false);
                        // The layout position is read when the touch ends, so it reflects any
                        // moves since the row was bound.
                        int position = holder.getLayoutPosition();
                        if (touchListener != null) {
                            touchListener.onItemChildClick(view, position);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Checks the status of the AppItem object captured at bind time. Statuses 42, 43 and 44
        // only show a toast; every other status is forwarded with the current layout position.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getLayoutPosition();
                // Items that are still downloading cannot be handled here
                if (item.mStatus == 43 ||
                        item.mStatus == 42 ||
                        item.mStatus == 44) {
                    Toast.makeText(context, R.string.download_delete_done, Toast.LENGTH_SHORT).show();
                } else {
                    // buttonClickListener must be set before such a click, because it is called
                    // without a null check.
                    buttonClickListener.onItemClick(view, position);
                }
            }
        });

        // The hasOnClickListeners guard attaches the row listeners once per holder, on the first
        // bind where itemClickListener is set. Both lambdas read the fields at event time, so
        // listeners set later still take effect. longClickListener must be non-null by the time of
        // a long press.
        if (itemClickListener != null && !holder.itemView.hasOnClickListeners()) {
            Logger.logDebugMessage("ListAdapter", "setOnClickListener");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(view, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getLayoutPosition();
                    longClickListener.onItemLongClick(view, position);
                    // Consuming the long press stops a normal click from also firing.
                    return true;
                }
            });
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so there is a single view type.
        return new ItemViewHolder(inflater.inflate(R.layout.item_download_task, parent, false));
    }

    public void refresh() {
        // Rebinds every visible row, which also resets button states from the items.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view. Callers must call refresh afterwards, as removeItemByPackage does.
     * An out-of-range position throws from ArrayList.remove.
     */
    public void removeItem(int position) {
        if (items != null) {
            items.remove(position);
        }
    }

    /**
     * Removes only the first row whose package name matches, then refreshes. The break is required
     * because continuing the for-each loop after a removal would throw
     * ConcurrentModificationException. When nothing matches, the list is unchanged and no refresh
     * happens.
     */
    public void removeItemByPackage(String packageName) {
        int position = 0;
        for (AppItem item : items) {
            if (item.mPackageName.equals(packageName)) {
                removeItem(position);
                refresh();
                break;
            }

            position++;
        }
    }

    /**
     * Clearing the old drawable's callback detaches it from this view, so it can no longer
     * invalidate a view it is no longer shown in.
     */
    public void setIconDrawable(ImageView view, Drawable drawable) {
        Drawable d = view.getDrawable();
        if(d != null) {
            d.setCallback(null);
        }
        view.setImageDrawable(drawable);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the old drawable the same way, then hands the URL to ImageLoader2, which fills the
     * view on its own schedule. The view is made visible at once.
     */
    public void loadIcon(ImageView view, String url) {
        Drawable d = view.getDrawable();
        if(d != null) {
            d.setCallback(null);
        }
        ImageLoader2.get().load(url).into(view);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Stores a shallow clone, so later changes to the caller's list do not show here, while the
     * AppItem objects stay shared. A null argument throws.
     */
    public void setItems(ArrayList<AppItem> items1) {
        this.items = (ArrayList<AppItem>) items1.clone();
        refresh();
    }

    public void setButtonClickListener(ItemClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setTouchListener(ChildClickListener listener) {
        this.touchListener = listener;
    }

    /**
     * Pattern "#" has no grouping or fraction digits, so 1234 formats as "1234". A new formatter
     * is built on each call, using the default locale's symbols.
     */
    public final String formatProgress(int progress) {
        DecimalFormat decimalFormat = new DecimalFormat("#");
        return decimalFormat.format(progress);
    }

    /**
     * Looks up the row's child views once when the holder is created, so binds do not repeat
     * findViewById.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView detail;
        public TextView actionButton;
        public DownloadProgressButton progressButton;

        public ItemViewHolder(View view) {
            super(view);

            this.icon = view.findViewById(R.id.list_item_icon);
            this.title = view.findViewById(R.id.list_item_title);
            this.subtitle = view.findViewById(R.id.list_item_subtitle);
            this.detail = view.findViewById(R.id.list_item_detail);
            this.progressButton = view.findViewById(R.id.list_item_progress);
            this.actionButton = view.findViewById(R.id.list_item_button);
        }
    }

    /**
     * The caller sets adapter and position before attaching this listener. It dismisses the
     * adapter's dialog first, then forwards the stored position to the button listener; both must
     * be non-null.
     */
    public static class ConfirmClickListener implements View.OnClickListener {
        public int position;
        public DownloadAdapter adapter;

        @Override
        public void onClick(View v) {
            DownloadAdapter.getDialog(this.adapter).dismiss();
            DownloadAdapter.getButtonClickListener(this.adapter).onItemClick(v, this.position);
        }
    }

    /**
     * Only dismisses the adapter's dialog, which must be non-null when clicked.
     */
    public static class CancelClickListener implements View.OnClickListener {
        public DownloadAdapter adapter;

        @Override
        public void onClick(View v) {
            DownloadAdapter.getDialog(this.adapter).dismiss();
        }
    }
}
