/*
 * Holds one download's name, state and total size as a serializable value object, mirroring the
 * columns of the download table that SqliteHelper creates; the fields are public, so the getters
 * and setters are not the only way to reach them.
 */
package com.dalvedor.download;

import java.io.Serializable;

/**
 * 下载模型
 */
public class DownloadModel implements Serializable {

    // 下载名称标识符
    public String DOWNLOAD_NAME = "";
    // 下载状态标识符
    public int DOWNLOAD_STATE = 0;
    // 下载总量标识符
    public String DOWNLOAD_TOTALSIZE = "";

    public String getDOWNLOAD_NAME() {
        return DOWNLOAD_NAME;
    }

    public int getDOWNLOAD_STATE() {
        return DOWNLOAD_STATE;
    }

    public String getDOWNLOAD_TOTALSIZE() {
        return DOWNLOAD_TOTALSIZE;
    }

    public void setDOWNLOAD_NAME(String DOWNLOAD_NAME) {
        this.DOWNLOAD_NAME = DOWNLOAD_NAME;
    }

    public void setDOWNLOAD_STATE(int DOWNLOAD_STATE) {
        this.DOWNLOAD_STATE = DOWNLOAD_STATE;
    }

    public void setDOWNLOAD_TOTALSIZE(String DOWNLOAD_TOTALSIZE) {
        this.DOWNLOAD_TOTALSIZE = DOWNLOAD_TOTALSIZE;
    }
}
