/*
 * Replaces the smooth scroll with a slower LinearSmoothScroller. The scroller is built from the
 * context field, which the constructor does not set.
 */
package com.jx.market.ui.v2.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MyCustomLayoutManager extends LinearLayoutManager {
    public Context context;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is 50 ms per inch of screen, twice the LinearSmoothScroller default of 25;
                // e.g. at 480 dpi it is about 0.104 ms per pixel, so 1,000 px take about 104 ms.
                return 50f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    protected MyCustomLayoutManager() {
        super(null);
    }
}
