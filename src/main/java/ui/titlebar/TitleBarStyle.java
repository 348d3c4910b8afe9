package ui.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏样式
 */
public interface TitleBarStyle {

    /**
     * 获取重写TitleBar-style
     */
    int getBarStyle(Context context);

    /**
     * 获取CustomView
     */
    View getCustomView(Context context);

    /**
     * 标题栏分隔线的可见性
     */
    boolean isLineVisible(Context context);

    /**
     * 标题栏分隔线的大小
     */
    int getLineSize(Context context);

    /**
     * 标题栏分隔线的Drawable
     */
    Drawable getLineDrawable(Context context);


    /**
     * 获取标题栏左侧TitleView
     */
    TextView getLeftTitleView(Context context);

    /**
     * 获取标题栏左区域LinearLayout
     */
    LinearLayout getLeftLayout(Context context);

    /**
     * 获取标题栏左侧背景
     */
    Drawable getLeftBackground(Context context);

    /**
     * 获取标题栏左侧前景
     */
    Drawable getLeftForeground(Context context);

    /**
     * 获取标题左侧标题ellipsize
     */
    TextUtils.TruncateAt getLeftTitleEllipsize(Context context);

    /**
     * 获取标题左侧icon的gravity
     */
    int getLeftIconGravity(Context context);


    /**
     * 获取标题左侧icon宽
     */
    int getLeftIconWidth(Context context);

    /**
     * 获取标题左侧icon高
     */
    int getLeftIconHeight(Context context);

    /**
     * 获取标题左侧icon padding
     */
    int getLeftIconPadding(Context context);

    /**
     * 获取标题左侧TitleView的内容
     */
    CharSequence getLeftTitle(Context context);

    /**
     * 获取标题左侧键标题的字体样式
     */
    Typeface getLeftTitleTypeface(Context context, int defaultStyle);


    /**
     * 获取标题左侧键标题的字体大小
     */
    float getLeftTitleSize(Context context);


    /**
     * 获取标题左侧键标题的字体颜色
     */
    ColorStateList getLeftTitleColor(Context context);

    /**
     * 获取左水平padding
     */
    int getLeftHorizontalPadding(Context context);


    /**
     * 获取中间布局GRAVITY
     */
    int getCenterGravity(Context context);


    /**
     * 获取TitleView
     */
    TextView getTitleView(Context context);

    /**
     * 获取标题文字
     */
    CharSequence getTitleText(Context context);

    /**
     * 获取标题title 的 gravity
     */
    int getTitleGravity(Context context);


    /**
     * 获取Subtitle的字体颜色
     */
    ColorStateList getSubTitleColorList(Context context);

    /**
     * 获取标题取Subtitle
     */
    CharSequence getSubTitle(Context context);

    /**
     * 获取Subtitle显示的位置
     */
    int getSubTitleGravity(Context context);

    /**
     * 获取Title icon
     */
    Drawable getTitleIcon(Context context);

    /**
     * 获取TitleIcon宽
     */
    int getTitleIconWidth(Context context);

    /**
     * 获取TitleIcon高
     */
    int getTitleIconHeight(Context context);

    /**
     * 获取Titleicon padding
     */
    int getTitleIconPadding(Context context);

    /**
     * 获取Title的字体样式
     */
    Typeface getTitleTypeface(Context context, int style);

    /**
     * 获取Subtitle的文字大小
     */
    float getSubTitleSize(Context context);

    /**
     * 获取标题右侧TitleView
     */
    TextView getRightTitleView(Context context);

    /**
     * 获取标题右区域LinearLayout
     */
    LinearLayout getRightLayout(Context context);

    /**
     * 获取标题右侧背景
     */
    Drawable getRightBackground(Context context);

    /**
     * 获取标题右前景
     */
    Drawable getRightForeground(Context context);

    /**
     * 获取标题右侧Ellipsize
     */
    TextUtils.TruncateAt getRightTitleEllipsize(Context context);

    /**
     * 获取标题右侧的文字
     */
    CharSequence getRightTitle(Context context);

    /**
     * 获取RightGravity
     */
    int getRightGravity(Context context);


    /**
     * 获取标题右侧icon宽
     */
    int getRightIconWidth(Context context);

    /**
     * 获取标题右侧icon高
     */
    int getRightIconHeight(Context context);

    /**
     * 获取标题右侧icon padding
     */
    int getRightIconPadding(Context context);

    /**
     * 获取标题右侧键标题的字体颜色
     */
    ColorStateList getRightTitleColor(Context context);

    /**
     * 获取标题右侧键标题的字体大小
     */
    float getRightTitleSize(Context context);

    /**
     * 获取标题右侧键标题的字体样式
     */
    Typeface getRightTitleTypeface(Context context, int defaultStyle);

    /**
     * 获取右水平padding
     */
    int getRightHorizontalPadding(Context context);

    /**
     * 获取标题右侧第二排Ellipsize
     */
    TextUtils.TruncateAt getSubRightTitleEllipsize(Context context);


    /**
     * 获取SubRightGravity
     */
    int getSubRightGravity(Context context);

    /**
     * 获取icon 图片
     */
    Drawable getSubRightIcon(Context context);

    /**
     * 获取文字
     */
    CharSequence getSubRightTitle(Context context);

    /**
     * 获取文字icon的padding
     */
    int getSubTitleIconPadding(Context context);
}
