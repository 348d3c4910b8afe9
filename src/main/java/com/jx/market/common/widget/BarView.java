/*
 * Draws a thin vertical scrollbar for a bound scrolling view. The bar has a full-height track line
 * and a thumb line whose position and length come from the view's vertical scroll range, offset
 * and extent, adjusted by refreshOffset while a refresh layout's header or footer is dragged. The
 * binding methods attach listeners that call invalidate on scroll, touch or header/footer
 * movement. The overridden invalidate makes the bar fully opaque and schedules a fade-out one
 * second after the last call. Sizes come from onSizeChanged, so nothing useful is drawn before the
 * first layout.
 */
package com.jx.market.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ScrollingView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.jx.market.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

public class BarView extends View {
    /**
     * Null until a setView or setNsvView call; while null, drawScrollBar returns before drawing
     * anything, not even the track.
     */
    public ScrollingView scrollView; // 滚动视图
    /**
     * Set from the view width in onSizeChanged and also used as the paint stroke width; zero
     * before the first layout.
     */
    public int barWidth; // 滑条宽度
    public int barHeight; // 高度
    public int trackColor = 0xff4e4e4e; // 滑道颜色
    public int thumbColor = 0xffffffff; // 滑块颜色
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
    /**
     * Header offsets are stored as they arrive and footer offsets are negated, so the sign alone
     * selects the branch in drawScrollBar.
     */
    public float refreshOffset; // 刷新偏移量 正数下拉刷新，负数上拉加载
    /**
     * Created with the looper of the thread that constructs the view; it runs fadeRunnable.
     */
    public final Handler handler = new Handler(); // 处理器
    public final Runnable fadeRunnable = new Runnable() { // 渐隐执行
        @Override
        public void run() {
            // Animates alpha from opaque to transparent over one second; the next invalidate sets
            // alpha back to 1.
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(BarView.this, "alpha", 1.0F, 0.0F);
            fadeAnimator.setDuration(1000L); // 持续时间
            fadeAnimator.start();
        }
    };

