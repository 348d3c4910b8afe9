/*
 * Intercepts a vertical move once it passes the touch slop in a direction where the visible child
 * can no longer scroll, then moves every child by half the finger's travel. On release, a pull of
 * at least 48dp sets busy and calls onRefresh (downward) or onLoadMore (upward). While busy, every
 * touch passes through, so the caller must call one of the state setters to bring the children
 * back and allow pulling again.
 */
package com.jx.market.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.market.base.ui.pull.Pullable;

/**
 * Holds a list and lets it be pulled: pulled down from its top far enough it asks the listener to
 * refresh, pulled up from its bottom it asks it to load more. The content stays pulled until the
 * caller reports the request's end with setRefreshState or setLoadMoreState.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private final int touchSlop;
    private final float trigger;
    private float downY;
    private float offset;
    private boolean dragging, busy;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 48 density-independent pixels to screen pixels. On a density-2 screen the
        // offset must reach 96 px, which takes 192 px of finger travel because the offset is
        // halved.
        trigger = 48 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh; state is the caller's result (0 done). */
    public void setRefreshState(int state) {
        // Both setters end the same way: they clear busy and animate the children back to rest.
        release();
    }

    /** Ends a load-more; state is the caller's result (0 done, 2 no more pages). */
    public void setLoadMoreState(int state) {
        release();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View content = content();
                // Java's && binds tighter than ||, so this reads as (down past the slop while at
                // the top) or (up past the slop while at the bottom).
                if (dy > touchSlop && atTop(content) || dy < -touchSlop && atBottom(content)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child, so later moves reach onTouchEvent here.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Halving makes the content trail the finger: 100 px of travel moves it 50 px.
                offset = (ev.getY() - downY) / 2;
                for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = (ev.getY() - downY) / 2;
                dragging = false;
                // With a trigger of 96 px, releasing after 200 px down gives an offset of 100 and
                // a refresh; after 150 px it gives 75 and the content springs back. With no
                // listener it always springs back.
                if (listener != null && Math.abs(offset) >= trigger) {
                    busy = true;
                    if (offset > 0) listener.onRefresh(this);
                    else listener.onLoadMore(this);
                } else {
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void release() {
        busy = false;
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).animate().translationY(0).start();
    }

    /**
     * The first visible child is taken as the scrolled content. When there is none, the edge
     * checks below treat the edge as reached.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) return getChildAt(i);
        }
        return null;
    }

    private static boolean atTop(View v) {
        // A Pullable child decides its own edges; any other view counts as at the top when it
        // cannot scroll further up.
        if (v instanceof Pullable) return ((Pullable) v).isAtTop();
        return v == null || !v.canScrollVertically(-1);
    }

    private static boolean atBottom(View v) {
        if (v instanceof Pullable) return ((Pullable) v).isAtBottom();
        return v == null || !v.canScrollVertically(1);
    }
}
