/*
 * A LinearSnapHelper that can be switched off. While disabled is true it reports a zero snap
 * distance, so the list stays where scrolling stopped instead of settling onto an item.
 */
package com.jx.market.ui.v2.util;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {

    public boolean disabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {

        if (disabled) return new int[]{0, 0};
        else return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

}
