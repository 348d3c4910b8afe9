package com.jx.market.common.widget.weareRecy;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可穿戴设备的LayoutManager
 */
public class WearableLinearLayoutManager extends LinearLayoutManager {

    public static abstract class ChildScrollListener {
        public abstract void onChildLaidOut(View child, RecyclerView parent);
    }

    public ChildScrollListener listener;

    protected WearableLinearLayoutManager() {
        super(null);
    }

    /**
     * Children must sit in a WearableRecyclerView, or the cast throws.
     */
    public final void notifyChildren() {
        if (listener == null) {
            return;
        }
        int count = K();
        for (int i = 0; i < count; i++) {
            View v = J(i);
            listener.onChildLaidOut(v, (WearableRecyclerView) v.getParent());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Skip notifying when layout produced no children.
        if (K() == 0) {
            return;
        }
        notifyChildren();
    }

    @Override
    public int y1(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = super.y1(dx, recycler, state);
        // Notify after the superclass call so the listener sees the scrolled positions.
        notifyChildren();
        return result;
    }
}
