/*
 * Stand-in for the shape views of com.hjq.shape, which no registry serves: the background of a
 * shape view, a rounded rectangle whose fill can be changed and put back on the view.
 */
package com.hjq.shape.builder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeDrawableBuilder {
    private final View view;
    private final GradientDrawable drawable = new GradientDrawable();

    /** A dark grey rounded rectangle, put on the view unless its layout gives it a background. */
    public ShapeDrawableBuilder(View view) {
        this.view = view;
        drawable.setColor(0xFF424242);
        drawable.setCornerRadius(12f * view.getResources().getDisplayMetrics().density);
        if (view.getBackground() == null) {
            intoBackground();
        }
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        drawable.setColor(color);
        return this;
    }

    public void intoBackground() {
        view.setBackground(drawable);
    }
}
