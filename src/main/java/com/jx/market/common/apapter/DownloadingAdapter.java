/*
 * Shows rows from an AppItemStore and colours each row's progress button from a map of
 * DownloadInfo keyed by package name. The action button opens a sized confirmation dialog, whose
 * delete button forwards the row position to deleteListener. Button touches, row clicks and long
 * presses go to listener fields using the holder's layout position at event time. Only the
 * implicit constructor exists, so callers must assign context, inflater and items before the
 * adapter is used.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.ui.view.DownloadProgressButton;

import app.ui.listener.ChildClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemLongClickListener;
import app.device.AppItemStore;
import app.device.Logger;

import java.util.HashMap;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.ItemViewHolder> {

    public LayoutInflater inflater;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener longClickListener;
    public ChildClickListener touchListener;
    public ItemClickListener deleteListener;

    public Context context;
    /**
     * A null store gives zero rows. Rows are read through size and getItem.
     */
    public AppItemStore items;
    public Dialog dialog;
    /**
     * Value 2 retitles the delete dialog. When downloadInfos is null, 1 selects the paused label
     * and any other value the waiting label.
     */
    public int mode;
    /**
     * A null map sends every row to the idle branch. In a non-null map, a row whose package has no
     * entry leaves the button as the view last showed it.
     */
    public HashMap<String, DownloadInfo> downloadInfos;

    public static ChildClickListener getTouchListener(DownloadingAdapter adapter) {
        return adapter.touchListener;
    }

    public static ItemClickListener getItemClickListener(DownloadingAdapter adapter) {
        return adapter.itemClickListener;
    }

    public static ItemLongClickListener getLongClickListener(DownloadingAdapter adapter) {
        return adapter.longClickListener;
    }

    public static Dialog getDialog(DownloadingAdapter adapter) {
        return adapter.dialog;
    }

    public static ItemClickListener getDeleteListener(DownloadingAdapter adapter) {
        return adapter.deleteListener;
    }

    /**
     * Builds a new dialog on each call and keeps it in the dialog field, replacing any earlier
     * reference. The position captured here is the one the delete button reports later.
     */
    public void showDeleteDialog(int position) {
        dialog = new Dialog(context, R.style.download_dialog_style);
        Window window = dialog.getWindow();
        View v = inflater.inflate(R.layout.item_downloading, null);
        if (mode == 2) {
            TextView titleView = v.findViewById(R.id.dialog_info);
            titleView.setText(R.string.downloading_title);
        }
        dialog.setContentView(v);
        // The window size is set after setContentView: 250 by 240 density-independent units,
        // converted to pixels by toPx.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = toPx(250);
        lp.height = toPx(240);
        window.setAttributes(lp);

        Button deleteButton = v.findViewById(R.id.btn_delete);
        Button cancelButton = v.findViewById(R.id.btn_cancel);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog before notifying. deleteListener must already be set, since
                // it is called without a null check.
                dialog.dismiss();
                deleteListener.onItemClick(view, position);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Multiplies by display density and truncates toward zero. For example, 250 at density 2.75
     * gives 687.5, stored as 687.
     */
    public final int toPx(int value) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int px = (int) (value * metrics.density);

        return px;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull  ItemViewHolder holder, int position) {
        final AppItem item = items.getItem(position);

        // A Drawable icon is shown as stored. A String icon is loaded as a URL. Other types leave
        // the recycled view's previous image.
        if (item.mIcon instanceof Drawable) {
            setIconDrawable(holder.icon, (Drawable)(item.mIcon));
        } else if (item.mIcon instanceof String) {
            loadIcon(holder.icon, (String)(item.mIcon));
        }

        holder.title.setText(item.mAppName);
        holder.subtitle.setText(item.mInfo);
        holder.size.setText(item.mSize);

        Logger.logInfo("MAK", "onBindViewHolder=" + position);
        if (downloadInfos != null) {
            if (downloadInfos.containsKey(item.mPackageName)) {
                DownloadInfo info = downloadInfos.get(item.mPackageName);
                // Status 200 gives state 3 with a full bar, and 193 gives state 2 with the
                // downloading label. Any other status gives state 1. The label comes from
                // mProgress and the bar from mProgressNumber, except that 200 always shows a full
                // bar.
                if (info.mStatus == 200) {
                    holder.progressButton.setState(3);
                    holder.progressButton.setProgressText(info.mProgress, 100.0f, true);
                } else if (info.mStatus == 193) {
                    holder.progressButton.setState(2);
                    holder.progressButton.setProgressText(context.getResources().getString(R.string.download_button_downloading),
                            info.mProgressNumber, true);
                }else {
                    holder.progressButton.setState(1);
                    holder.progressButton.setProgressText(info.mProgress, info.mProgressNumber, false);
                }
            }
        } else {
            holder.progressButton.setState(0);
            if (mode == 1) {
                holder.progressButton.setProgressText(context.getResources().getString(R.string.download_button_paused), 0.0f, false);
            } else {
                holder.progressButton.setProgressText(context.getResources().getString(R.string.download_button_waiting), 0.0f, false);
            }
        }

        // Returning true consumes every event. The touch-down event switches to the second
        // background color, and the touch-up event restores it, then reports the layout position
        // if touchListener is set.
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

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position when clicked, not at bind time, so the dialog gets the row's
                // current place.
                int position = holder.getLayoutPosition();
                showDeleteDialog(position);
            }
        });

        // The hasOnClickListeners guard attaches the row listeners once per holder. They read
        // itemClickListener and longClickListener when fired, so longClickListener must be set
        // before any long press.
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
                    return true;
                }
            });
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as a plain task row. The list_item_detail view here is used as
        // the size field.
        return new ItemViewHolder(inflater.inflate(R.layout.item_download_task, parent, false));
    }

    /**
     * Clears the old drawable's callback so it stops invalidating this view, then shows the new
     * drawable and makes the view visible.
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
     * Detaches the old drawable, then lets ImageLoader2 fill the view from the URL.
     */
    public void loadIcon(ImageView view, String url) {
        Drawable d = view.getDrawable();
        if(d != null) {
            d.setCallback(null);
        }
        ImageLoader2.get().load(url).into(view);
        view.setVisibility(View.VISIBLE);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView size;
        public TextView actionButton;
        public DownloadProgressButton progressButton;

        public ItemViewHolder(View view) {
            super(view);

            this.icon = view.findViewById(R.id.list_item_icon);
            this.title = view.findViewById(R.id.list_item_title);
            this.subtitle = view.findViewById(R.id.list_item_subtitle);
            this.size = view.findViewById(R.id.list_item_detail);
            this.progressButton = view.findViewById(R.id.list_item_progress);
            this.actionButton = view.findViewById(R.id.list_item_button);
        }
    }
}
