/*
 * Holds fixed int ids, named after download, fail and update dialogs and a notification, as public
 * constants.
 */
package update.resources;

public final class DialogLayoutIds {
    public static final int jjdxm_download_dialog = 2131492972;
    public static final int jjdxm_download_notification = 2131492973;
    public static final int jjdxm_fail_dialog = 2131492974;
    public static final int jjdxm_update_dialog = 2131492975;
}
