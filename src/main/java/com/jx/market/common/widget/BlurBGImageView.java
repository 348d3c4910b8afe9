/*
 * Shows a blurred copy of whatever part of a source view lies behind this ImageView, with its
 * lower part faded out. refreshBlur turns on the source view's drawing cache, and captureView
 * crops the rectangle under this view by comparing screen positions. setBlurredImage then scales
 * that crop by downSample, blurs it through renderBlur, and sets the result of applyGradient as
 * this view's own image. A refresh runs on the first pre-draw when the view is built from XML, on
 * setView, on footer movement of a SmartRefreshLayout given to setSmartView, and on callbacks of
 * the nested scroll listeners.
 */
package com.jx.market.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

@SuppressLint("AppCompatCustomView")
public class BlurBGImageView extends ImageView {

    /**
     * View whose drawing cache is sampled; while it is null, refreshBlur returns at once and
     * blurred stays false.
     */
    public View sourceView;

    /**
     * Blurred bitmap before the gradient is applied. setBlurredImage recycles it before building
     * the next one; the image on screen is the separate bitmap returned by applyGradient.
     */
    public Bitmap blurBitmap;

    /**
     * Set true by every refreshBlur that has a sourceView, even when the capture failed, which
     * stops the pre-draw listener from refreshing again.
     */
    public boolean blurred;

    /**
     * Divides the captured width and height before blurring. A value of 0 throws
     * ArithmeticException, and a value larger than either side gives a zero size that
     * createScaledBitmap rejects.
     */
    public int downSample = 1;
    /**
     * Passed to ScriptIntrinsicBlur.setRadius, which accepts only values above 0 and up to 25.
     */
    public int blurRadius = 15 ;

    /**
     * Share of the bitmap height, counted from the bottom, that applyGradient fades.
     */
    public float fadeRatio = 0.5f;

