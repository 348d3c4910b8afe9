package com.jx.market.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The button of a download-list row: 0 idle, 1 running, 2 paused, 3 done. The part done fills it
 * from the left behind its label; while pressed it takes a second colour.
 */
public class DownloadProgressButton extends AppCompatTextView {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private float progress;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        fill.setColor(0xFF2E7D32);
        background.setColor(0xFF455A64);
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        // Only stored; drawing does not depend on it.
        state = value;
        invalidate();
    }

    /** Shows the label and fills progress percent of the button; a finished label keeps it full. */
    public void setProgressText(String text, float value, boolean finished) {
        // Progress is a percentage. Unfinished values are clamped to 0–100, so 120 becomes 100;
        // finished values are only kept from going below 0.
        progress = finished ? Math.max(value, 0f) : Math.max(0f, Math.min(100f, value));
        setText(text);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The pressed colour while true. */
    public void setBackgroundSecondColor(boolean pressed) {
        background.setColor(pressed ? 0xFF263238 : 0xFF455A64);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background, then the filled part, then the label from super, so the text stays on top.
        canvas.drawRect(0, 0, getWidth(), getHeight(), background);
        // Fill width scales with the percentage: at 40 on a 200 px button it ends at 80 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fill);
        super.onDraw(canvas);
    }
}
