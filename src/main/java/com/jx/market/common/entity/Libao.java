/*
 * Serializable gift-pack record parsed from JSON: an int appid, a broadcastpkg string and the
 * per-channel downloads under the key download. getDownLoad picks the entry for a channel, falling
 * back to the channel named our.
 */
package com.jx.market.common.entity;

import com.alibaba.fastjson.annotation.JSONField;
import app.device.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 礼包类
 */
public class Libao implements Serializable{
    /**
     * A fixed version id keeps already serialized instances readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;
    @JSONField(name = "appid")
    private int appid;

    @JSONField(name = "broadcastpkg")
    private String broadcastpkg;

    @JSONField(name = "download")
    private List<LibaoDownload> libaoDownloads;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getBroadcastpkg() {
        return broadcastpkg;
    }

    public void setBroadcastpkg(String broadcastpkg) {
        this.broadcastpkg = broadcastpkg;
    }

    public List<LibaoDownload> getLibaoDownloads() {
        return libaoDownloads;
    }

    public void setLibaoDownloads(List<LibaoDownload> libaoDownloads) {
        this.libaoDownloads = libaoDownloads;
    }

    /**
     * Returns null when the list is null or empty. Otherwise it returns the first entry whose
     * channel equals channelName exactly, else the first whose channel is our, else null; with
     * channels [our, a], a request for b yields the our entry and a request for a yields a.
     */
    public LibaoDownload getDownLoad(String channelName){
        LibaoDownload info=null;
        Logger.logDebugMessage("zt","getDownLoad:"+channelName);
        if(libaoDownloads==null||libaoDownloads.size()==0)
            return info;
        for (LibaoDownload download:libaoDownloads) {
            Logger.logDebugMessage("zt","getDownLoad info:"+download.toString());
            if(download.getChannel().equals(channelName)){
                return download;
            }
        }
        // fall back to the default channel
        for (LibaoDownload download:libaoDownloads) {
            if(download.getChannel().equals("our")){
                return download;
            }
        }
        return info;
    }
    @Override
    public String toString() {
        return "Libao{" +
                "appid=" + appid +
                ", broadcastpkg='" + broadcastpkg + '\'' +
                ", libaoDownloads=" + libaoDownloads +
                '}';
    }
}
