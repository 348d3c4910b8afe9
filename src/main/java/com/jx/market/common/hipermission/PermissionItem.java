package com.jx.market.common.hipermission;

import java.io.Serializable;

/**
 * One permission the app asks for, with the name and icon the prompt shows for it.
 */
public class PermissionItem implements Serializable {
    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        Permission = permission;
        PermissionName = permissionName;
        PermissionIconRes = permissionIconRes;
    }
}
