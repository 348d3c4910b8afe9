/*
 * Shows the permission prompt and reports its outcome. It reads its data from the starting intent:
 * the item list under "data_permissions", and an optional title and message. The "next" button
 * asks the system for every listed permission at once. Each answer is then reported to the static
 * callback, granted or denied, by position. The caller must call setCallback before starting the
 * activity. The first final outcome, finish or close, clears the callback, so each setCallback
 * gets at most one onFinish or onClose.
 */
package com.jx.market.common.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.market.R;

import java.util.List;

/**
 * The permission prompt: lists the permissions the app needs; "next" asks the system for them.
 * All granted reports onFinish; closing the prompt or a refusal reports onClose.
 */
public class PermissionActivity extends Activity {
    /**
     * Static so the caller can set it before the activity exists; close and the all-granted branch
     * clear it.
     */
    private static PermissionCallback callback;
    private List<PermissionItem> items;

    public static void setCallback(PermissionCallback permissionCallback) {
        callback = permissionCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // The list arrives as a Serializable extra, which PermissionItem implements.
        items = (List<PermissionItem>) getIntent().getSerializableExtra("data_permissions");
        String title = getIntent().getStringExtra("data_title");
        String message = getIntent().getStringExtra("data_msg");
        if (title != null) ((TextView) findViewById(R.id.permission_title)).setText(title);
        if (message != null) ((TextView) findViewById(R.id.permission_message)).setText(message);
        LinearLayout list = findViewById(R.id.permission_list);
        for (PermissionItem item : items) {
            TextView row = new TextView(this);
            row.setTextColor(0xFFFFFFFF);
            row.setText(item.PermissionName);
            row.setCompoundDrawablesWithIntrinsicBounds(item.PermissionIconRes, 0, 0, 0);
            list.addView(row);
        }
        findViewById(R.id.permission_next).setOnClickListener(v -> {
            String[] names = new String[items.size()];
            for (int i = 0; i < names.length; i++) names[i] = items.get(i).Permission;
            // Request code 1 is sent, but the result method below does not check it.
            requestPermissions(names, 1);
        });
        findViewById(R.id.permission_close).setOnClickListener(v -> close());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Starts false for an empty result array, so an answer with no permissions counts as a
        // refusal and closes the prompt.
        boolean all = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) callback.onGuarantee(permissions[i], i);
            } else {
                all = false;
                if (callback != null) callback.onDeny(permissions[i], i);
            }
        }
        if (all) {
            // Copied and cleared before finish, so a later back press or close cannot report a
            // second outcome.
            PermissionCallback cb = callback;
            callback = null;
            finish();
            if (cb != null) cb.onFinish();
        } else {
            // Each refusal has already gone to onDeny; one refusal is enough to end the prompt
            // with onClose.
            close();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        PermissionCallback cb = callback;
        callback = null;
        finish();
        if (cb != null) cb.onClose();
    }
}
