/*
 * Answers both edge checks with true without reading scroll offset or content size, so this
 * ImageView never holds back a pull in either direction.
 */
package com.jx.market.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.market.base.ui.pull.Pullable;

/**
 * 始终允许下拉刷新和上拉加载的view.
 */
public class PullableImageView extends ImageView implements Pullable
{
	public PullableImageView(Context context)
	{
		super(context);
	}
	public PullableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public PullableImageView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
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
