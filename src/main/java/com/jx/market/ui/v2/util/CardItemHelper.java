package com.jx.market.ui.v2.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a horizontal strip (the screenshots) to most of the strip's width, with room
 * before the first and after the last card so that each of them can sit in the middle.
 */
public class CardItemHelper {
    private static final float CARD_SHARE = 0.8f;

    /** When a card view is made: its width follows the strip's. */
    public void prepareItem(ViewGroup parent, View item) {
        ViewGroup.LayoutParams params = item.getLayoutParams();
        // A strip not yet laid out reports width 0, and the card keeps its own width then.
        if (params != null && parent.getWidth() > 0) {
            params.width = (int) (parent.getWidth() * CARD_SHARE);
            item.setLayoutParams(params);
        }
    }

    /** When a card is bound: the first and last get the margin that centres them. */
    public void bindItem(View item, int position, int count) {
        if (!(item.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        // Before the card is attached, its parent is null, so it gets no margins.
        View parent = (View) item.getParent();
        int width = parent != null ? parent.getWidth() : 0;
        // E.g. width 1000: cards are 800, and the side margin is 1000 × 0.2 / 2 = 100, so 100 +
        // 800 + 100 centres the first card.
        int side = width > 0 ? (int) (width * (1 - CARD_SHARE) / 2) : 0;
        // Middle cards get 0, so a recycled first or last card loses its margin. A single card
        // (count 1) gets both.
        params.leftMargin = position == 0 ? side : 0;
        params.rightMargin = position == count - 1 ? side : 0;
        item.setLayoutParams(params);
    }
}
