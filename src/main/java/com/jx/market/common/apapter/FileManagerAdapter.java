/*
 * A ListView adapter whose rows are string-keyed maps; each entry of columnKeys is bound to the
 * child view at the same index in viewIds, and the binding depends on the view's type. It is also
 * an Observer: update stores a map of DownloadInfo keyed by package name, and getView copies each
 * row's progress and status code from it, or from installedPackages and upgradeInfos, into the row
 * before binding. The status code, kept under "download_url", sets both the text bindText draws
 * and what actionClickListener does on a tap. getView also asks LoadMoreListener for more rows
 * shortly before the end.
 */
package com.jx.market.common.apapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.net.ApiAsyncTask;

import app.device.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FileManagerAdapter extends BaseAdapter implements Observer, ApiAsyncTask.ApiCallback {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<HashMap<String, Object>> items;
    /**
     * Rows the user has ticked, keyed by appid; FileManagerCheckedListener fills it through
     * getCheckedItems.
     */
    public HashMap<String, HashMap<String, Object>> checkedItems;
    public int itemLayout;
    public String pageTitle;
    /**
     * Parallel to columnKeys: columnKeys[i] names the row entry bound to the view with id
     * viewIds[i], and both loops run viewIds.length times, so columnKeys must be at least that
     * long.
     */
    public int[] viewIds;
    public String[] columnKeys;
    public LoadMoreListener loadMoreListener;
    public boolean loadMoreEnabled;
    /**
     * Replaced as a whole by update; while it is null, getView skips the status refresh.
     */
    public HashMap<String, DownloadInfo> downloadInfos;
    public boolean downloadStatusEnabled;
    /**
     * Rows queued from the action text, keyed by appid; the constructor does not create it, so it
     * must be assigned before a status 0 or 10 row is tapped.
     */
    public HashMap<String, HashMap<String, Object>> downloadingItems;
    /**
     * Read by getView for packages absent from downloadInfos, so it must be assigned when
     * downloadStatusEnabled is set.
     */
    public ArrayList<String> installedPackages;
    public HashMap<String, UpgradeInfo> upgradeInfos;
    public HashMap<String, String> iconUrls;
    public boolean placeholderEnabled;
    public int placeholderLayout;

    public FileManagerAdapter(Context context, ArrayList<HashMap<String, Object>> items, int itemLayout, String[] columnKeys, int[] viewIds) {
        this.pageTitle = "产品列表页";
        // Handles taps on the status text set up by bindText: the tag is the row position, and the
        // row's code selects queueing (0 or 10), installing (9) or launching (11); any other code
        // does nothing.
        this.actionClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int i = ((Integer) view.getTag()).intValue();
                HashMap hashMap = (HashMap) FileManagerAdapter.this.items.get(i);
                int status = ((Integer) hashMap.get("download_url")).intValue();
                if ((status == 0 || 10 == status)) {
                    // Not started or upgradable: mark as downloading and queue the item
                    String str = (String) hashMap.get("appid");
                    String str2 = (String) hashMap.get("ldpi_icon_url");
                    String str3 = (String) hashMap.get("packagename");
                    // Moving to 1 before the refresh makes bindText redraw the row with the
                    // status-1 text and level, and a second tap then falls through to no branch,
                    // so the row is not queued twice.
                    hashMap.put("download_url", Integer.valueOf(1));
                    FileManagerAdapter.this.iconUrls.put(str3, str2);
                    FileManagerAdapter.this.downloadingItems.put(str, hashMap);
                    FileManagerAdapter.this.notifyDataSetChanged();
                } else if (9 == status) {
                    String packageName = (String) hashMap.get("packagename");
                    String oldApkFileName = (String) hashMap.get("info");
                    DownloadInfo downloadInfo = (DownloadInfo) FileManagerAdapter.this.downloadInfos.get(packageName);
                    // Prefers the live download's path, MD5 and name; otherwise uses the path
                    // stored under "info" with the row's own "filemd5" and "name"; if both are
                    // missing the tap is ignored.
                    if (downloadInfo != null) {
                        AppUtils.installVerifiedApk(FileManagerAdapter.this.context, new File(downloadInfo.mFilePath), downloadInfo.mfileMD5, downloadInfo.mAppName);
                    } else if (!TextUtils.isEmpty(oldApkFileName)) {
                        AppUtils.installVerifiedApk(FileManagerAdapter.this.context, new File(oldApkFileName), (String) hashMap.get("filemd5"), (String) hashMap.get("name"));
                    }
                } else if (11 == status) {
                    String packageName = (String) hashMap.get("packagename");
                    PackageManager packageManager = FileManagerAdapter.this.context.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage returns null when the package has no launch entry,
                    // and the tap is then ignored.
                    if (intent != null) {
                        intent.setFlags(268435456);
                        FileManagerAdapter.this.context.startActivity(intent);
                    }
                }
            }
        };
        // A null list becomes an empty one, so items is never null after construction.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        this.itemLayout = itemLayout;
        this.columnKeys = columnKeys;
        this.viewIds = viewIds;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.checkedItems = new HashMap<>();
        this.iconUrls = new HashMap<>();
    }

    /**
     * Both static accessors return the adapter's own collections, so FileManagerCheckedListener
     * edits the live data directly.
     */
    public static ArrayList<HashMap<String, Object>> getItems(FileManagerAdapter adapter) {
        return adapter.items;
    }

    public static HashMap<String, HashMap<String, Object>> getCheckedItems(FileManagerAdapter adapter) {
        return adapter.checkedItems;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row, which is how placeholder rows
     * are made unclickable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void onError(int position, int code) {
        // Every failed API callback shows the same toast, whatever the position or code.
        AppUtils.showToast(this.context, this.context.getString(R.string.download_bbs_doc_fail), false);
    }

    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public Object getItem(int position) {
        if (this.items == null || position >= getCount()) {
            return null;
        }
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Type 1 marks placeholder rows so recycled views are reused only between rows inflated from
     * the same layout; it must agree with getViewTypeCount.
     */
    public int getItemViewType(int position) {
        if (!this.placeholderEnabled || !isPlaceholder(position)) {
            return 0;
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup _parent) {
        // More rows are requested when the fourth row from the end is drawn, e.g. position 16 of
        // 20, and no load is running. canLoadMore is checked while holding this adapter's lock.
        // loadMoreListener must be set whenever loadMoreEnabled is true.
        if (this.loadMoreEnabled && !this.loadMoreListener.isLoading() && position == getCount() - 4) {
            synchronized (this) {
                if (this.loadMoreListener.canLoadMore()) {
                    this.loadMoreListener.onLoadMore();
                    AppUtils.formatTwoStrings(this.context, this.pageTitle,"产品延迟加载");
                }
            }
        }
        // Recycled views already carry the View[] holder from createView, so only new rows are
        // inflated.
        if (convertView == null) {
            convertView = createView(position, _parent);
        }
        // A DownloadInfo for the package wins and supplies both progress and code. Otherwise an
        // installed package gets 10 if upgradeInfos has it and 11 if not. A package in neither set
        // keeps its stored code.
        if (this.downloadStatusEnabled && this.downloadInfos != null) {
            HashMap<String, Object> hashMap2 = this.items.get(position);
            String pkgName = (String) hashMap2.get("packagename");
            if (this.downloadInfos.containsKey(pkgName)) {
                DownloadInfo downInfo = this.downloadInfos.get(pkgName);
                hashMap2.put("info", downInfo.mProgress);
                hashMap2.put("download_url", downInfo.mProgressLevel);
            } else if (this.installedPackages.contains(pkgName)) {
                hashMap2.put("download_url", upgradeInfos.containsKey(pkgName) ? 10 : 11);
            }
        }
        bindViews(position, convertView);
        return convertView;
    }

    /**
     * Must return 2 whenever getItemViewType can return 1.
     */
    public int getViewTypeCount() {
        if (this.placeholderEnabled) {
            return 2;
        }
        return 1;
    }

    public void appendItems(ArrayList<HashMap<String, Object>> items2) {
        if (items2 != null && items2.size() > 0) {
            this.items.addAll(getCount(), items2);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int position, Object result) {
    }

    public boolean isEmpty() {
        if (this.items == null || this.items.size() == 0) {
            return true;
        }
        return super.isEmpty();
    }

    public boolean isEnabled(int position) {
        if (this.placeholderEnabled) {
            return !isPlaceholder(position);
        }
        return true;
    }

    /**
     * A missing entry hides its view (GONE); otherwise the view is shown and the first matching
     * type wins: Checkable (needs a Boolean or throws), Button (value kept as tag), ImageButton
     * (untouched), ImageView, RatingBar, TextView; other types throw. The order matters because
     * Button is a TextView and ImageButton is an ImageView.
     */
    public final void bindViews(int position, View _view) {
        HashMap<String, Object> hashMap = this.items.get(position);
        if (hashMap != null) {
            View[] viewHolder = (View[]) _view.getTag();
            String[] keys = this.columnKeys;
            int count = this.viewIds.length;
            for (int i = 0; i < count; i++) {
                View view = viewHolder[i];
                if (view != null) {
                    Object data = hashMap.get(keys[i]);
                    if (data == null) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        if (view instanceof Checkable) {
                            // The position tag lets FileManagerCheckedListener find the row when
                            // the box changes.
                            view.setTag(Integer.valueOf(position));
                            if (data instanceof Boolean) {
                                ((Checkable) view).setChecked(((Boolean) data).booleanValue());
                            } else {
                                throw new IllegalStateException(view.getClass().getName() + " should be bound to a Boolean, not a " + data.getClass());
                            }
                        } else if (view instanceof Button) {
                            view.setTag(data);
                        } else if (view instanceof ImageButton) {
                            // image buttons are left unbound
                        } else if (view instanceof ImageView) {
                            bindImage(position, (ImageView) view, data);
                        } else if (view instanceof RatingBar) {
                            bindRating((RatingBar) view, data);
                        } else if (view instanceof TextView) {
                            bindText(position, (TextView) view, data);
                        } else {
                            throw new IllegalStateException(view.getClass().getName() + " is not a " + " view that can be bounds by this SimpleAdapter");
                        }
                    }
                }
            }
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public final boolean isPlaceholder(int position) {
        // Reads the row's "place_holder" Boolean; it is called only with placeholderEnabled, and
        // then every row must carry that key.
        return ((Boolean) this.items.get(position).get("place_holder")).booleanValue();
    }

    public final View createView(int position, ViewGroup _parent) {
        LayoutInflater layoutInflater = this.inflater;
        int i = (!this.placeholderEnabled || !isPlaceholder(position)) ? this.itemLayout : this.placeholderLayout;
        View view = layoutInflater.inflate(i, _parent, false);
        int[] iArr = this.viewIds;
        int count = iArr.length;
        View[] holder = new View[count];
        for (int i2 = 0; i2 < count; i2++) {
            // Ids missing from the layout leave null slots, which bindViews skips, so a layout may
            // omit columns.
            holder[i2] = view.findViewById(iArr[i2]);
        }
        view.setTag(holder);
        return view;
    }

    public void removeItem(int position) {
        if (this.items != null) {
            this.items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setPlaceholderEnabled(boolean enabled) {
        this.placeholderEnabled = enabled;
    }

    public void setPlaceholderLayout(int placeholderLayout2) {
        this.placeholderLayout = placeholderLayout2;
    }

    public final void bindImage(int position, ImageView imageView, Object data) {
        // Detaching the old drawable's callback stops it from invalidating this view after it is
        // replaced.
        Drawable d = imageView.getDrawable();
        if (d != null) {
            d.setCallback((Drawable.Callback) null);
        }
        if (data instanceof Drawable) {
            imageView.setImageDrawable((Drawable) data);
        } else if (data instanceof String) {
            ImageLoader2.get().load((String) data).into(imageView);
        } else if (data instanceof Boolean) {
            // A Boolean only changes visibility and overrides the VISIBLE set in bindViews;
            // INVISIBLE keeps the view's space.
            imageView.setVisibility(((Boolean) data).booleanValue() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void bindRating(RatingBar ratingBar, Object data) {
        if (data instanceof Integer) {
            // Ratings arrive multiplied by ten, e.g. 35 becomes 3.5; non-Integer values leave the
            // bar unchanged.
            ratingBar.setRating(((float) ((Integer) data).intValue()) / 10.0f);
        }
    }

    public final void bindText(int position, TextView textView, Object data) {
        CharSequence text;
        // Byte arrays are converted with AppUtils.toUtf8String and CharSequences are shown as they
        // are; types other than these and Integer leave the text unchanged.
        if (data instanceof byte[]) {
            text = AppUtils.toUtf8String((byte[]) data);
        } else if (data instanceof CharSequence) {
            text = (CharSequence) data;
        } else if (data instanceof Integer) {
            // An Integer is a status code, so the view becomes the tappable status text, tagged
            // with its position for actionClickListener.
            textView.setTag(Integer.valueOf(position));
            int actionType = ((Integer) data).intValue();
            // Index 1 is the top compound drawable; it must exist, and its level is set to the
            // code.
            textView.getCompoundDrawables()[1].setLevel(actionType);
            // Code 0 shows the row's price; 1, 9, 10 and 11 show fixed strings; any other code
            // shows "info", which getView fills with download progress.
            if (actionType == 0) {
                text = (String) this.items.get(position).get("price");
            } else if (1 == actionType) {
                text = this.context.getString(R.string.download_bbs_doc_unknown);
            } else if (9 == actionType) {
                text = this.context.getString(R.string.download_bbs_doc_click_installl);
            } else if (11 == actionType) {
                text = this.context.getString(R.string.download_bbs_doc_start_exec);
            } else if (10 == actionType) {
                text = this.context.getString(R.string.dowload_bbs_doc_upgrade);
            } else {
                text = (String) this.items.get(position).get("info");
            }
            textView.setText(text);
            textView.setOnClickListener(this.actionClickListener);
            return;
        } else {
            return;
        }
        textView.setText(text);
    }

    /**
     * getView checks isLoading, then canLoadMore, before calling onLoadMore.
     */
    public interface LoadMoreListener {
        boolean canLoadMore();

        boolean isLoading();

        void onLoadMore();
    }

    public void update(Observable observable, Object object) {
        // A HashMap replaces downloadInfos and an Integer only triggers a refresh; any other
        // argument is ignored without refreshing.
        if (object instanceof HashMap) {
            this.downloadInfos = (HashMap) object;
        } else if (!(object instanceof Integer)) {
            return;
        }
        notifyDataSetChanged();
    }

    public View.OnClickListener actionClickListener;
}
