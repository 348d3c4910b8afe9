/*
 * Stand-in for the watch's rotary-knob encoder (a device part). On the watch it turns knob key
 * events into scrolling of the registered view and tells a listener; here it does the same for
 * the two knob keys, which the host (Robolectric) only sends when a test does.
 */
package com.jx.knobencoder;

import android.view.KeyEvent;
import android.view.View;

public class KnobEventEncoder {
    /** The knob's keys: turned one step forward or back. */
    public static final int KEY_FORWARD = KeyEvent.KEYCODE_DPAD_DOWN;
    public static final int KEY_BACKWARD = KeyEvent.KEYCODE_DPAD_UP;
    private static final int STEP = 60;

    /** What a screen hears of the knob; it overrides the events it wants. */
    public interface KnobEventListener {
        default void dispatchEvent(int direction, long eventTime, float[] values) {
        }

        default void onScrollEvent(int delta) {
        }

        default void overScrollEvent(int direction, float velocity) {
        }
    }

    private View scrollView;
    private KnobEventListener listener;
    private boolean resumed;

    public void setScrollView(View view) {
        scrollView = view;
    }

    public void setEventListener(KnobEventListener value) {
        listener = value;
    }

    public void onCreate() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        scrollView = null;
        listener = null;
    }

    /** Scrolls the registered view one step per knob key; true when it was a knob key. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!resumed || event.getAction() != KeyEvent.ACTION_DOWN) return false;
        int direction;
        if (event.getKeyCode() == KEY_FORWARD) direction = 1;
        else if (event.getKeyCode() == KEY_BACKWARD) direction = -1;
        else return false;
        boolean canScroll = scrollView != null && scrollView.canScrollVertically(direction);
        if (canScroll) scrollView.scrollBy(0, direction * STEP);
        if (listener != null) {
            listener.dispatchEvent(direction, event.getEventTime(), new float[0]);
            if (canScroll) listener.onScrollEvent(direction * STEP);
            else listener.overScrollEvent(direction, 0f);
        }
        return true;
    }
}
