/*
 * Counts finger-down events in a three-second window held in the static EasterEggState and shows a
 * long toast at the tenth; view must be set first, since the toast takes its context.
 */
package com.jx.app;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.internal.easteregg.EasterEggState;

/**
 * Shows a toast after ten touches within three seconds.
 */
public class EasterEggTouchListener implements  View.OnTouchListener {
    public View view;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long touchTime = System.currentTimeMillis();
            // A startTime of 0 marks that no window is open, so this press opens one and the count
            // starts from zero before being raised to one.
            if (EasterEggState.startTime == 0) {
                EasterEggState.startTime = touchTime;
                EasterEggState.touchCount = 0;
            }
            if (touchTime - EasterEggState.startTime < 3000) {
                ++EasterEggState.touchCount;
                if (EasterEggState.touchCount >= 10) {
                    EasterEggState.startTime = 0;
                    String info = String.format("I'm %s %s little baby!!!", "HangZhou", "LinMo");
                    Toast.makeText(view.getContext(), info, Toast.LENGTH_LONG).show();
                }
            } else {
                // A press after three seconds only closes the window and is not counted, so the
                // next press opens a new window.
                EasterEggState.startTime = 0;
            }
        }
        return false;
    }
}
