/*
 * Provides the common lifecycle and helpers for the app's fragments. onCreateView inflates the
 * subclass layout, builds the dialogs and session, and calls initView. onResume then calls
 * initData the first time after each view creation and onShown every time, with dataLoaded
 * tracking which case applies. showLibaoDialog builds a request from the channel's LibaoDownload
 * entry and the session, fetches it, and on success wires and shows the shared LiBaoDialog so it
 * can open the payment screen. findView and getView both read rootView, so they only work while a
 * view exists.
 */
package com.jx.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.market.api.ApiConfig;
import app.market.api.KalleLoader;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.PackageUtils;
import app.device.SupportChecker;

import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.jx.market.ui.v2.view.LiBaoDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for fragments that inflate getLayoutId() in onCreateView, call initView during inflation and
 * initData once on the first onResume, then onShown on every onResume.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; getView and findView return from it.
     */
    public View rootView;
    /**
     * Refreshed in onCreateView and again on every onShown.
     */
    public Session session;
    public TSLoadingDialog loadingDialog;
    public LiBaoDialog libaoDialog = null;
    /**
     * False until the first onResume after a view is created.
     */
    public boolean dataLoaded;

    /**
     * 获取布局
     */
    public abstract int getLayoutId();
    /**
     * 加载数据
     */
    public abstract void initData();
    /**
     * 绑定控件
     */
    public abstract void initView() ;

    /**
     * 检测设备是否支持
     * @return
     */
    public boolean isDeviceSupported(){
        return SupportChecker.isSupported(getContext());
    }

    /**
     * 检测钱包是否安装
     * @return
     */
    public boolean isWalletInstalled(){
        return PackageUtils.isPackageInstalled(getContext(),"com.jx.wallet");
    }

    /**
     * @param isFirst 是否是第一次
     */
    public void onShown(boolean isFirst) {

        // Overrides should call super so that session is refreshed on every show.
        session = Session.getInstance(getContext());
    }

    public void showLibaoDialog(int from) {
        Logger.logDebugMessage("zt", "showLibaoDialog from:" + from);
        // The entry is looked up by the session's channel; with no entry, nothing is requested.
        final LibaoDownload libaoDownload = MyApplication.getInstance().getLibaoDownload(Session.getInstance(getContext()).getChannel());
        if(libaoDownload == null) {
            Logger.logDebugMessage("zt", "showLibaoDialog 11111111");
            return;
        }

        boolean show = false;
        // A from value of 1 shows when the entry's home flag is 1, and any other from value shows
        // when its click flag is 0. The request is made only if that holds and the price is above
        // 0.
        if (from == 1) {
            show = (libaoDownload.getHome() == 1);
        }else{
            show = (libaoDownload.getClick() == 0);
        }

        Logger.logDebugMessage("zt", "showLibaoDialog show:" + show + " price:" + libaoDownload.getPrice());
        if (libaoDownload != null && libaoDownload.getPrice() > 0 && show){
            String activeUrl = libaoDownload.getActiveurl();
            // An empty or null active URL falls back to the default from ApiConfig.
            if (TextUtils.isEmpty(activeUrl)) {
                activeUrl = ApiConfig.DEFAULT_ACTIVE_URL;
            }
            // Query values are appended raw; encoding happens once, below, on the whole string.
            final String requestURL = activeUrl + "?money=" +
                    libaoDownload.getPrice() + "&cost=" +
                    libaoDownload.getCost() + "&product=com.jx.market&productname=" +Session.getInstance(getContext()).getProductName() + "&prop="+
                    libaoDownload.getName() +"&cpparam="+
                    libaoDownload.getId() + "&cpname="+
                    Session.getInstance(getContext()).getChannel() + "&imei="+ Session.getInstance(getContext()).getImei() + "&model=" + Build.MODEL +
                    "&imsi=" + DeviceUtils.getImsi(getContext()) +
                    "&repeat=0" +
                    "&uid=" + Session.getInstance(getContext()).getUserId() +
                    "&watchuid=" + MyApplication.getInstance().getWatchUserId() +
                    "&sdkver=105";
            Logger.logDebugMessage("zt", "showLibaoDialog requestURL:" + requestURL);


            // Uri.encode leaves the listed characters as they are, so the URL structure (colon,
            // slashes, ?, & and =) survives while other characters in the values, such as spaces,
            // are percent-encoded.
            KalleLoader.fetchKalle(Uri.encode(requestURL, "-![.:/,%?&=]"), new KalleLoader.LoadCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.logDebugMessage("zt", "buyLibao onSuccess:" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int ret = object.getInt("ret");
                        // Any other ret value is ignored without a message.
                        if (ret == 0) {
                            final String payUrl = object.optString("url");
                            // The dialog exists from onCreateView and is nulled only by onDestroy
                            // while showing, so a response arriving after that is dropped.
                            if (libaoDialog != null) {
                                libaoDialog.setPayBackground(libaoDownload.getPaybg());
                                libaoDialog.setActionListener(new LiBaoDialog.LiBaoActionListener() {
                                    @Override
                                    public void onAction(Dialog dialog, int which) {
                                        // Only action 1 opens the payment activity, passing the
                                        // entry's pay title and description plus the URL from the
                                        // response.
                                        if (which == 1) {
                                            Intent payIntent = new Intent(getContext(), PayActivityV2.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", libaoDownload.getPaytitle());
                                            bundle.putString("name", libaoDownload.getPaydesc());
                                            bundle.putString("pay_url", payUrl);
                                            payIntent.putExtras(bundle);
                                            BaseFragment.this.startActivity(payIntent);
                                        }
                                    }
                                });
                                // The response arrives asynchronously, so the dialog is shown only
                                // if the fragment is still resumed; otherwise it stays configured
                                // but hidden.
                                if (isResumed())
                                    libaoDialog.show();
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing ret field is only printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Logger.logDebugMessage("zt", "buyLibao onFailed:" + error);
                    // The error text is shown to the user as a toast.
                    AppUtils.showToast(getContext(), error, false);
                }
            });

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 or below means no view: nothing is inflated and initView is not called.
        if (getLayoutId() <= 0)
            return null;
        // A new loading dialog is made for each view.
        loadingDialog = new TSLoadingDialog(getContext());
        // Kept across view recreations; only onDestroy clears it, and only if it was showing.
        if (libaoDialog == null)
            libaoDialog = new LiBaoDialog(getContext());

        session = Session.getInstance(getContext());

        dataLoaded = false;
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs after rootView is assigned, since findView reads it.
        initView();
        return rootView;
    }

    @Override
    public View getView() {
        // Returns the field rather than the framework's view, so it is null after onDestroyView.
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        boolean isFirst = false;
        // dataLoaded is reset both in onCreateView and onDestroy, so a recreated view loads its data again.
        if(!dataLoaded){
            isFirst =true;
            dataLoaded = true;
            initData();
        }

        // Called on every resume; isFirst is true only on the call that also ran initData.
        onShown(isFirst);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // findView throws from here on, since rootView is null.
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataLoaded = false;
        if(libaoDialog != null && libaoDialog.isShowing()) {
            libaoDialog.dismiss();
            libaoDialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int resId) {
        // Unchecked cast: a wrong target type fails at the assignment, not here. Valid only
        // between onCreateView and onDestroyView, while rootView is set.
        return (V) rootView.findViewById(resId);
    }
}
