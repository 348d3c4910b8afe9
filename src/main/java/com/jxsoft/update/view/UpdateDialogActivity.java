package com.jxsoft.update.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jx.market.R;
import com.jxsoft.update.UpdateSdk;
import com.jxsoft.update.bean.Update;
import com.jxsoft.update.server.DownloadingService;

import app.update.listener.ResultCallback;
import app.update.listener.UpdateListener;

/**
 * Offers a found update (action 0): "update now" downloads it through DownloadingService,
 * "not now" lets the app go on. After a failed download (action 2) it says so and lets the app
 * go on.
 */
public class UpdateDialogActivity extends Activity {
    public static final int ACTION_OFFER = 0;
    public static final int ACTION_FAILED = 2;

    private Update update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the dialog does nothing: the user answers through its buttons.
        setFinishOnTouchOutside(false);
        update = (Update) getIntent().getSerializableExtra("update");
        int action = getIntent().getIntExtra("action", ACTION_OFFER);
        if (action == ACTION_FAILED) {
            setContentView(R.layout.update_fail_dialog);
            findViewById(R.id.update_fail_exit).setOnClickListener(v -> {
                UpdateListener listener = UpdateSdk.getInstance().getUpdateListener();
                if (listener != null) listener.onInstallError(update != null && update.isForce());
                finishWith(false);
            });
            return;
        }
        setContentView(R.layout.update_dialog);
        ((TextView) findViewById(R.id.update_version)).setText(getString(R.string.update_new_version, update.getVersionName()));
        ((TextView) findViewById(R.id.update_content)).setText(update.getUpdateContent());
        findViewById(R.id.update_ok).setOnClickListener(v -> {
            Intent intent = new Intent(this, DownloadingService.class);
            intent.putExtra("action", 0);
            intent.putExtra("update", update);
            startService(intent);
            finish();
        });
        View cancel = findViewById(R.id.update_cancel);
        cancel.setVisibility(update.isForce() ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            UpdateListener listener = UpdateSdk.getInstance().getUpdateListener();
            if (listener != null) listener.onUserCancel();
            finishWith(false);
        });
    }

    /** Back takes the dialog's way out where it shows one; a forced update has none. */
    @Override
    public void onBackPressed() {
        View out = findViewById(getIntent().getIntExtra("action", ACTION_OFFER) == ACTION_FAILED
                ? R.id.update_fail_exit : R.id.update_cancel);
        if (out.getVisibility() == View.VISIBLE) out.performClick();
    }

    private void finishWith(boolean success) {
        finish();
        ResultCallback callback = UpdateSdk.getInstance().getResultCallback();
        if (callback != null) callback.onResult(success);
    }
}
