/*
 * Lays children out as a LinearLayoutManager and, after each layout pass that leaves children
 * attached and after each vertical scroll, hands every attached child and its RecyclerView to an
 * optional ChildScrollListener.
 */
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

    /**
     * Protected, so only subclasses or this package can create it; the superclass receives a null
     * Context.
     */
    protected WearableLinearLayoutManager() {
        super(null);
    }

    /**
     * Each child is reported with the RecyclerView that holds it.
     */
    public final void notifyChildren() {
        // Without a listener, layout and scrolling behave exactly as in LinearLayoutManager.
        if (listener == null) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            listener.onChildLaidOut(v, (RecyclerView) v.getParent());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (getChildCount() == 0) {
            return;
        }
        notifyChildren();
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = super.scrollVerticallyBy(dx, recycler, state);
        // Runs even when the scroll consumed nothing, so the listener also sees children at the
        // ends of the list.
        notifyChildren();
        return result;
    }
}
