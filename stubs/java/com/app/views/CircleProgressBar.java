/*
 * Stand-in for CircleProgressBar (com.app.views), which no registry serves: a download ring with
 * a state (0 idle, 1 waiting, 2 paused, 3 downloading, 4 done) and an icon for the done state.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    /** Whether the detail screens may show the update ring at all. */
    public static boolean enabled = true;
    /** Whether the app shown has an update in the market. */
    public static boolean updateAvailable;

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int statue;
    private int progress;
    private Bitmap finishBitmap;
    private Bitmap updateBitmap;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(6);
        track.setColor(0xFF455A64);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(6);
        arc.setColor(0xFF2E7D32);
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int value) {
        statue = value;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setFinishBitmap(int drawableId) {
        finishBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        invalidate();
    }

    public void setUpdateBitmap(int drawableId) {
        updateBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(4, 4, getWidth() - 4, getHeight() - 4);
        Bitmap icon = statue == 4 ? finishBitmap : (updateAvailable ? updateBitmap : null);
        if (icon != null) {
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2f, (getHeight() - icon.getHeight()) / 2f, null);
            return;
        }
        canvas.drawOval(oval, track);
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, arc);
    }
}
