/*
 * Stand-in for the blur layer of net.center.blurview (see ShapeBlurView): its darkness follows
 * the blur radius dialogs animate (0 to 40); a disabled layer draws nothing.
 */
package net.center.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ShapeBlurViewNew extends View {
    private static final float MAX_RADIUS = 40f;
    private float blurRadius;
    private boolean disabled;
    private View decorView;

    public ShapeBlurViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BlurBuilder build(Context context) {
        return new BlurBuilder();
    }

    public static class BlurBuilder {
        float blurRadius;

        public BlurBuilder setBlurRadius(float radius) {
            blurRadius = radius;
            return this;
        }
    }

    public void refreshView(BlurBuilder builder) {
        blurRadius = builder.blurRadius;
        invalidate();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setDisable(boolean value) {
        disabled = value;
        invalidate();
    }

    /** The view whose picture the layer would blur. */
    public void setDecorView(View view) {
        decorView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!disabled) {
            int alpha = (int) (0x99 * Math.min(blurRadius, MAX_RADIUS) / MAX_RADIUS);
            canvas.drawARGB(alpha, 0, 0, 0);
        }
    }
}
