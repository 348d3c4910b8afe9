package com.jx.market.common.widget;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public abstract class ClickURLSpan extends CharacterStyle implements UpdateAppearance {
    /**
     * Counts constructions across all subclasses. Nothing shown here ever decreases it.
     */
    public static int instanceCount = 0;

    public ClickURLSpan() {
        instanceCount++;
    }
    /**
     * This is invoked before the TextView draws a text that contains this span.
     * You will change characteristics of the Paint
     * parameters, like setColor().
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        // Text takes the paint's link color but is drawn without an underline.
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }
}
