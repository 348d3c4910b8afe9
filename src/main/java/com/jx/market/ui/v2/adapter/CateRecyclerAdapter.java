/*
 * Lists app entries held as string-keyed maps, optionally preceded by a header view at adapter
 * position 0 (view type 0, rows are type 1). When the header is present each row's data index is
 * its position minus one. Each row shows a name (overridden for one package under two channel
 * values), an icon, an open, update or download status taken from install state and upgrade
 * records, and a label shown only when the price is "0". Callers set context, items, headerView
 * and listener directly; context must be set before binding because Session and the install checks
 * use it.
 */
package com.jx.market.ui.v2.adapter;

import com.jx.market.ui.v2.util.ImageLoader2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.entity.AppItem;
import com.jx.market.common.entity.UpgradeInfo;
import com.jx.market.common.session.Session;

import app.device.AppInstallRecords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CateRecyclerAdapter extends RecyclerView.Adapter<RecyclerView
        .ViewHolder> {
    public Context context;
    /**
     * When non-null, the header occupies position 0 and shifts every data index by one.
     */
    public View headerView;
    public ArrayList<HashMap<String, Object>> items;
    public ItemClickListener listener;

    /**
     * Example: with a header, layout position 3 maps to items index 2; without one it maps to
     * index 3.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        int datapos = headerView != null ? position - 1:position;
        return datapos;
    }

    public interface ItemClickListener {
        void onItemClick(int position, HashMap<String, Object> item) ;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView nameView, statusView, priceView;
        public LinearLayout detailLayout;

        public Holder(View itemView) {
            super(itemView);
            container =  itemView.findViewById(R.id.item_container);
            icon = itemView.findViewById(R.id.list_item_ico_iv);
            nameView = itemView.findViewById(R.id.list_item_name);
            statusView = itemView.findViewById(R.id.list_item_status);
            priceView = itemView.findViewById(R.id.list_item_price);
            detailLayout = itemView.findViewById(R.id.list_item_detail);
        }
    }

    @Override
    public int getItemCount() {
        int c = 0;
        if(items != null) {
            c = items.size();
        }
        // Example: 5 items plus a header gives a count of 6; null items with a header gives 1.
        return headerView != null ? c + 1 : c;
    }

    @Override
    public int getItemViewType(int position) {
        if(headerView == null) {
            return 1;
        }
        if(position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //如果是headerView
        if(getItemViewType(position) == 0) {
            // The header is shown as given and receives no binding.
            return;
        }
        // The first row gets a start margin of 35 on the icon and an end margin of 25 on the
        // details, the last row gets 25 on both, and the rows between get 0. With a header,
        // position 0 has already returned above, so the first branch only runs without a header. A
        // single row takes the first branch.
        if(holder.getAdapterPosition() == 0) {
            setMargin(((Holder) holder).icon, 35, 0);
            setMargin(((Holder) holder).detailLayout, 25, 1);
        } else if(holder.getAdapterPosition() != getItemCount() - 1) {
            setMargin(((Holder) holder).icon, 0, 0);
            setMargin(((Holder) holder).detailLayout, 0, 1);
        } else {
            setMargin(((Holder) holder).icon, 25, 0);
            setMargin(((Holder) holder).detailLayout, 25, 1);
        }
        if(holder instanceof Holder) {
            final int dataPosition = getDataPosition(holder);
            // The data index comes from the layout position, so the header offset is removed
            // before the list is read.
            final HashMap<String, Object> item = items.get(dataPosition);
            Session _sn = Session.getInstance(context);
            String _pn =  (String)item.get("packagename");
            // Either channel value together with that package name swaps the shown name for a
            // string resource; every other case shows the map's "name".
            if(("oem_alpha".equals(_sn.getChannel()) && "com.tencent.wechatkids".equals(_pn)) ||
                    ("oem_beta".equals(_sn.getChannel()) && "com.tencent.wechatkids".equals(_pn))){
                ((Holder) holder).nameView.setText(R.string.soft_app_name1);
            }
            else{
                ((Holder) holder).nameView.setText((String) item.get("name"));
            }
            String url = (String) item.get("icon_url");
            ImageLoader2.get().load(url).into(((Holder) holder).icon);
            ((Holder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        // The listener receives the adapter position, not the data index, so with
                        // a header it is one more than the item's index in items.
                        listener.onItemClick(position,item);
                    }
                }
            });


            // Upgrade records are fetched again on every bind. An installed app whose "appid"
            // matches any record's pid shows the update text; a non-installed app shows the
            // download text. Both pid and appid must be decimal integer strings, or parseInt
            // throws.
            boolean isInstall = AppItem.isAvilible(context, (String) item.get("packagename"));
            HashMap<String, UpgradeInfo> appsInfo = AppInstallRecords.getUpgradeInfos(context);
            if(isInstall) {
                ((Holder) holder).statusView.setText(R.string.desktop_open);
                ((Holder) holder).statusView.setTextColor(0x80FFFFFF);
                Set<String> set = appsInfo.keySet();
                for (String key : set) {
                    int pid = Integer.parseInt(appsInfo.get(key).pid);
                    if(pid == Integer.parseInt((String)item.get("appid"))) {
                        //有更新
                        ((Holder) holder).statusView.setText(R.string.during_update);
                        ((Holder) holder).statusView.setTextColor(0x80FFFFFF);
                    }
                }
            } else {
                ((Holder) holder).statusView.setText(R.string.during_download);
                ((Holder) holder).statusView.setTextColor(0x80FFFFFF);
            }
            String strPrice = (String) item.get("price");
            // Only the exact string "0" shows the label; any other value, including null, hides
            // it.
            if("0".equals(strPrice)) {
                ((Holder) holder).priceView.setVisibility(View.VISIBLE);
                ((Holder) holder).priceView.setText(R.string.ad_free);
            } else {
                ((Holder) holder).priceView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Direction 0 sets the start margin and any other value sets the end margin. The view's layout
     * params must be MarginLayoutParams, or the cast throws.
     */
    public final void setMargin(View view, int dp, int direction) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        if(direction == 0) {
            params.setMarginStart(dp);
        } else {
            params.setMarginEnd(dp);
        }
        view.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //如果是headview
        if(headerView != null && viewType == 0) {
            // The header is also wrapped in a Holder; its field lookups go unused, since header
            // positions return before any binding.
            return new Holder(headerView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R
                .layout.cate_list_item, parent, false);
        return new Holder(view);
    }

}
