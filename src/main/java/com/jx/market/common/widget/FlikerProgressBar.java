/*
 * Draws a rounded download progress bar whose filled part carries a moving light image, with
 * status text centred on top. The constructor only reads style attributes. The first onMeasure
 * builds the paints, rectangle and an off-screen fill bitmap at the measured size, then starts a
 * worker thread that moves shimmerOffset and requests redraws. Each onDraw paints the outline, the
 * fill, the text in the bar colour, and then the same text in white clipped to the filled width.
 * setProgress, setStop and complete move between downloading, paused and finished, which changes
 * colour, text and whether the worker runs.
 */
package com.jx.market.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.jx.market.R;
import com.jx.market.common.MyApplication;

public class FlikerProgressBar extends View implements Runnable{
	/**
	 * Height in dp used under an AT_MOST limit; at density 3 it becomes 105 px.
	 */
	public int DEFAULT_HEIGHT = 35 ;
	public float maxProgress = 100 ;
	/**
	 * Shown as a float in the text, so 45 appears as 45.0%.
	 */
	public float progress;

	public String progressText;
	public int textSize;
	public int cornerRadius;
	public int strokeWidth;
	
	/**
	 * While true, no light is drawn, the worker loop ends and setProgress is ignored.
	 */
	public boolean stopped;

	public int normalColor;
	public int progressColor;
	/**
	 * Colour of the outline, fill and first text pass: normalColor while running, progressColor
	 * once stopped.
	 */
	public int currentColor;

	public Paint strokePaint;
	public Paint fillPaint;

	public RectF roundRect;

	public Bitmap lightBitmap;
	/**
	 * Off-screen bitmap the fill is painted into. It stays null until the first onMeasure, which
	 * uses that to run initPaints only once.
	 */
	public Bitmap shaderBitmap;
	public Canvas shaderCanvas;

	public BitmapShader shader;

	/**
	 * Left x of the light image inside shaderBitmap; the worker thread advances it and
	 * drawProgress reads it.
	 */
	public float shimmerOffset;

	public Paint textPaint;
	public Rect textBounds;

	/**
	 * SRC_ATOP draws the light only where shaderBitmap already has colour, so the shimmer stays
	 * inside the fill.
	 */
	public PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

	public Thread animThread;

	public FlikerProgressBar(Context context) {
		this(context, null);
	}

