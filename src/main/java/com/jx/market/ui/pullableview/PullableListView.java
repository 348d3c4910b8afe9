/*
 * Lets a ListView report whether its first or last row is fully reached, using the adapter count
 * and the visible positions. An empty list allows both pulls.
 */
package com.jx.market.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.market.base.ui.pull.Pullable;

public class PullableListView extends ListView implements Pullable
{

	public PullableListView(Context context)
	{
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isAtTop()
	{
		// Top needs position 0 on screen with its top not above the view, so a row scrolled even
		// one pixel off the top returns false.
		if (getCount() == 0)
		{
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0)
		{
			// 滑到ListView的顶部了
			return true;
		} else
			return false;
	}

	@Override
	public boolean isAtBottom()
	{
		if (getCount() == 0)
		{
			// 没有item的时候也可以上拉加载
			return true;
		} else if (getLastVisiblePosition() == (getCount() - 1)
				&& getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition()) != null
				&& getChildAt(
						getLastVisiblePosition() - getFirstVisiblePosition())
						.getBottom() <= getMeasuredHeight())
		{
			// 滑到底部了
			return true;
		}
		return false;
	}

}
