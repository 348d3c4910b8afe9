/* Part of the permission-helper stand-in (see PermissionRequester). */
package lib.permission.request;

import java.util.List;

public interface PermissionCallback {
    /** Some of the asked permissions are granted; all is true when every one is. */
    void onGranted(List<String> permissions, boolean all);

    /** Some are refused; never is true when the user asked not to be asked again. */
    void onDenied(List<String> permissions, boolean never);
}
