/*
 * Makes this TextView a pull target that never blocks either pull, since both checks return true
 * whatever its text length or scroll offset.
 */
package com.jx.market.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.market.base.ui.pull.Pullable;

/**
 * 始终允许下拉刷新和上拉加载的view.
 *
 */
public class PullableTextView extends TextView implements Pullable
{
	
	public PullableTextView(Context context)
	{
		super(context);
	}

	public PullableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public PullableTextView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isAtTop()
	{
		return true;
	}

	@Override
	public boolean isAtBottom()
	{
		return true;
	}

}
