/*
 * Detects taps and long presses on rows without taking the touch from them. Each touch that passes
 * through onInterceptTouchEvent over a row is fed to a GestureDetector. When the detector reports
 * the up event of a single tap, the row under it gets onItemClick. A long press is reported from
 * inside the detector's own callback. Touches over empty space never reach the detector.
 */
package com.jx.market.common.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks with the row's position.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Adds nothing, so either interface can be passed to the constructor.
     */
    public interface ItemClickCallback extends OnItemClickListener {
    }

    private final GestureDetector detector;
    private final OnItemClickListener listener;

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener itemListener) {
        listener = itemListener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the up event of a tap, which is the one
                // onInterceptTouchEvent turns into a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) when the row has no
                    // adapter position, for example while it is being removed.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && detector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Never intercepts, so RecyclerView does not send later events to onTouchEvent below, and
        // the rows keep receiving their touches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
