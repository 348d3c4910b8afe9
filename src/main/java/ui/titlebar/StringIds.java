package ui.titlebar;

/**
 * 标题栏用到的 string 资源 id
 */
public final class StringIds {


    /**
     * Plain literal, so it does not follow any change in resources.
     */
    public static final int bar_string_placeholder = 2131820599;

}
