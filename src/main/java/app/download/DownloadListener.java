/*
 * Callbacks through which a download task reports progress, error, pause, stop with a success
 * count, and finish.
 */
package app.download;

import com.dalvedor.download.DownloadTask;

//用于下载状态的监听的接口
public interface DownloadListener {
    void onProgress(DownloadTask task);
    void onError(DownloadTask task);
    void onPause(DownloadTask task);
    void onStopped(DownloadTask task,int succ_count);
    void onFinished(DownloadTask task);
}
