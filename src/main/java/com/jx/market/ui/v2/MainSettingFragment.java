/*
 * Shows the personal/settings menu as a list and maps each tapped row position to a screen to
 * open. initViews creates the adapter before setupAdapterListeners attaches the click and count
 * listeners, and onResume makes the adapter ensure its titles and redraw. getContext returns the
 * context stored in onAttach, so the intents are built on the host's context.
 */
package com.jx.market.ui.v2;

import app.jx.market.ui.view.util.ClickGuard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.ui.SettingActivity;
import com.jx.market.ui.v2.adapter.SettingRecyclerAdapter;

import app.device.AppUtils;
import app.device.Logger;

public class MainSettingFragment extends Fragment {
    public RecyclerView recyclerView;
    public SettingRecyclerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId =R.layout.activity_main_3_v2;
        if(MyApplication.getInstance().isCircleUser()){
            layoutId =R.layout.activity_main_3_v2_circle;
        }
        View root = inflater.inflate(layoutId, container, false);


        // The adapter must exist before setupAdapterListeners runs, which is why initViews comes
        // first.
        initViews(root);

        setupAdapterListeners();
        return root;
    }

    public final void setupAdapterListeners() {
        adapter.setClickListener(new SettingRecyclerAdapter.MenuClickListener() {
            @Override
            public void onItemClick(int position) {
                // ClickGuard drops rapid repeat taps so one tap does not open a screen twice.
                if(ClickGuard.isValidClick()) {
                    Intent intent;
                    // Positions follow the adapter's row order: 0 account, 1 local apps, 2
                    // download tasks, 3 upgrades, 4 uninstall, 5 settings, 6 clear and search.
                    switch (position) {
                        case 0:
                            // isWatch returns false in this class, so this branch is skipped and
                            // position 0 opens V2UserInfoActivity.
                            if (MyApplication.getInstance().getWatchUserId() > 0 && isWatch()) {
                                AppUtils.launchApp(context, "com.jx.wallet");
                                return;
                            }
                            intent = new Intent();
                            intent.setClass(getContext(), V2UserInfoActivity.class);

                            break;
                        case 1:
                            intent = new Intent();
                            intent.setClass(getContext(), LocalAppV2Activity.class);

                            break;
                        case 2:
                            //跳转任务列表页
                            Logger.logInfo("任务列表", "进入任务列表");
                            intent = new Intent();
                            intent.setClass(getContext(), V2DownloadingActivityV2.class);

                            break;
                        case 3:

                            //跳转更新列表页
                            intent = new Intent();
                            intent.setClass(getContext(), V2UpgradeActivityV2.class);

                            break;
                        case 4:
                            //跳转卸载页
                            intent = new Intent();
                            intent.setClass(getContext(), V2UninstallManagerActivity.class);

                            break;
                        case 5:
                            intent = new Intent();
                            intent.setClass(getContext(), SettingActivity.class);

                            Log.e("AAAA", "aaaa");
                            break;
                        case 6:
                            //清屏功能，跳转搜索页
                            adapter.clearTitles();
                            adapter.notifyDataSetChanged();

                            Logger.logInfo("清屏", "进入onDestroy");
                            intent = new Intent();
                            intent.setClass(getContext(), V2SearchAppsActivity.class);
                            break;
                        // Returning here for unknown positions keeps intent definitely assigned
                        // for every path that reaches startActivity.
                        default:
                            return;
                    }
                    startActivity(intent);
                }

            }
        });

        // The badge count is received but ignored.
        adapter.setCountListener(new SettingRecyclerAdapter.CountListener() {
            @Override
            public void onCount(int badgeValue) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the list is redrawn with titles after screens opened from it
        // return.
        adapter.ensureTitles();
        // 刷新数据
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void initViews(View root) {
        recyclerView = root.findViewById(R.id.setting_list);
        adapter = new SettingRecyclerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Set in onAttach and returned by getContext; it is null before the fragment is attached.
     */
    public Context context;

    public boolean isWatch() {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Context getContext(){
        return context;
    }
}
