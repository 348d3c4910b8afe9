/*
 * Starts and tracks file downloads keyed by URL, running each task on the AsyncTask thread pool
 * and keeping in-memory maps of live tasks and state codes. Tasks report back through one
 * listener, which updates the state map and posts a Message to the optional Handler whose what is
 * the state code and whose obj is the URL. On error, stop and finish the listener also writes the
 * database and drops the task from the live map. State codes are 0 stopped, 1 downloading, 2
 * finished, 3 error and 4 paused. getInstance must run first, since it creates the maps, context
 * and folder path that the other methods use.
 */
package app.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dalvedor.download.DownloadModel;
import com.dalvedor.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadManager2 {
    //用于保存 正在异步下载任务列表
    public static HashMap<String, DownloadTask> taskList;
    //用于保存 任务下载状态的列表
    public static HashMap<String, Integer> taskState;
    public static DownloadManager2 instance = null;

    //下载文件保存的文件夹
    public static String downloadDir = "";
    //利用handler 与 任务的 监听器绑定，
    //将 任务的消息 传递给绑定handler 的    Activity 或其他类
    public Handler handler = null;
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    //用于下载任务
    public DownloadListener listener = new TaskListener();

    //上下文
    public static Context appContext;

    /**
     * The static maps and the folder are set only on the first call; e.g. package name a.b.app
     * gives <external storage>/app, and a name without dots is used whole because lastIndexOf
     * returns -1.
     */
    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2();
            taskList = new HashMap<String, DownloadTask>();
            taskState=new HashMap<String, Integer>();
            appContext = context;
            String packageName=appContext.getPackageName();
            // 文件保存在 Environment.getExternalStorageDirectory() 目录下，以包名最后一段命名的文件夹中
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+packageName.substring(packageName.lastIndexOf(".")+1);
        }
        return instance;
    }

    //实现监听器 ，对下载状态进行处理
    private class TaskListener implements DownloadListener {

        @Override
        public void onProgress(DownloadTask task) {
            //正在下载设置为  1
            taskState.put(task.getUrl(), 1);
            if (handler != null) {
                long curTime = System.currentTimeMillis();
                // At most one progress message goes out per millisecond: a second call with the
                // same currentTimeMillis value sees a difference of 0 and is dropped.
                if (curTime - lastNotifyTime > 0) {
                    lastNotifyTime = curTime;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = task.getUrl();
                    Bundle data = new Bundle();
                    data.putLong("percent", task.getPercent());
                    data.putLong("loadSpeed", task.getLoadSpeed());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }

        //下载异常出现的处理，并设置状态为  3
        @Override
        public void onError(DownloadTask task) {
            DownloadDao.getInstance(appContext).saveOrUpdate(task.getUrl(), 3, "0");
            taskState.put(task.getUrl(), 3);
            // Removing the task lets startDownload begin this URL again.
            if (taskList.containsKey(task.getUrl())) {
                taskList.remove(task.getUrl());
            }
            if (handler != null) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = task.getUrl();
                handler.sendMessage(msg);
            }
        }

        //下载中断处理，状态设置为  4
        @Override
        public void onPause(DownloadTask task) {
            taskState.put(task.getUrl(), 4);
            if (handler != null) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = task.getUrl();
                handler.sendMessage(msg);
            }
        }

        //下载停止处理，状态为  0
        @Override
        public void onStopped(DownloadTask task,int succ_count) {
            // The database row gets state 2 while the in-memory map gets 0.
            DownloadDao.getInstance(appContext).saveOrUpdate(task.getUrl(), 2, "0");
            taskState.put(task.getUrl(), 0);
            if (taskList.containsKey(task.getUrl())) {
                taskList.remove(task.getUrl());
            }
            if (handler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = task.getUrl();
                handler.sendMessage(msg);
            }
        }
        //下载完成处理，状态为  2
        @Override
        public void onFinished(DownloadTask task) {
            DownloadDao.getInstance(appContext).saveOrUpdate(task.getUrl(), 2, "0");
            taskState.put(task.getUrl(), 2);
            if (taskList.containsKey(task.getUrl())) {
                taskList.remove(task.getUrl());
            }
            if (handler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = task.getUrl();
                handler.sendMessage(msg);
            }
        }
    }

    //上次发送进度消息的时间
    public long lastNotifyTime = 0;
    public String getDownloadDir() {
        return downloadDir;
    }
    /**
     * True only for state 1; unknown URLs and all other states give false.
     */
    public boolean isDownloading(String url) {
        if(taskState.containsKey(url) && taskState.get(url)==1){
            return true;
        }else{
            return false;
        }
    }

    //开始下载任务
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startDownload(String url) {
        // A URL already in taskList is skipped, so repeated calls do not start a second task for
        // it. If the task constructor throws IOException, nothing is recorded.
        try {
            //判断 当前下载任务列表中是否包含 url 下载文件
            if (!taskList.containsKey(url)) {
                // 初始化（未下载过的文件）
                DownloadTask task = new DownloadTask(appContext, url, downloadDir, listener);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                taskList.put(url, task);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void cancelAll() {
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // map; the state map is cleared afterwards.
        for (Iterator it = taskList.values().iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) obj;
                it.remove();
                task.stop();
            }
        }
        taskState.clear();
    }

    //停止任何下载任务，( 移除相关 列表中的任务 )
    public void stopTask(String url) {
        if (taskList.containsKey(url)) {
            // The task leaves taskList before stop, so a later startDownload for this URL creates
            // a new task.
            DownloadTask task = taskList.remove(url);
            task.stop();
        }
    }

    //删除相关任务  ( 移除相关列表中的任务 )
    public void deleteTask(String url) {
        // Deletes the database row first, then stops any live task and forgets its state code.
        DownloadDao.getInstance(appContext).delete(url);
        if (taskList.containsKey(url)) {
            DownloadTask task = taskList.remove(url);
            task.stop();
        }
        taskState.remove(url);
    }


    //按下载任务名，获得本地记录的  下载状态信息
    public DownloadModel getDownloadModel(String url) {
        // Null when the database has no row for this URL.
        DownloadModel downloadModel = DownloadDao.getInstance(appContext).queryByName(url);
        return downloadModel;
    }

    //程序初始化 运行时的判断状态的恢复性工作
    public void restoreTaskStates(List<DownloadModel> models) {
        // Restores states after a restart: 3 stays 3, and anything else becomes 2 in both the map
        // and the database; e.g. a row left at 1 by an interrupted run reads as finished.
        for (int i = 0; i < models.size(); i++) {
            DownloadModel model = models.get(i);
            //状态为 3 的保持 3，其他设置为 2
            if(model.getDOWNLOAD_STATE()==3){
                taskState.put(model.getDOWNLOAD_NAME(),3);
            }else{
                taskState.put(model.getDOWNLOAD_NAME(),2);
                //重新写入相关数据库，状态设置为  2
                DownloadDao.getInstance(appContext).saveOrUpdate(model.getDOWNLOAD_NAME(), 2, "0");
            }
        }
    }

}
