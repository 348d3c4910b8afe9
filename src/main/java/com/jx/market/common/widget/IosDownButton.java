package com.jx.market.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.jx.market.R;

/**
 * The download button of an app row or detail. Its state tells the caller what a tap means:
 * 0 get or buy, 1 downloading (waiting, preparing or running), 2 paused, 3 done (install or
 * open). While a download is under way the part done fills the button behind the label.
 */
public class IosDownButton extends AppCompatTextView {
    public static final int STATE_START = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_START;
    private int progress;
    private boolean blue;

    public IosDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        trackPaint.setColor(0xFF455A64);
        fillPaint.setColor(0xFF2E7D32);
        // The label reads "get" until the caller sets another.
        setStart();
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        // Changes only the drawing; the label stays until a text setter or setProgress changes it.
        state = value;
        invalidate();
    }

    /** Percent done, 0 to 100; the label shows it while downloading. */
    public void setProgress(int value) {
        // Clamped: 150 draws as 100, and -5 as 0. The label shows the percent only in
        // STATE_DOWNLOADING, so set that state first.
        progress = Math.max(0, Math.min(100, value));
        if (state == STATE_DOWNLOADING) {
            setText(progress + "%");
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setButtonText(String text) {
        setText(text);
    }

    /** The label of an app not yet got: "get" when free, else its price. */
    public void setCheckPrice(String price) {
        // null and "0" count as free. "0.00" doesn't, and is shown as a price.
        if (price == null || "0".equals(price)) {
            setText(R.string.down_button_get);
        } else {
            setText(getResources().getString(R.string.down_button_price, price));
        }
    }

    public void setStart() {
        // Resets the progress and the label but not the state.
        progress = 0;
        setText(R.string.down_button_get);
        invalidate();
    }

    public void setWaiting() {
        setText(R.string.down_button_waiting);
    }

    public void setPrepare() {
        setText(R.string.down_button_prepare);
    }

    public void setResume() {
        setText(R.string.down_button_resume);
    }

    public void setButtonColorBlue() {
        blue = true;
        // Every later fill uses this colour: the start and done background and the progress bar.
        fillPaint.setColor(0xFF1565C0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        // Start and done draw the full fill. Downloading and paused draw the track, with the fill
        // over the done part, e.g. width 200 at 40% gives a fill 80 px wide.
        canvas.drawRoundRect(rect, radius, radius, state == STATE_START || state == STATE_DONE ? fillPaint : trackPaint);
        if (state == STATE_DOWNLOADING || state == STATE_PAUSED) {
            rect.set(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
        // super draws the label last, so it stays above both bars.
        super.onDraw(canvas);
    }
}
