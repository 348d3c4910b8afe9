/*
 * Lets a ScrollView answer both edge checks from its vertical scroll offset and the height of its
 * first child.
 */
package com.jx.market.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.market.base.ui.pull.Pullable;

/**
 * 按滚动位置判断能否下拉刷新和上拉加载的view
 *
 */
public class PullableScrollView extends ScrollView implements Pullable
{

	public PullableScrollView(Context context)
	{
		super(context);
	}
	public PullableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
    }

    @Override
    public boolean isAtTop()
    {
        if (getScrollY() == 0)
            return true;
        else
            return false;
    }

    @Override
    public boolean isAtBottom()
    {
        // Bottom is reached once scrollY reaches child height minus view height; for example, 2000
        // minus 800 gives 1200. A child shorter than the view makes the limit negative, so it
        // always counts as at the bottom.
        if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight()))
            return true;
        else
            return false;
    }

}
