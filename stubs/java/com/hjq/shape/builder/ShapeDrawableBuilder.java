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

    public ShapeDrawableBuilder(View view, int solidColor, float radius) {
        this.view = view;
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        drawable.setColor(color);
        return this;
    }

    public void intoBackground() {
        view.setBackground(drawable);
    }
}
