/*
 * Two flags that say whether an app needs updating or downloading. Both default to false, so an
 * object with nothing set means neither.
 */
package com.dalsanex.tongren.bean;

/**
 * hasApp 返回给 H5 的结果：update 需要更新，download 需要下载
 */
public class LoadAppInfo {

    private boolean update;
    private boolean download;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
