package ui.titlebar;

/**
 * 标题栏用到的 style 资源 id
 */
public final class StyleIds {


    /**
     * Plain literal, so it does not follow any change in resources.
     */
    public static final int TitleBarDefaultStyle = 2131886674;

}