    public BarView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void onNestedScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        invalidate();// 重绘
    }

    private boolean onViewTouched(View v, MotionEvent event) {
        setGreenColor(false); // 恢复默认颜色
        invalidate(); // 重绘
        // Returning false leaves the event to the scroll view's own handling.
        return false;
    }

    // 读取一下自定义属性，分别是轨道颜色和滑块颜色。需要注意的是，在不传递颜色属性的情况下，我们给出了默认值
    public final void initAttributes(Context context, AttributeSet attrs) {
        paint.setStrokeCap(Paint.Cap.ROUND); // 圆形笔帽
        if (attrs != null) { // 滚动条属性
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BarView);
            // Index 1 is read as the track color and index 0 as the thumb color, so these depend
            // on the attribute order in R.styleable.BarView; recycle returns the array for reuse.
            trackColor = ta.getColor(1, 0xff4e4e4e);
            thumbColor = ta.getColor(0, 0xffffffff);
            ta.recycle();
        }
    }

    public final void drawScrollBar(Canvas canvas) {
        // 比例 = (滚动条高度 - 宽度) / scrollView 内容总高度，滑块位置 = 比例 * 当前滚动偏移
        if (scrollView == null) return; // 滚动视图
        float top; // 滑块顶部
        float bottom; // 滑块底部
        if (refreshOffset < 0) { // 负数：上拉加载
            // The thumb runs from the scrolled position to the end of the track. Example:
            // barHeight 200, barWidth 10 and range 1900 give a ratio of 0.1. At offset 1500 with
            // refreshOffset -50, top = 0.1 * min(1899, 1550) + 5 = 160 and bottom = 0.1 * 1900 + 5
            // = 195, so pulling further moves the top down and shortens the thumb.
            float startRatio = 1.0F * (barHeight - barWidth) / scrollView.computeVerticalScrollRange(); // 起始比
            top = startRatio * Math.min(scrollView.computeVerticalScrollRange() - 1, (scrollView.computeVerticalScrollOffset() - refreshOffset)) + (float) barWidth / 2.0F;
            bottom = startRatio * (scrollView.computeVerticalScrollRange()) + (float) barWidth / 2.0F;
        } else { // 正数：下拉刷新，滑块长度随之缩短
            // Same sizes, offset 300 and extent 400: top = 0.1 * 300 + 5 = 35. With refreshOffset
            // 0, bottom = 35 + 40 = 75; with refreshOffset 100, bottom = 35 + 30 = 65. The max
            // keeps the length at least one scroll unit when the pull exceeds the extent.
            float ratio = 1.0F * (barHeight - barWidth) / scrollView.computeVerticalScrollRange();
            top = ratio * scrollView.computeVerticalScrollOffset() + barWidth / 2.0F;
            bottom = top + ratio * Math.max(1.0F, scrollView.computeVerticalScrollExtent() - refreshOffset);
        }
        paint.setColor(trackColor); // 滑道色
        // The ends are inset by half the width because the round cap extends half the stroke width
        // past each end point and the stroke width equals the view width, so the caps stay inside
        // the view.
        canvas.drawLine((float) barWidth / 2.0F, (float) barWidth / 2.0F, (float) barWidth / 2.0F, (float) barHeight - barWidth / (2.0F), paint); // 绘制滑道
        paint.setColor(thumbColor); // 滑块色
        canvas.drawLine((float) barWidth / 2.0F, top, (float) barWidth / 2.0F, bottom, paint); // 绘制滑块
    }

    @Override
    public void invalidate() { // 显示
        super.invalidate();
        // Each redraw request shows the bar again and pushes the pending fade one second later, so
        // the bar stays visible while scroll events keep arriving.
        setAlpha(1.0F); // 透明度
        handler.removeCallbacks(fadeRunnable); // 取消待执行的渐隐
        handler.postDelayed(fadeRunnable, 1000L); // 1秒后渐隐
    }

    @Override
    public void onDraw(Canvas canvas) { // 重写绘制事件
        super.onDraw(canvas);
        drawScrollBar(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) { // 大小变化
        super.onSizeChanged(w, h, oldw, oldh);
        barWidth = w; // 滚动条宽度
        // A stroke as wide as the view makes each line fill the view horizontally.
        paint.setStrokeWidth((float) w); // 设置线宽
        barHeight = h; // 滚动条高度
    }

    /**
     * Passing false restores the hard-coded defaults, not the colors read from XML in
     * initAttributes; -1 as an int is 0xffffffff, the same as the field default.
     */
    public void setGreenColor(boolean green) { // 颜色参数
        if (green) {
            trackColor = 0x8061df6e; // 滑道色
            thumbColor = 0xff61df6e; // 滑块色
        } else {
            trackColor = 0xff4e4e4e;
            thumbColor = -1;
        }
    }

    // 绑定视图
    public void setNsvView(NestedScrollView nsv) {
        // These set calls replace any scroll-change and touch listener already on nsv.
        scrollView = nsv;
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, sx, sy, oldSx, oldSy) -> {
            onNestedScrolled(v, sx, sy, oldSx, oldSy);
        });
        nsv.setOnTouchListener((v, event) -> {
            return onViewTouched(v, event);
        });
    }

    // 绑定刷新布局
    public void setView(ScrollingView scrollableView, SmartRefreshLayout smartRefreshLayout) {
        // Same header and footer handling as setSmartRefreshView, plus binding the scroll view
        // first.
        setView(scrollableView); // 绑定滚动视图
        smartRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader hhead, boolean isDragging, float percent, int offset, int headHeight, int extendHeight) { // 头部移动
                super.onHeaderMoving(hhead, isDragging, percent, offset, headHeight, extendHeight);
                // Redraws only when the offset changes, so repeated callbacks with the same offset
                // do not keep resetting the fade.
                if (BarView.this.refreshOffset != (float) offset) { // 偏移不一致时
                    BarView.this.refreshOffset = (float) offset;
                    BarView.this.setGreenColor(false);
                    BarView.this.invalidate();
                }
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) { // 底部移动
                super.onFooterMoving(footer, isDragging, percent, offset, footerHeight, extendHeight);
                if (BarView.this.refreshOffset != (float) offset) {
                    BarView.this.refreshOffset = -((float) offset);
                    BarView.this.setGreenColor(false);
                    BarView.this.invalidate();
                }

            }
        });
    }

    // 绑定视图
    public void setView(ScrollingView scrollableView) {
        scrollView = scrollableView; // 设置主视图
        // addOnScrollListener adds rather than replaces, so each call that binds the same
        // RecyclerView adds another redraw listener.
        if (scrollView instanceof RecyclerView) {
            ((RecyclerView) scrollView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    invalidate(); // 重绘
                }
            });
            ((RecyclerView) scrollView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setGreenColor(false); // 恢复默认颜色
                    invalidate(); // 重绘
                    return false;
                }
            });
        }

        // Only a touch listener is set here for NestedScrollView; its scroll redraws come from
        // setNsvView. Other ScrollingView types get no listeners.
        if (scrollView instanceof NestedScrollView) {
            ((NestedScrollView) scrollView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setGreenColor(false); // 恢复默认颜色
                    invalidate(); // 重绘
                    return false;
                }
            });
        }
    }

    // 绑定刷新布局
    public void setSmartRefreshView(SmartRefreshLayout smartRefreshLayout) {
        // Tracks refresh header and footer movement without changing the bound scroll view.
        smartRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader hhead, boolean isDragging, float percent, int offset, int headHeight, int extendHeight) { // 头部移动
                super.onHeaderMoving(hhead, isDragging, percent, offset, headHeight, extendHeight);
                if (BarView.this.refreshOffset != (float) offset) { // 偏移不一致时
                    BarView.this.refreshOffset = (float) offset;
                    BarView.this.setGreenColor(false);
                    BarView.this.invalidate();
                }
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) { // 底部移动
                super.onFooterMoving(footer, isDragging, percent, offset, footerHeight, extendHeight);
                if (BarView.this.refreshOffset != (float) offset) {
                    BarView.this.refreshOffset = -((float) offset);
                    BarView.this.setGreenColor(false);
                    BarView.this.invalidate();
                }

            }
        });
    }
}
