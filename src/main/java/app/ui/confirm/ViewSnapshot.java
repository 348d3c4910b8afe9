package app.ui.confirm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A picture of what a view shows now, used as the blurred backdrop of the confirm screen.
 */
public final class ViewSnapshot {
    private ViewSnapshot() {
    }

    /** A mutable bitmap of the view, or null when it has no size yet. */
    public static Bitmap capture(View view) {
        // Width and height are 0 before the first layout, and createBitmap throws on 0.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws this view only, not windows above it. The caller owns the bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
