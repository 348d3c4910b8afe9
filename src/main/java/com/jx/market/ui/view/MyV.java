/*
 * Draws a scroll indicator as a fixed 70-degree grey track around the 3 o'clock point, with a
 * lighter thumb arc on top of it. The thumb's length is the view height as a share of totalHeight,
 * and its start is the scroll offset as a share of totalHeight. Callers set count, totalHeight and
 * the activity, then report scrolling through setScrollViewMYscroll (absolute) or setMYscroll
 * (relative). Each report shows the view and restarts a one-second Timer that hides it again on
 * the activity's UI thread. isEncoder switches both arcs to a green colour scheme.
 */
package com.jx.market.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MyV extends View {
    public Paint trackPaint; // 灰色背景圆环的画笔
    public Paint progressPaint; // 进度圆环的画笔
    public int count; // 总条数
    public int initialCount = 0; // 初始总条数
    public int scrollOffset = 0; // 当前滚动值
    public Paint clearPaint;
    public RectF arcBounds;
    public float strokeWidth=8;
    public int totalHeight = 0;
    public Timer hideTimer;
    public Activity activity;
    public Boolean isEncoder = false;

    public MyV(Context context) {
        super(context);
        initPaints();
    }

    public MyV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public final void initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);//使用软件图层绘制

        arcBounds = new RectF();

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.rgb(80, 80, 80));
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.rgb(200, 200, 200));
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The arc bounds are a square with side max(width, height) - 10, centred on the view. For
        // a 300x300 view, size is 290 and the bounds run from 5 to 295.
        int size = Math.max(width, height)-10;
        int totalCount = this.count;
        // Captured on the first draw where count is nonzero. While count is 0 it stays 0 and is
        // retried on each draw.
        if (initialCount == 0) {
            initialCount = totalCount + 0; // 记录初始总条数
        }
        // Nothing is drawn until both totalHeight and count are positive.
        if(totalHeight > 0 && totalCount > 0) {
            // 根据高度计算进度条长度
            float sweepAngle = (float) (height*70 / totalHeight);
            // The division above is integer division before the cast. Height 300 over totalHeight
            // 1200 gives 17 degrees, and height 10 over 1000 gives 0, which is raised to 1 so the
            // thumb stays visible.
            if (sweepAngle == 0) {
                sweepAngle = 1;
            }

            // 根据当前滚动值计算起始角度
            float startAngle = 0;
            if (totalHeight != 0) {
                // Float division: scrollOffset 600 with totalHeight 1200 gives 35, which puts the
                // thumb start at -35 + 35 = 0 degrees.
                startAngle = scrollOffset * 70.0F / totalHeight;
            } else {
                startAngle = (float) (0 * 70) / totalCount;
            }

            // 绘制进度圆环
            arcBounds.left = (width - size) / 2;
            arcBounds.top = (height - size) / 2;
            arcBounds.right = (width + size) / 2;
            arcBounds.bottom = (height + size) / 2;
            // isEncoder is a boxed Boolean that is unboxed here, so it must not be set to null.
            if(isEncoder) {
                progressPaint.setColor(Color.rgb(0, 208, 91));
                trackPaint.setColor(Color.rgb(68, 112, 84));
            }else{
                progressPaint.setColor(Color.rgb(200, 200, 200));
                trackPaint.setColor(Color.rgb(80, 80, 80));

            }
            // drawArc measures angles clockwise from the positive x-axis, so the track runs from
            // -35 to +35 degrees around 3 o'clock.
            canvas.drawArc(arcBounds, -35, 70, false, trackPaint);
            canvas.drawArc(arcBounds, -35 + startAngle, sweepAngle, false, progressPaint);
        }
    }

    /**
     * count only gates drawing, which needs it above zero, and seeds initialCount; it does not
     * affect the arc angles.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public  void setIsEncoder(Boolean value) {
        isEncoder=value;
    }

    /**
     * Both the thumb length and its start are divided by this value, so it must be positive for
     * anything to be drawn.
     */
    public void setTotalHeight(int height){
        totalHeight = height;
    }

    public void setScrollViewMYscroll(int startY){
        // Cancelling the previous timer means each call restarts the one-second hide countdown, so
        // the indicator stays visible while scrolling continues.
        if(hideTimer != null) {
            hideTimer.cancel();
        }
        setVisibility(View.VISIBLE);
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The TimerTask runs on the Timer's own thread, so hiding is posted to the UI
                    // thread. Without an activity, or while it is finishing, the view stays
                    // visible.
                    if(activity !=null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                            }
                        });
                    }
                }catch (Exception e){

                }
                // Cancelling ends the Timer's background thread once its single task has run.
                hideTimer.cancel();
            }
        }, 1000);

        // Sets the offset absolutely, unlike setMYscroll, which adds a delta to it.
        scrollOffset = startY;
        invalidate();
    }

    public void setMYscroll(int startY){
        if(hideTimer != null) {
            hideTimer.cancel();
        }
        setVisibility(View.VISIBLE);
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if(activity !=null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                            }
                        });
                    }
                }catch (Exception e){

                }
                hideTimer.cancel();
            }
        }, 1000);

        // Accumulates deltas: calls with 100 and then -40 leave scrollOffset 60 higher than
        // before.
        scrollOffset += startY;
        invalidate();
    }

    /**
     * Must be set before scrolling for the indicator ever to hide itself.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }
}
