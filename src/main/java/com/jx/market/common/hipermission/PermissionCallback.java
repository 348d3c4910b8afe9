package com.jx.market.common.hipermission;

/**
 * What the permission prompt reports.
 */
public interface PermissionCallback {
    /** The prompt was closed before every permission was granted. */
    void onClose();

    /** Every permission asked for is granted. */
    void onFinish();

    /**
     * Reported once for each refused permission; position is its index in the request.
     */
    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
