package com.jx.market.common.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the touched view shrinks a little while pressed. It never consumes the touch,
 * so the view's click listener still runs.
 */
public class ScaleTouechListener implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.9f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masked action, so a second finger's ACTION_POINTER_DOWN and ACTION_POINTER_UP fall to
        // default and leave the scale alone.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(PRESSED_SCALE);
                v.setScaleY(PRESSED_SCALE);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL too, so a press that turns into a scroll or leaves the view still returns to
            // full size.
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