	public FlikerProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		drawProgress(canvas);
		drawText(canvas);
		drawProgressText(canvas);
	}

	/**
	 * Finished is checked first; complete() also stops the bar, so stopped without complete means
	 * paused.
	 */
	private String getProgressText() {
		String progressText = "";
		if(!complete){
			if (!stopped) {
				progressText = MyApplication.getInstance().getAppContext().getResources().getString(R.string.text_downloading) + progress + "%";
			}
			else{
				progressText = MyApplication.getInstance().getAppContext().getResources().getString(R.string.text_resume_download);
			}
		}
		else{
			progressText = MyApplication.getInstance().getAppContext().getResources().getString(R.string.text_spinner_install);
		}
		return progressText;
	}

	/**
	 * Set only by complete(); nothing here clears it again.
	 */
	public boolean complete;

	public void complete(){
		complete = true;
		setStop(true);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec); // 宽度
		int mode = MeasureSpec.getMode(heightMeasureSpec); // 高度的测量模式
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Width is always the spec size. AT_MOST uses DEFAULT_HEIGHT converted to px, while
		// EXACTLY and UNSPECIFIED keep the spec height.
		switch (mode) {
			case MeasureSpec.AT_MOST: // 最大取值模式下使用默认高度
				height = dp2px(DEFAULT_HEIGHT);
				break;
			case MeasureSpec.UNSPECIFIED:
			case MeasureSpec.EXACTLY: // 保持测量得到的高度
				break;
			default:
				height = 0;
				break;
		}
		// MUST CALL THIS 保存测量宽度和测量高度
		setMeasuredDimension(width, height);
		// Everything sized from the measurement is built here once; later size changes keep the
		// first sizes. onDraw needs this to have run.
		if (shaderBitmap == null) {
			initPaints();
		}
	}

	/**
	 * Truncates: 5 dp at density 2.625 gives 13 px.
	 */
	public final int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	public final void drawBackground(Canvas canvas) {
		strokePaint.setColor(currentColor);
		canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, strokePaint);
	}

	@SuppressLint("WrongConstant")
	public final void drawProgressText(Canvas canvas) {
		textPaint.setColor(Color.WHITE);

		// Reads textBounds and progressText set by drawText, so drawText must run first, as onDraw
		// does.
		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
		// Integer division happens before widening to float: width 301 and text 100 give 100, not
		// 100.5.
		float startX = (getMeasuredWidth() - textWidth) / 2;
		float startY = (getMeasuredHeight() + textHeight) / 2;

		float progressWidth = progress / maxProgress * getMeasuredWidth();
		// White text appears only once the fill passes the text start, and the clip stops at the
		// fill edge. Example: fill at 150 and text from 100 with width 100 clip to 100..150. The
		// rest keeps the bar-coloured text underneath.
		if (progressWidth > startX) {
			canvas.save();
			canvas.clipRect(startX, 0, Math.min(progressWidth, startX + textWidth * 1.1f), getMeasuredHeight());
			canvas.drawText(progressText, startX, startY, textPaint);
			canvas.restore();
		}
	}

	@SuppressLint("WrongConstant")
	public final void drawProgress(Canvas canvas) {
		fillPaint.setColor(currentColor);
		// Example: progress 40 of 100 on a 300 px bar fills 0..120.
		float progressWidth = progress / maxProgress * getMeasuredWidth();
		shaderCanvas.save();
		shaderCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
		// Repainting the filled area also wipes the previous frame's light there.
		shaderCanvas.drawColor(currentColor);
		shaderCanvas.restore();

		if (!stopped) {
			fillPaint.setXfermode(xfermode);
			shaderCanvas.drawBitmap(lightBitmap, shimmerOffset, 0, fillPaint);
			fillPaint.setXfermode(null);
		}

		// A new shader is made every frame, and drawing through roundRect gives the fill its
		// rounded corners.
		shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);
		canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, fillPaint);
	}

	public final void drawText(Canvas canvas) {
		textPaint.setColor(currentColor);
		progressText = getProgressText();
		textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);

		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
		float startX = (getMeasuredWidth() - textWidth) / 2;
		float startY = (getMeasuredHeight() + textHeight) / 2;

		canvas.drawText(progressText, startX, startY, textPaint);
	}

	public final void initPaints() {
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textBounds = new Rect();

		// Inset by strokeWidth on every side of the measured size.
		roundRect = new RectF(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);

		currentColor = stopped ? progressColor : normalColor;

		lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light);

		// The light starts one light width to the left, so it slides in from outside the bar.
		shimmerOffset = -lightBitmap.getWidth();

		initShader();
	}

	public float getProgress() {
		return progress;
	}

	public final void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
		try {
			// Dimensions are read in px and cut to int. Without attributes, text is 12 px, corners
			// 0 and stroke 1 px.
			textSize = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_lpb_text_size, 12);
			normalColor = typedArray.getColor(R.styleable.FlikerProgressBar_lpb_normal_color, Color.parseColor("#40c4ff"));
			progressColor = typedArray.getColor(R.styleable.FlikerProgressBar_lpb_progress_color, Color.parseColor("#ff9800"));
			cornerRadius = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_lpb_corner_radius, 0);
			strokeWidth = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_lpb_stroke_width, 1);
		} finally {
			typedArray.recycle();
		}
	}

	public final void initShader() {
		// Sized to the measurement minus one strokeWidth; the shader draws it from the canvas
		// origin.
		shaderBitmap = Bitmap.createBitmap(getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth, Bitmap.Config.ARGB_8888);
		shaderCanvas = new Canvas(shaderBitmap);
		// The worker starts as soon as the paints exist; if the bar is already stopped, its loop
		// exits at once.
		animThread = new Thread(this);
		animThread.start();
	}

	@Override
	public void run() {
		int lightWidth = lightBitmap.getWidth();
		try {
			// Each 20 ms step moves the light 5 dp right and sends it back to -lightWidth once its
			// left edge reaches the fill end. At density 2 that is 10 px per step, about 500 px a
			// second.
			while (!stopped && !Thread.currentThread().isInterrupted()){
				shimmerOffset += dp2px(5);
				float progressWidth = progress / maxProgress * getMeasuredWidth();
				if (shimmerOffset >= progressWidth)
				{
					shimmerOffset = -lightWidth;
				}
				postInvalidate();
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			// Reached when interrupted during sleep, which ends the thread.
			e.printStackTrace();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// animThread is null until the first measure, so only later attaches restart it; the old
		// thread is interrupted and replaced.
		if (animThread != null && !stopped) {
			animThread.interrupt();
			animThread = new Thread(this);
			animThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The worker ends at its next sleep or loop check. stopped is unchanged, so a later attach
		// can restart it.
		if (animThread != null) {
			animThread.interrupt();
		}
	}

	public void setProgress(float progress) {
		if (!stopped) {
			// Values at or above maxProgress clamp to it and finish the bar: 120 becomes 100 and
			// complete() runs. Lower values are stored as given, even if smaller than before.
			if (progress < maxProgress) {
				this.progress = progress;
			}
			else {
				this.progress = maxProgress;
				complete();
			}
			invalidate();
		}
	}

	/**
	 * Needs animThread, which exists only after the first measure. true switches to progressColor
	 * and interrupts the worker; false switches to normalColor and starts a new thread.
	 */
	public void setStop(boolean stopped) {
		this.stopped = stopped;
		if (this.stopped) {
			this.currentColor = progressColor;
			animThread.interrupt();
		} else {
			this.currentColor = normalColor;
			animThread = new Thread(this);
			animThread.start();
		}
		invalidate();
	}
}
