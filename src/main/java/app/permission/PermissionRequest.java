/*
 * Collects runtime permissions to ask for, filters out those already granted, and either finishes
 * at once or opens PermissionActivity to ask for the rest. By default it pairs three permissions
 * with description strings and icons by array index. Callers configure it through with(), the
 * setters or the public fields, then call request(). The callback reaches the activity through a
 * static setter rather than the intent.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jx.market.R;
import com.jx.market.common.hipermission.PermissionActivity;
import com.jx.market.common.hipermission.PermissionCallback;
import com.jx.market.common.hipermission.PermissionItem;

import androidx.core.content.ContextCompat;

import app.device.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限请求类
 */
public class PermissionRequest {
    /**
     * Used to load resources, to check permissions and to start PermissionActivity.
     */
    public final Context context;
    //权限申请说明文字集合
    public List<PermissionItem> permissions;
    //请求的权限
    public String[] permissionNames = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };
    //请求权限说明
    public String[] descriptions;
    /**
     * Matched by index with permissionNames and descriptions, so entry i of each describes the
     * same permission.
     */
    public int[] descriptionIds = {
            R.drawable.permission_ic_storage,
            R.drawable.permission_ic_location,
            R.drawable.permission_ic_camera
    };
    //请求权限主题
    public int styleId = -1;
    //提示框标题
    public String title;
    //提示框标信息
    public String message;
    //色彩过滤
    public int colorFilter = 0;
    //动态权限请求状态回调对象
    public PermissionCallback callback;
    //请求权限类型
    public int permissionType;
    //给PermissionActivity设置进入退出动画
    public int animStyle = -1;

    public PermissionRequest(Context context) {
        this.context = context;
        // The length of this resource array sets the loop in buildPermissionItems, so it must not
        // exceed the three entries of the other two arrays, or an ArrayIndexOutOfBoundsException
        // follows.
        descriptions = context.getResources().getStringArray(R.array.permission_descriptions);
    }

    /**
     * Checks the permission
     *
     * @param context    The context want to check the permission
     * @param permission The permission needed to check
     * @return true if the permission has been granted
     */
    public static boolean isGranted(Context context, String permission) {
        // From API 23 on, the PackageManager checks this package's grant; older versions use
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager pm = context.getPackageManager();
            return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 创建动态权限请求的实例
     */
    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    /**
     * 构建默认的权限集合
     */
    public final List<PermissionItem> buildPermissionItems() {
        List<PermissionItem> permissions = new ArrayList<>();
        // With three descriptions this yields storage, location and camera items, in that order.
        for (int i = 0; i < descriptions.length; i++) {
            PermissionItem item = new PermissionItem(permissionNames[i], descriptions[i], descriptionIds[i]);
            permissions.add(item);
        }
        return permissions;
    }

    /**
     * 设置权限申请的相关信息
     */
    public PermissionRequest setPermissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    /**
     * 动态申请权限
     *
     * @param callback 权限的回调接口
     */
    public void request(PermissionCallback callback) {
        // Below API 23, permissions are granted at install, so the callback finishes right away
        // and no activity starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        // Defaults are built only when no list was set. A list passed to setPermissions is trimmed
        // in place below, so it must support remove(); a fixed-size list throws
        // UnsupportedOperationException.
        if (permissions == null) {
            permissions = new ArrayList<>();
            permissions.addAll(buildPermissionItems());
        }

        //过滤已经获取了的权限
        Iterator<PermissionItem> iterator = permissions.listIterator();
        while (iterator.hasNext()) {
            PermissionItem item = iterator.next();
            // true means the permission is already granted, so the item is removed.
            boolean isRequest = PermissionRequest.isGranted(context, item.Permission);
            if (isRequest) {
                iterator.remove();
            }
        }

        // Stored before startPermissionActivity, which reads this field.
        this.callback = callback;
        Logger.logDebugMessage("jx", "checkMutiPermission size:" + permissions.size());
        // For example, if storage and camera are granted, only location remains, and the activity
        // opens for that one item.
        if (permissions.size() > 0) {
            startPermissionActivity();
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    public final void startPermissionActivity() {
        // The callback cannot travel in the intent extras, so it is handed over statically before
        // the activity starts.
        PermissionActivity.setCallback(callback);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("data_title", title);
        intent.putExtra("data_permission_type", permissionType);
        intent.putExtra("data_msg", message);
        intent.putExtra("data_color_filter", colorFilter);
        intent.putExtra("data_style_id", styleId);
        intent.putExtra("data_anim_style", animStyle);

        // The cast needs a Serializable list at runtime. An ArrayList is one, but another list
        // type set through setPermissions would throw ClassCastException.
        intent.putExtra("data_permissions", (Serializable) permissions);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity without an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
