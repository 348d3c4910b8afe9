/*
 * Binds a list of app entries, each a string-keyed map, into home-screen cards showing an icon, a
 * name, a description, optional screenshot thumbnails and a download button. The button's look
 * follows a numeric download status when one is positive, and otherwise the map's app_status or a
 * check of the installed packages on the device. Callers fill rows through setItems or addItems
 * and receive card and button taps through an ItemActionListener, with download taps passing a
 * shared 500 ms debounce first. A full bind fills every view, while a partial bind with the
 * payload "1" redraws only the button, status text and click handlers, so progress updates skip
 * reloading images and text.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


import com.hjq.shape.layout.ShapeLinearLayout;
import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.IosDownButton;
import com.jx.market.common.widget.ScaleTouechListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页 RecyclerView 适配器
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row data in display order. Each map is read by key (name, desc, rcmd_tip, icon_url, thumbs,
     * packagename, price, app_status, downloadStatus, progress) and cast to String or int, so a
     * value of another type throws ClassCastException during bind.
     */
    public List<HashMap<String, Object>> items =  new ArrayList<>();
    public Context context;
    /**
     * When false, bind leaves the thumbnail row's visibility as the layout or an earlier bind left
     * it. Changing it does not notify the adapter, so set it before the list is bound.
     */
    public boolean showThumbs = false;
    // 点击事件监听器
    public interface ItemActionListener {
        void onItemClick(int position, HashMap<String, Object> item);

        void onDownload(IosDownButton downButton, HashMap<String, Object> item);
    }

    /**
     * Receives card and download taps; while it is null, taps do nothing.
     */
    public ItemActionListener listener;
    /**
     * Static, so one debounce window is shared by every adapter instance and by both download
     * click paths. It starts at 0, which lets the first call pass.
     */
    public static long lastClickTime;
    /**
     * Returns true when at least 500 ms have passed since the previous call, and records the
     * current time on every call, accepted or not. Example: an accepted call at 1000 ms, then
     * calls at 1300 and 1700 ms give false both times, because the 1700 call is measured from 1300
     * and sees only 400 ms.
     */
    public static boolean canClick() {
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        lastClickTime = time;
        return diff >= 500;
    }

    public HomeRecyclerAdapter(Context context) {
        this.context = context;
    }
    /**
     * Asks PackageManager for the package's info with no flags; a NameNotFoundException becomes
     * false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType plays no part.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_v2_item_home_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder v, int position) {
        Holder holder = (Holder)v;
        HashMap<String, Object> item = items.get(position);
        // The thumbs value must be a JSON array string. Its first two entries fill thumb1 and
        // thumb2 and further entries are ignored, e.g. ["a"] shows thumb1 and hides thumb2. A
        // parse failure is only logged and leaves the list empty, which hides the whole thumbnail
        // row.
        if(showThumbs) {
            String thumbsStr = (String) item.get("thumbs");
            List<String> thumbs = new ArrayList<>();
            try {
                JSONArray json = new JSONArray(thumbsStr);
                if(json.length() > 0) {
                    for(int i = 0; i < json.length(); i ++) {
                        thumbs.add(json.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(thumbs.size() > 0) {
                holder.thumbsLayout.setVisibility(View.VISIBLE);
                ImageLoader2.get().load(thumbs.get(0))
                        .into(holder.thumb1);
                if (thumbs.size() > 1) {
                    holder.thumb2.setVisibility(View.VISIBLE);
                    ImageLoader2.get().load(thumbs.get(1))
                            .into(holder.thumb2);
                } else {
                    holder.thumb2.setVisibility(View.GONE);
                }
            } else {
                holder.thumbsLayout.setVisibility(View.GONE);
            }
        }
        // rcmd_tip takes precedence over desc. When neither key exists, the text view keeps
        // whatever an earlier bind of this holder put there.
        if (item.containsKey("rcmd_tip")) {
            holder.desc.setText((String) item.get("rcmd_tip"));
        } else if (item.containsKey("desc")) {
            holder.desc.setText((String) item.get("desc"));
        }

        Session session = Session.getInstance(context);
        String packagename = (String) item.get("packagename");
        // For two channel values and one specific package, the name comes from a fixed string
        // resource instead of the map's name.
        if("partner_one".equals(session.getChannel()) && "com.tencent.wechatkids".equals(packagename)) {
            holder.name.setText(R.string.market_v2_hongbao_pipa);
        } else if ("partner_two".equals(session.getChannel()) && "com.tencent.wechatkids".equals(packagename)) {
            holder.name.setText(R.string.market_v2_hongbao_pipa);
        } else {
            holder.name.setText((String) item.get("name"));
        }
        String iconUrl = (String) item.get("icon_url");
        // The same drawable serves as placeholder and error image, so a missing or failing icon
        // URL still shows the rounded background.
        ImageLoader2.get().load(iconUrl)
                .placeholder(R.drawable.rounded_icon_bg)
                .error(R.drawable.rounded_icon_bg)
                .into(holder.avatar);

        // Listeners are replaced on each bind so that they capture this row's map and the position
        // as of this bind.
        holder.container.setOnClickListener(v1 -> onCardClickInBind(position, item, v1));
        holder.container.setOnTouchListener(new ScaleTouechListener());
        holder.downloadButton.setOnTouchListener(new ScaleTouechListener());
        holder.downloadButton.setOnClickListener(v1 -> onDownloadClickInBind(holder, item, v1));

        // price is shown through setCheckPrice whenever the button ends in state 0 without a more
        // specific text.
        String price = (String) item.get("price");
        String app_status = (String) item.get("app_status");
        // A positive downloadStatus takes priority over app_status and the device check. This
        // branch never sets statusText, so that view keeps the text from an earlier bind.
        if (item.containsKey("downloadStatus") && item.get("downloadStatus") != null && (int) item.get("downloadStatus") > 0) {
            int downloadStatus = (int) item.get("downloadStatus");
            // Zero or negative values do not reach here; they take the app_status branch below.
            // Unboxed without a null check, so any positive status needs an int "progress" in the
            // map or this throws NullPointerException.
            int progress = (int) item.get("progress");
            // Codes 42 to 47 each pick a button state and one call, and only 44 and 45 use the
            // progress value. Any other positive code gets state 0 with setCheckPrice(price).
            switch (downloadStatus) {
                case 43 -> {
                    holder.downloadButton.setState(1);
                    holder.downloadButton.setPrepare();
                }
                case 44 -> {
                    holder.downloadButton.setState(1);
                    holder.downloadButton.setProgress(progress);
                }
                case 45 -> {
                    holder.downloadButton.setState(2);
                    holder.downloadButton.setProgress(progress);
                    holder.downloadButton.setResume();
                }
                case 42 -> {
                    holder.downloadButton.setState(1);
                    holder.downloadButton.setWaiting();
                }
                case 46 -> {
                    holder.downloadButton.setState(3);
                    holder.downloadButton.setButtonText(context.getString(R.string.market_v2_open));
                }
                case 47 -> {
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setStart();
                }
                default -> {
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setCheckPrice(price);
                }
            }
        } else {
            // With no positive download status, "update" and "installed" from the data are trusted; only
            // other values query the device for the package.
            if("update".equals(app_status)) {
                holder.statusText.setText(R.string.market_v2_item_app_need_update);
                holder.downloadButton.setState(0);
                holder.downloadButton.setButtonText(context.getString(R.string.market_v2_update));
            } else if("installed".equals(app_status)) {
                holder.statusText.setText(R.string.market_v2_item_app_installed);
                holder.downloadButton.setState(3);
                holder.downloadButton.setButtonText(context.getString(R.string.market_v2_installed));
            } else {
                String packageName = (String) item.get("packagename");
                // Any other app_status, including null, lets the device check choose between state
                // 3 with the open text and state 0 with the price. The status text is the
                // not-installed string either way.
                if(isAppInstalled(context, packageName)) {
                    holder.downloadButton.setState(3);
                    holder.downloadButton.setButtonText(context.getString(R.string.market_v2_open));
                } else {
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setCheckPrice(price);
                }
                holder.statusText.setText(R.string.market_v2_item_not_install);
            }
        }
    }

    /**
     * If the payload list is empty or its first entry is anything other than "1", the call goes to
     * super, which runs the full two-argument bind above. Payloads after the first are never
     * examined. The "1" path leaves the name, icon, description and thumbnails untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder v, int position, @NonNull List<Object> payloads) {
        // payload 为 "1" 时只刷新下载状态和点击事件
        if (payloads != null && payloads.size() > 0 && "1".equals(payloads.get(0))) {
            Holder holder = (Holder) v;
            HashMap<String, Object> item = items.get(position);
            String price = (String) item.get("price");
            if (item.containsKey("downloadStatus") && item.get("downloadStatus") != null && (int) item.get("downloadStatus") > 0) {
                int downloadStatus = (int) item.get("downloadStatus");
                // Same status mapping as the full bind; a status of zero or less takes the
                // app_status branch below.
                if (downloadStatus > 0) {
                    int progress = (int) item.get("progress");
                    switch (downloadStatus) {
                        case 42 -> {
                            holder.downloadButton.setState(1);
                            holder.downloadButton.setWaiting();
                        }
                        case 43 -> {
                            holder.downloadButton.setState(1);
                            holder.downloadButton.setPrepare();
                        }
                        case 44 -> {
                            holder.downloadButton.setState(1);
                            holder.downloadButton.setProgress(progress);
                        }
                        case 45 -> {
                            holder.downloadButton.setState(2);
                            holder.downloadButton.setProgress(progress);
                            holder.downloadButton.setResume();
                        }
                        case 46 -> {
                            holder.downloadButton.setState(3);
                            holder.downloadButton.setButtonText(context.getString(R.string.market_v2_open));
                        }
                        case 47 -> {
                            holder.downloadButton.setState(0);
                            holder.downloadButton.setStart();
                        }
                        default -> {
                            holder.downloadButton.setState(0);
                            holder.downloadButton.setCheckPrice(price);
                        }
                    }
                }
            } else {
                // Gives the same outcome as the full bind (update, installed, or else the device
                // check); only the order of the tests differs.
                String app_status = (String) item.get("app_status");
                if("update".equals(app_status)) {
                    holder.statusText.setText(R.string.market_v2_item_app_need_update);
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setButtonText(context.getString(R.string.market_v2_update));
                } else if(!"installed".equals(app_status)) {
                    if(isAppInstalled(context, (String) item.get("packagename"))) {
                        holder.downloadButton.setState(3);
                        holder.downloadButton.setButtonText(context.getString(R.string.market_v2_open));
                    } else {
                        holder.downloadButton.setState(0);
                        holder.downloadButton.setCheckPrice(price);
                    }
                    holder.statusText.setText(R.string.market_v2_item_not_install);
                } else {
                    holder.statusText.setText(R.string.market_v2_item_app_installed);
                    holder.downloadButton.setState(3);
                    holder.downloadButton.setButtonText(context.getString(R.string.market_v2_installed));
                }
            }
            // Handlers are attached again so that they capture the map and position current at
            // this update.
            holder.downloadButton.setOnTouchListener(new ScaleTouechListener());
            holder.downloadButton.setOnClickListener(v1 -> onDownloadClick(holder, item, v1));
            holder.container.setOnClickListener(v1 -> onCardClick(position, item, v1));
            holder.container.setOnTouchListener(new ScaleTouechListener());
        } else {
            super.onBindViewHolder(v, position, payloads);
        }
    }

    /**
     * Reaches the listener only when one is set and canClick passes. A rejected tap still restarts
     * the 500 ms window, as it does in onDownloadClickInBind.
     */
    private void onDownloadClick(Holder holder, HashMap<String, Object> item, View v) {
        if (listener != null && canClick()) {
            listener.onDownload(holder.downloadButton, item);
        }
    }

    /**
     * Card taps are not debounced, unlike download taps; onCardClickInBind behaves the same way.
     */
    private void onCardClick(int position, HashMap<String, Object> item, View v) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }
    private void onCardClickInBind(int position, HashMap<String, Object> item, View v) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    private void onDownloadClickInBind(Holder holder, HashMap<String, Object> item, View v) {
        if (listener != null && canClick()) {
            listener.onDownload(holder.downloadButton, item);
        }
    }
    /**
     * Appends after the existing rows, and a null or empty list does nothing. The whole list is
     * refreshed rather than only the inserted range.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addItems(List<HashMap<String, Object>> dataList) {
        if (dataList != null && dataList.size() > 0) {
            items.addAll(getCount(), dataList);
            notifyDataSetChanged();
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Size that allows a null list; addItems uses it as the insertion index, so new rows land at
     * the end.
     */
    public final int getCount() {
        return items != null ? items.size() : 0;
    }
    /**
     * Returns the live backing list, so changes made through it show only after the caller
     * notifies the adapter.
     */
    public List<HashMap<String, Object>> getItems() {
        return items;
    }
    /**
     * Keeps the caller's list object itself as the backing list and refreshes everything; null
     * makes the item count zero.
     */
    public void setItems(List<HashMap<String, Object>> data) {
        this.items = data;
        notifyDataSetChanged();
    }
    /**
     * Calls notifyItemInserted(0) on this adapter.
     */
    public void notifyHeaderInserted(View v) {
        notifyItemInserted(0);
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setShowThumbs(boolean showThumbs) {
        this.showThumbs = showThumbs;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binds do not search the view tree
     * again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public IosDownButton downloadButton;
        public TextView statusText;
        public LinearLayout thumbsLayout;
        public ImageView thumb1;
        public ImageView thumb2;
        public ShapeLinearLayout container;
        public TextView desc;
        public Holder(@NonNull View view) {
            super(view);
            container = view.findViewById(R.id.container);
            avatar = view.findViewById(R.id.avatar);
            name = view.findViewById(R.id.name);
            statusText = view.findViewById(R.id.status);
            TextView textView = view.findViewById(R.id.item_text);
            LinearLayout layout = view.findViewById(R.id.item_layout);
            ShapeLinearLayout shapeLayout = view.findViewById(R.id.shape_layout);
            downloadButton = view.findViewById(R.id.download_button);
            thumbsLayout= view.findViewById(R.id.thumbs_layout);
            thumb1 = view.findViewById(R.id.thumb_1);
            thumb2 = view.findViewById(R.id.thumb_2);
            desc = view.findViewById(R.id.desc);
        }
    }
}
