/*
 * Stand-in for the runtime-permission helper library the app uses (not served): collects the
 * permissions to ask for, reports at once those already granted, and asks the user for the others
 * through a headless fragment of the screen, reporting the user's answer.
 */
package lib.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionRequester {
    private final Context context;
    private final List<String> permissions = new ArrayList<String>();

    private PermissionRequester(Context context) {
        this.context = context;
    }

    public static PermissionRequester with(Context context) {
        return new PermissionRequester(context);
    }

    public PermissionRequester permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<String>(permissions), true);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            callback.onDenied(missing, false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = new ArrayList<String>(permissions);
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "permission-request").commitAllowingStateLoss();
    }

    /** Asks the user once it is attached, reports, then leaves. */
    public static final class RequestFragment extends Fragment {
        List<String> asked;
        PermissionCallback callback;

        @Override
        public void onResume() {
            super.onResume();
            if (asked != null && callback != null) {
                requestPermissions(asked.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < names.length; i++) {
                (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(names[i]);
            }
            PermissionCallback cb = callback;
            callback = null;
            if (!granted.isEmpty()) cb.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) {
                boolean never = true;
                for (String p : denied) never &= !shouldShowRequestPermissionRationale(p);
                cb.onDenied(denied, never);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
