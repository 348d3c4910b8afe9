/*
 * Configures the update SDK singleton: the check URL, POST, the request parameters, and a parser
 * that maps the market's reply onto the SDK's Update.
 */
package com.jx.market.common;

import android.content.Context;

import com.jx.market.common.entity.UpdateInfo;
import com.jxsoft.update.UpdateSdk;
import com.jxsoft.update.bean.Update;

import app.market.api.MarketApi;
import app.market.api.ResponseParser;

import java.util.HashMap;

/**
 * Points the update SDK at the market's checkNewVersion and reads its reply with the app's parser.
 */
public class UpdateConfig {

    public static void init(Context context) {
        UpdateSdk sdk = UpdateSdk.getInstance();
        sdk.setCheckUrl(MarketApi.apiUrls[1]);
        sdk.setRequestMethod("POST");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The base parameters are built once here, at init, not for each check.
        params.put("base", MyApplication.getInstance().buildUploadParams());
        sdk.setRequestParams(params);
        sdk.setUpdateParser(response -> {
            Object parsed = ResponseParser.parseUpdateInfo(response);
            // A reply that the app's parser cannot turn into UpdateInfo yields null instead of an
            // Update.
            if (!(parsed instanceof UpdateInfo)) {
                return null;
            }
            UpdateInfo info = (UpdateInfo) parsed;
            Update update = new Update();
            update.setVersionCode(info.getVersionCode());
            update.setVersionName(info.getVersionName());
            update.setUpdateContent(info.getDescription());
            update.setApkUrl(info.getApkUrl());
            // Only levels above 1 force the update: level 2 forces it, and level 1 leaves it
            // optional.
            update.setForce(info.getUpdageLevel() > 1);
            return update;
        });
    }
}
