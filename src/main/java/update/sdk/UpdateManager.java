/*
 * Starts an update check. It builds a task from the current UpdateSdk settings, wraps the
 * configured listener and queues the task on a shared single-thread runner. When an update is
 * reported, the wrapper first forwards it to the configured listener. It then either starts
 * DownloadingService in autowifidown mode or opens UpdateDialogActivity. Every other callback is
 * only forwarded, and is skipped when no listener is set. One UpdateManager is handed out lazily
 * through getInstance.
 */
package update.sdk;

import android.app.Activity;
import android.content.Intent;

import app.update.listener.UpdateListener;
import com.jxsoft.update.UpdateSdk;
import com.jxsoft.update.bean.Update;
import com.jxsoft.update.server.DownloadingService;
import com.jxsoft.update.type.UpdateType;
import com.jxsoft.update.view.UpdateDialogActivity;
import update.task.SingleThreadTaskRunner;
import update.task.UpdateTask;
import update.task.UpdateTaskRunner;

public class UpdateManager {
    public static UpdateManager instance;
    public UpdateTaskRunner taskRunner = SingleThreadTaskRunner.getInstance();

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Activity activity) {
        // A fresh task per call; its settings are fetched from UpdateSdk at this moment, not when
        // the task later runs.
        final UpdateTask task = new UpdateTask();
        task.setCheckUrl(UpdateSdk.getInstance().getCheckUrl());
        task.setRequestMethod(UpdateSdk.getInstance().getRequestMethod());
        task.setRequestParams(UpdateSdk.getInstance().getRequestParams());
        task.setUpdateParser(UpdateSdk.getInstance().getUpdateParser());
        task.setRequestHeaders(UpdateSdk.getInstance().getRequestHeaders());
        // Read once here and may be null; every callback below checks it before forwarding.
        final UpdateListener listener = UpdateSdk.getInstance().getUpdateListener();
        // Wraps the configured listener so the result also starts the download or the dialog
        task.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateAvailable(Update update) {
                if(listener!=null){
                    listener.onUpdateAvailable(update);
                }
                // In autowifidown mode this starts the download service with action 0 and returns,
                // so no dialog is shown.
                if (UpdateSdk.getInstance().getUpdateType() == UpdateType.autowifidown) {
                    Intent intent = new Intent(activity, DownloadingService.class);
                    intent.putExtra("action", 0);
                    intent.putExtra("update", update);
                    activity.startService(intent);
                    return;
                }

                // Any other update type opens the dialog activity. The update travels as an intent
                // extra, so its class must be Serializable or Parcelable.
                Intent intent = new Intent(activity, UpdateDialogActivity.class);
                intent.putExtra("update", update);
                intent.putExtra("action", 0);
                intent.putExtra("start_type", true);
                activity.startActivity(intent);
                return;
            }

            @Override
            public void onNoUpdate() {
                if(listener!=null){
                    listener.onNoUpdate();
                }
            }

            @Override
            public void onCheckError(int errorCode, String message) {
                if(listener!=null){
                    listener.onCheckError(errorCode,message);
                }
            }

            @Override
            public void onStart() {
                if(listener!=null){
                    listener.onStart();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if(listener!=null){
                    listener.onError(errorCode,message);
                }
            }

            @Override
            public void onFinish() {
                if(listener!=null){
                    listener.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if(listener!=null){
                    listener.onCancel();
                }
            }

            @Override
            public void onPause() {
                if(listener!=null){
                    listener.onPause();
                }
            }
        });

        // execute only queues the task, so checkUpdate returns before the check runs; results
        // arrive through the wrapper above.
        taskRunner.submit(task);
    }
}
