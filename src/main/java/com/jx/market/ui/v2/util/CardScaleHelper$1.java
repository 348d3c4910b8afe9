/*
 * Scroll listener that keeps a CardScaleHelper's horizontal offset and current position in step
 * with scrolling, and turns snapping off when the list comes to rest at either end.
 */
package com.jx.market.ui.v2.util;

import androidx.recyclerview.widget.RecyclerView;

public class CardScaleHelper$1 extends RecyclerView.OnScrollListener {
    public RecyclerView recyclerView;
    public CardScaleHelper scaleHelper;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

            // 停在首项或末项时不再吸附
            CardScaleHelper.getSnapHelper(scaleHelper).disabled =
                    CardScaleHelper.getCurrentOffset(scaleHelper) == 0 ||
                            CardScaleHelper.getCurrentOffset(scaleHelper) ==
                                    CardScaleHelper.getItemOffset(scaleHelper, this.recyclerView.getAdapter().getItemCount() - 1);
        } else {
            // Any state other than idle re-enables snapping, so the next scroll can settle on a
            // card again.
            CardScaleHelper.getSnapHelper(scaleHelper).disabled = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dx == 0) {
            return;
        }
        // The offset is updated before the position is recomputed from it, and listeners are
        // notified last; a dx of 0 means no horizontal movement, so that case returns early.
        CardScaleHelper.addCurrentOffset(scaleHelper, dx);
        CardScaleHelper.updateCurrentPosition(scaleHelper);
        CardScaleHelper.notifyScrollChanged(scaleHelper);
    }
}