    public BlurBGImageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one layout inflation calls, installs the auto-refresh; views
     * built with the other two must use setView or a listener.
     */
    public BlurBGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every frame; once blurred is true it lets drawing continue without
                // work.
                if (isBlurred(BlurBGImageView.this)) {
                    return true;
                }
                refreshBlur();
                return true;
            }
        });
    }

    public BlurBGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static boolean isBlurred(BlurBGImageView view) {
        return view.blurred;
    }

    /**
     * Blurs blurTemplate with a fresh RenderScript context into a new ARGB_8888 bitmap of the same
     * size. blurTemplate is recycled here, so callers must not touch it afterwards.
     */
    public final Bitmap renderBlur(Context context, Bitmap blurTemplate, float radius) {
        RenderScript renderScript = RenderScript.create(context);

        final Bitmap outBitmap = Bitmap.createBitmap(blurTemplate.getWidth(), blurTemplate.getHeight(),Bitmap.Config.ARGB_8888);
        final Allocation input = Allocation.createFromBitmap(renderScript, blurTemplate);
        final Allocation output = Allocation.createFromBitmap(renderScript, outBitmap);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));

        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(input);

        // The blur writes into the output allocation; copyTo must move the pixels into outBitmap
        // before output is destroyed.
        scriptIntrinsicBlur.forEach(output);

        output.copyTo(outBitmap);

        input.destroy();
        scriptIntrinsicBlur.destroy();
        output.destroy();
        blurTemplate.recycle();
        renderScript.destroy();
        return outBitmap;
    }

    /**
     * The radius argument is used, not the blurRadius field. backgroundView gets the faded bitmap;
     * refreshBlur passes this view itself and recycles rawBitmap afterwards.
     */
    public final void setBlurredImage(Bitmap rawBitmap, ImageView backgroundView, float radius) {
        if(blurBitmap!=null)blurBitmap.recycle();
        blurBitmap = Bitmap.createScaledBitmap(rawBitmap, rawBitmap.getWidth() / downSample,
                rawBitmap.getHeight() / downSample, false);

        blurBitmap = renderBlur(this.getContext(), blurBitmap, radius);

        backgroundView.setImageBitmap(applyGradient(blurBitmap));
    }

    /**
     * Crops view's drawing cache at this view's screen position minus view's, at this view's size.
     * Example: this view at (0, 300) sized 1080x200 over a source at (0, 100) crops (0, 200, 1080,
     * 200). Returns null with no cache; a crop reaching past the cache makes createBitmap throw
     * IllegalArgumentException.
     */
    public final Bitmap captureView(View view) {
        Bitmap blurBitmap = view.getDrawingCache();
        if(null != blurBitmap) {
            int width = getWidth();
            int height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            return Bitmap.createBitmap(blurBitmap, location[0] - viewLocation[0],
                    location[1] - viewLocation[1], width, height);
        } else {
            return null;
        }
    }

    /**
     * 底部按行逐渐降低透明度，形成淡出效果
     */
    public final Bitmap applyGradient(Bitmap blurredBitmap) {
        // Pixels are read row by row into one array, so a row starts wherever the index is a
        // multiple of the width. Rows above j keep their pixels. From row j down, alpha drops by
        // alphaDecreaseSpeed percent per row. Example: height 200 and fadeRatio 0.5 give h 100,
        // step 1 and j at row 100. Row 100 then gets 99 percent (252), and row 199 reaches 0, so
        // it is fully transparent.
        int[] pixels = new int[blurredBitmap.getWidth() * blurredBitmap.getHeight()];
        blurredBitmap.getPixels(pixels, 0 , blurredBitmap.getWidth(), 0, 0 ,
                blurredBitmap.getWidth(), blurredBitmap.getHeight());

        float h = blurredBitmap.getHeight() * fadeRatio;
        float alphaDecreaseSpeed = 100f / h;

        // j is a multiple of the width, so the first loop step already lowers alpha and the
        // starting 255 is never written.
        int j = blurredBitmap.getWidth() * (blurredBitmap.getHeight() - (int) h);

        float alpha  = 100;
        float alphaValue = 255f;
        for(int i = j ;i < pixels.length; i++) {
            if(i % blurredBitmap.getWidth() == 0) {
                alpha = alpha - alphaDecreaseSpeed;
                alphaValue = alpha * 255f / 100f;
            }
            // Replaces only the alpha byte. The cast binds before the shift, so the truncated
            // alpha lands in bits 24 to 31.
            pixels[i] = (int) alphaValue << 24 | (pixels[i] & 0x00ffffff);
        }
        return Bitmap.createBitmap(pixels, blurredBitmap.getWidth(),
                blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * The drawing cache is enabled for this one capture and disabled again afterwards. A failed
     * capture is printed and leaves the current image unchanged.
     */
    public void refreshBlur() {
        if(sourceView == null) return;
        sourceView.setDrawingCacheEnabled(true);
        sourceView.buildDrawingCache();
        Bitmap rawBitmap = null;
        try {
            rawBitmap = captureView(sourceView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(rawBitmap != null) {
            setBlurredImage(rawBitmap, BlurBGImageView.this, blurRadius);
            rawBitmap.recycle();
        }
        sourceView.setDrawingCacheEnabled(false);
        blurred = true;
    }

    /**
     * From here on, every footer move callback of the layout re-blurs.
     */
    public void setSmartView(SmartRefreshLayout smartRefreshLayout) {
        sourceView = smartRefreshLayout;
        // Only onFooterMoving refreshes the blur; onHeaderMoving just forwards to super.
        smartRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean itemDrag, float dragPercent,
                          int hasDrag, int headerHeight, int maxHeaderDrag) {
                super.onHeaderMoving(header, itemDrag, dragPercent, hasDrag, headerHeight, maxHeaderDrag);
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean itemDrag, float dragPercent,
                          int hasDrag, int footerHeight, int maxFooterDrag) {
                super.onFooterMoving(footer, itemDrag, dragPercent, hasDrag, footerHeight, maxFooterDrag);
                refreshBlur();
            }
        });
    }

    /**
     * Blurs at once, so both views should already be laid out for the crop to fall inside the
     * source's cache.
     */
    public void setView(View view) {
        sourceView = view;
        refreshBlur();
    }

    /**
     * Calls refreshBlur on every scroll step; blurView must be set before the listener receives
     * events.
     */
    static class BlurScrollListener extends RecyclerView.OnScrollListener {

        public BlurBGImageView blurView;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            this.blurView.refreshBlur();

        }
    }

    /**
     * Re-blurs on each scroll change; blurView must be set first.
     */
    static class BlurNestedScrollListener implements NestedScrollView.OnScrollChangeListener {

        public BlurBGImageView blurView;

        @Override
        public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            this.blurView.refreshBlur();

        }
    }

    /**
     * Same as above for any view's scroll changes.
     */
    static class BlurViewScrollListener implements View.OnScrollChangeListener {

        public BlurBGImageView blurView;

        @Override
        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            this.blurView.refreshBlur();

        }
    }
}
