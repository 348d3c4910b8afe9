/*
 * Holds the self-update settings in one shared, lazily created instance: the check URL, the method
 * (POST unless set), parameters, headers, the response parser, the listeners and the offer type
 * (autoupdate unless set). Other parts read these through the getters. check() passes only the
 * activity on to UpdateManager.
 */
package com.jxsoft.update;

import android.app.Activity;

import com.jxsoft.update.type.UpdateType;

import app.update.listener.ResultCallback;
import app.update.listener.UpdateListener;
import update.sdk.UpdateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The self-update entry point: where to ask for a newer version, how to read the answer, and who
 * hears the outcome. check() runs the check through UpdateManager.
 */
public class UpdateSdk {
    private static UpdateSdk instance;

    private String checkUrl;
    private String requestMethod = "POST";
    private Map<String, Object> requestParams = new HashMap<String, Object>();
    /**
     * There is no setter for this map: headers are added by putting them into the map that
     * getRequestHeaders returns.
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    private UpdateParser updateParser;
    private UpdateListener updateListener;
    private ResultCallback resultCallback;
    private UpdateType updateType = UpdateType.autoupdate;

    /**
     * Synchronized so that two threads asking at once cannot each build their own instance.
     */
    public static synchronized UpdateSdk getInstance() {
        if (instance == null) {
            instance = new UpdateSdk();
        }
        return instance;
    }

    public void check(Activity activity) {
        UpdateManager.getInstance().checkUpdate(activity);
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * Replaces the whole map rather than merging into it. The map is kept by reference, so later
     * changes the caller makes to it show through.
     */
    public void setRequestParams(Map<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public UpdateParser getUpdateParser() {
        return updateParser;
    }

    public void setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }
}
