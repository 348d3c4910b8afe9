/*
 * An ImageView that reports taps to a listener by the view's id, and after a long press keeps
 * repeating that report every 200 ms while the finger stays down inside the view. Every touch
 * event goes to a gesture detector that calls back into this class. A single tap gives one
 * callback, and a long press starts the repeating runnable on the handler. Lifting the finger, a
 * cancel, or moving outside the bounds removes that runnable. setEnable swaps between two image
 * resources.
 */
package com.jx.market.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

public class ClickMoreImageView extends ImageView implements GestureDetector.OnGestureListener {
    public OnImageClickListener clickListener;
    public GestureDetectorCompat gestureDetector;
    public int enabledResId;
    public int disabledResId;
    public Handler delayHandler = new Handler();
    /**
     * Reposts itself every 200 ms, so it keeps firing until onTouchEvent removes it. Its first
     * report comes as soon as the long press is detected.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {

            if (clickListener !=null )
            {
                clickListener.onImageClick(getId());
            }
            delayHandler.postDelayed(longPressRunnable,200);
        }
    };


    public ClickMoreImageView(Context context) {
        super(context);
        initGestureDetector(null);
    }

    public ClickMoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(attrs);
    }

    public ClickMoreImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector(attrs);
    }

    public final void initGestureDetector(AttributeSet attrs) {
        gestureDetector = new GestureDetectorCompat(getContext(), this);
    }


    public void setEnable(boolean bln) {
        // Zero is never a valid resource id, so both images must be set first. Otherwise the call
        // does nothing, and it never changes the view's enabled state.
        if (enabledResId != 0 && disabledResId != 0) {
            setImageResource(bln ? enabledResId : disabledResId);
        }
    }

    public void setClick(OnImageClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // onTouchEvent ignores what the detector returns, so these false results do not stop
        // gestures from being detected.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (clickListener != null) {
            clickListener.onImageClick(getId());
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        delayHandler.post(longPressRunnable);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    public interface OnImageClickListener {
        void onImageClick(int viewId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The bounds are strict, so an edge counts as outside: with width 100, x = 0 or x = 100
        // stops the repeat.
        boolean isIn = event.getX() > 0 && event.getY() > 0 && event.getX() < getWidth() && event.getY() < getHeight() ? true : false;
        //手指抬起或移出View时停止连续点击
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || !isIn){
            delayHandler.removeCallbacks(longPressRunnable);
        }

        // Consuming every event keeps UP and CANCEL arriving here, which is what stops the
        // repeating runnable.
        return true;
    }
}
