/*
 * Stand-in for ShapeBlurView (net.center.blurview), which no registry serves: a frosted layer
 * behind panels, drawn here as a translucent dark overlay (no RenderScript blur).
 */
package net.center.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ShapeBlurView extends View {
    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
    }
}
