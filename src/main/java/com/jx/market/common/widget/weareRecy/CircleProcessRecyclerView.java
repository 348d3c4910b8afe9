/*
 * Draws a quarter-circle scroll indicator over a vertical list while the user drags it. A move
 * touch sets scrolling, a finger lift schedules resetScrollRunnable to clear it two seconds later,
 * and the scroll listener keeps a running sum of vertical deltas. onDraw turns that sum and the
 * view height into the start and sweep of a green arc over a darker track. A LinearLayoutManager
 * and an adapter must be set before the first drag, since onDraw reads both.
 */
package com.jx.market.common.widget.weareRecy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CircleProcessRecyclerView extends RecyclerView {
    public RectF arcRect;
    public Paint trackPaint, progressPaint, clearPaint;
    public LinearLayoutManager layoutManager;
    public int itemHeight = 0;
    public float strokeWidth = 15.0f;
    public int scrollOffset = 0;
    public boolean scrolling = false;
    public boolean paintProcessEnabled = true;
    public int visibleItemCount = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view, and the reset runs there.
     */
    public Handler handler = new Handler();
    public Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            invalidate();
        }
    };

    public CircleProcessRecyclerView(Context context) {
        this(context, null, 0);
    }

    public CircleProcessRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CircleProcessRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initPaints();
    }

    public final void initPaints() {
        arcRect = new RectF();
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.rgb(8, 38, 16));
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.rgb(51, 255, 111));
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        addOnScrollListener(scrollListener);
    }

    public OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Nothing resets this sum, so it is the net vertical distance scrolled since
            // construction, including scrolls not caused by touch.
            scrollOffset += dy;

        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrolling && paintProcessEnabled) {
            // radius is used as the side of a square centred in the view; for a 400 by 400 view it
            // is 360, giving a rect from 20 to 380 on each axis.
            int width = getWidth(), height = getHeight(), radius = Math.max(width, height) - 40;
            int numItems = getAdapter().getItemCount();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            final View firstVisibleItem = layoutManager.getChildAt(firstVisiblePosition);
            if (firstVisibleItem != null) {
                itemHeight = firstVisibleItem.getHeight();
            }
            if (visibleItemCount == 0) {
                visibleItemCount = lastVisiblePosition - firstVisiblePosition;
            }
            Log.e("CircleProcessView", "------mItemHeight=" + itemHeight + ", width = " + width + ",height=" + height);
            // Assumes every item has the first visible item's height. Example: 100 px items, 20
            // items and a 400 px view give totalHeight 2000 and a sweep of 400*90/2000 = 18
            // degrees.
            int totalHeight = itemHeight * getAdapter().getItemCount();
            // integer division: the sweep angle is truncated to whole degrees
            float visibleRatio = totalHeight != 0 ? height * 90 / totalHeight : 0;
            float visibleStart = 0;
            if (totalHeight != 0) {
                // Continuing the example, scrollOffset 1000 gives 1000*90/2000 = 45, so after the
                // -45 shift below the green arc starts at 0 degrees.
                visibleStart = scrollOffset * 90.0f / totalHeight;
            } else {
                // Float division, so zero items gives a non-finite angle rather than an exception.
                visibleStart = firstVisiblePosition * 90.0f / numItems;
            }
            arcRect.left = (float) ((width - radius) / 2);
            arcRect.top = (float) ((height - radius) / 2);
            arcRect.right = (float) ((width + radius) / 2);
            arcRect.bottom = (float) ((height + radius) / 2);
            // Canvas angles run clockwise from the positive x axis, so the track spans 90 degrees
            // centred on the right edge, and the progress arc gets the same -45 shift to sit
            // inside it.
            canvas.drawArc(arcRect, -45f, 90f, false, trackPaint);
            Log.d("CircleProcessView", "-------sweepAngle=" + visibleRatio + ",offsetAngle=" + visibleStart);
            canvas.drawArc(arcRect, visibleStart - 45, visibleRatio, false, progressPaint);
        } else {
            // Outside a drag, or when disabled, no arcs are drawn; the second setXfermode call on
            // clearPaint replaced the first, so this paints with SRC.
            canvas.drawPaint(clearPaint);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            scrolling = true;
        } else if (action == MotionEvent.ACTION_UP) {
            handler.removeCallbacks(resetScrollRunnable);
            // Removing first keeps at most one pending reset, so each lift restarts the two-second
            // countdown.
            handler.postDelayed(resetScrollRunnable, 2000);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // The superclass stores the manager before the cast, so a manager that is not a
        // LinearLayoutManager is installed and then throws ClassCastException here.
        super.setLayoutManager(layout);
        if (layoutManager != layout) {
            layoutManager = (LinearLayoutManager) layout;
        }
    }

    /**
     * Takes effect on the next draw; nothing here invalidates the view.
     */
    public void setPaintProcessEnable(boolean enable) {
        paintProcessEnabled = enable;
    }
}
