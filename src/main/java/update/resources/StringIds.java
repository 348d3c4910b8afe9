/*
 * Holds fixed int ids for the library's text resources, so code can pass them wherever an int
 * string id is expected. As compile-time constants they are inlined into callers, so changing a
 * value here needs every user recompiled.
 */
package update.resources;

public final class StringIds {
    public static final int app_name = 2131820587;
    /**
     * Shares its name with UpdateViewIds.jjdxm_fail_content but holds a different value, so
     * callers must qualify which class they mean.
     */
    public static final int jjdxm_fail_content = 2131820702;
    public static final int jjdxm_fail_failexit = 2131820703;
    public static final int jjdxm_fail_failtitle = 2131820704;
    public static final int jjdxm_no_new_version = 2131820705;
    public static final int jjdxm_update_action_cancel = 2131820706;
    public static final int jjdxm_update_action_continue = 2131820707;
    public static final int jjdxm_update_action_pause = 2131820708;
    public static final int jjdxm_update_dialog_installapk = 2131820709;
    public static final int jjdxm_update_gprscondition = 2131820710;
    public static final int jjdxm_update_ignore = 2131820711;
    public static final int jjdxm_update_installnow = 2131820712;
    public static final int jjdxm_update_newversion = 2131820713;
    public static final int jjdxm_update_notnow = 2131820714;
    public static final int jjdxm_update_targetsize = 2131820715;
    public static final int jjdxm_update_updatecontent = 2131820716;
    public static final int jjdxm_update_updatenow = 2131820717;
    public static final int jjdxm_update_updatetitle = 2131820718;

}
