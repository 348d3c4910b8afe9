package com.jx.market.common.widget;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomSnapHelper extends LinearSnapHelper {

    public OrientationHelper orientationHelper;

    /**
     * Built once from the first layout manager passed in and reused after that, even if a
     * different manager comes later.
     */
    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[1] is never set, so it stays 0. When canScrollHorizontally() is false, both stay 0 and no snap scroll
        // happens.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findStartView(layoutManager, getOrientationHelper(layoutManager));
    }

    /**
     * 获取View距离起始边的距离
     */
    public final int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * 寻找当前显示的子View中，最接近起始位置的View
     */
    public final View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChildPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastChildPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            // -1 means there is no child to snap to.
            if (firstChildPosition == -1) {
                return null;
            }
            // When the last position equals getItemCount() - 1, that child is returned, so the end of the
            // list snaps to it.
            if (lastChildPosition == layoutManager.getItemCount() - 1) {
                return layoutManager.findViewByPosition(lastChildPosition);
            }

            View child = layoutManager.findViewByPosition(firstChildPosition);
            // Keeps the first child only when its decorated end is positive and at least half of its decorated measurement.
            // Otherwise it uses the next position.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                return layoutManager.findViewByPosition(firstChildPosition + 1);
            }
        }
        // Layout managers other than LinearLayoutManager use the parent's choice.
        return super.findSnapView(layoutManager);
    }
}
