/*
 * Shows the store's category menu as a pull-to-refresh list. onCreateView inflates a layout chosen
 * by user type, builds the list and refresh control, wires item taps and starts the request, with
 * the fragment itself as the API callback. onSuccess only handles a map result for request code 9,
 * and replaces the items with its "list" entry. onError stops the spinner and warns only when the
 * device is offline. Tapping a category opens CustomAppsActivity with that category's id and name.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.ui.v2.adapter.CustomRecyclerAdapter;
import com.jx.market.ui.v2.util.NetworkType;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainCategoryFragment extends Fragment implements ApiAsyncTask.ApiCallback{

    public SwipeMenuRecyclerView categoryRecyclerView;
    public CustomRecyclerAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Set in onAttach and returned by the overridden getContext, so getContext is null before the
     * fragment is attached.
     */
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if(MyApplication.getInstance().isCircleUser()){
            view =  inflater.inflate(R.layout.fragment_main_category_circle, container,false);
        }else{
            view =  inflater.inflate(R.layout.fragment_main_category, container,false);
        }
        initViews(view);
        // Must run after initViews, because it sets the listener on the adapter created there.
        setItemClickListener();
        loadCategories();
        return view;
    }

    public final void setItemClickListener(){
        adapter.setListener(new CustomRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> item) {
                if(item != null) {
                    if (ClickGuard.isValidClick()) {
                        String cate_id = (String) item.get("id");/*分类id*/
                        String title = (String) item.get("name");/*顶部文字*/
                        Intent it = new Intent(getContext(), CustomAppsActivity.class);
                        // The id must be a numeric string, since Integer.valueOf throws on
                        // anything else. It is passed to the activity as an int extra.
                        it.putExtra("extra.cate.id", Integer.valueOf(cate_id));
                        it.putExtra("extra.cate.name", title);
                        startActivity(it);
                        AnalyticsEvents.reportCategory(getContext(), title);
                    }
                }
            }
        });
    }

    public final void initViews(View v){
        categoryRecyclerView = v.findViewById(R.id.recycler_view);
        adapter = new CustomRecyclerAdapter();
        View headerView = v.findViewById(R.id.item_1);
        headerView.setSelected(true);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryRecyclerView.setAdapter(adapter);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCategories(MainCategoryFragment.this);
            }
        });
        // The spinner shows from the start and is only cleared by onError or by a matching
        // onSuccess.
        refreshLayout.setRefreshing(true);
    }

    /**
     * Static helper used by the refresh listener, which simply calls loadCategories again.
     */
    public static void reloadCategories(MainCategoryFragment frag){
        frag.loadCategories();
    }

    public final void loadCategories(){
        MarketApi.getCategoryMenu(getContext(), this);
    }

    @Override
    public void onError(int requestCode, int resultCode) {
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
        Context context = getContext();
        // Errors while the network is up are silent apart from the spinner stopping.
        if(!NetworkType.isConnected(context)) {
            AppUtils.showToast(context, getString(R.string.network_not_available_tip), false);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object resultData) {
        // Results with another request code, or that are not maps, are ignored and leave the
        // spinner running.
        if(resultData instanceof HashMap && requestCode == 9){
            HashMap<String,Object> data = (HashMap)resultData;
            ArrayList<HashMap<String,Object>> categories = (ArrayList)data.get("list");
            // A missing or empty list keeps the items already shown, and the spinner still stops.
            if(categories != null && categories.size() != 0){
                adapter.clearItems();
                adapter.addItems(categories);
                adapter.notifyDataSetChanged();
            }
            if(refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

}
