/*
 * Turns a Dialog into a bottom or centred window whose opening and closing are animated with two
 * ShapeBlurViewNew layers and a content view. onCreate inflates the subclass layout, calls
 * initViews, then sizes the window from widthRatio, gravity and fullHeight over a transparent,
 * undimmed background. animateShow and animateDismiss each chain two ValueAnimators, starting the
 * second from the first one's end listener. Every frame a helper method rebuilds the blur radius
 * and sets the alphas. animateDismiss ends in dismissDirect, which lets subclasses route dismiss()
 * into the animation.
 */
package com.jx.market.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.jx.market.R;

import net.center.blurview.ShapeBlurViewNew;

public abstract class BaseDialog extends Dialog {
    public Context context;
    /**
     * Fraction of the display width given to the window; onCreate replaces it with 1.0 when
     * gravity is BOTTOM.
     */
    public float widthRatio = 0.75f;
    public int gravity = Gravity.CENTER;
    /**
     * When true, onCreate sets the window height to the whole display height.
     */
    public boolean fullHeight;

    public BaseDialog(Context context, float widthRatio, int gravity,
                      boolean fullHeight) {
        super(context, R.style.Dialog);
        this.context = context;
        this.widthRatio = widthRatio;
        this.gravity = gravity;
        this.fullHeight = fullHeight;
    }

    /**
     * Closes with no animation. Subclasses override dismiss() to start animateDismiss, so the
     * animation's end must call this and not dismiss(), or it would start the close animation
     * again instead of closing.
     */
    public void dismissDirect() {
        super.dismiss();
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    /**
     * The animated value runs 1 to 0. The blur radius is value*40, and b1 alpha works out to
     * value*5. The view alpha is value-0.5. At 0.5 this gives radius 20, b1 alpha 2.5 and view
     * alpha 0.
     */
    private void fadeOutBlurFrame(ShapeBlurViewNew b1, View v, ValueAnimator value) {
        Float newAlpha = (Float) value.getAnimatedValue();
        ShapeBlurViewNew.BlurBuilder blurConfig = ShapeBlurViewNew
                .build(getContext());
        blurConfig.setBlurRadius(newAlpha * 40);
        b1.refreshView(blurConfig);
        b1.setAlpha(1 * 5.0f - (1.0f - newAlpha) * 5.0f);
        v.setAlpha(newAlpha - 0.5f);
    }

    /**
     * As the value runs 1 to 0, the blur radius grows from 0 to 40 and b1 alpha rises from 0 to 5.
     * The view alpha falls from 1 to 0.5; at 0.5 it gives radius 20 and view alpha 0.75.
     */
    private void fadeInBlurFrame(ShapeBlurViewNew b1, View v, ValueAnimator value) {
        Float newAlpha = (Float) value.getAnimatedValue();
        ShapeBlurViewNew.BlurBuilder blurConfig = ShapeBlurViewNew
                .build(getContext());
        blurConfig.setBlurRadius((1 - newAlpha) * 40);
        b1.refreshView(blurConfig);
        b1.setAlpha(5.0f - newAlpha * 5.0f);
        v.setAlpha(newAlpha * 0.5f + 0.5f);
    }

    /**
     * The value runs 0 to 1, so b1's radius shrinks from 40 to 0 and its alpha from 1 to 0. The
     * view's alpha rises from 0.5 to 1, and both blur layers are disabled once it reaches 1.
     */
    private void crossFadeBlurFrame(ShapeBlurViewNew b1, View v, ShapeBlurViewNew b2,
                                    ValueAnimator value) {
        Float newAlpha = (Float) value.getAnimatedValue();
        ShapeBlurViewNew.BlurBuilder blurConfig = ShapeBlurViewNew
                .build(getContext());
        blurConfig.setBlurRadius((1.0f - newAlpha) * 40);
        b1.refreshView(blurConfig);
        b1.setAlpha(1.0f - newAlpha);
        v.setAlpha(newAlpha * 0.5f + 0.5f);
        if (v.getAlpha() >= 1.0f) {
            b2.setDisable(true);
            b1.setDisable(true);
        }
    }

    /**
     * Ramps only b1's blur, radius 0 to 40, while the view alpha goes from -0.5 to 0.5; b1's own
     * alpha is left unchanged.
     */
    private void fadeInBlurOnly(ShapeBlurViewNew b1, View v, ValueAnimator value) {
        Float newAlpha = (Float) value.getAnimatedValue();
        ShapeBlurViewNew.BlurBuilder blurConfig = ShapeBlurViewNew
                .build(getContext());
        blurConfig.setBlurRadius(newAlpha * 40);
        b1.refreshView(blurConfig);
        v.setAlpha(newAlpha - 0.5f);
    }

    /**
     * Re-enables both blur layers, then runs b2's 200 ms blur-in followed by b1's 500 ms fade-out.
     * The dialog closes only when the second animator ends.
     */
    public void animateDismiss(ShapeBlurViewNew b1, ShapeBlurViewNew b2, View v){
        b1.setDisable(false);
        b2.setDisable(false);
        ValueAnimator value1 = ValueAnimator.ofFloat(1f, 0f);
        value1.setDuration(500);
        value1.setInterpolator(new LinearInterpolator());
        value1.addUpdateListener(animation -> fadeOutBlurFrame(b1, v, animation));
        value1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                b1.setDisable(true);
                b2.setDisable(true);
                dismissDirect();
            }
        });

        // Started first; its end listener starts value1, so both phases run one after the other,
        // 700 ms in total.
        ValueAnimator value2 = ValueAnimator.ofFloat(1f, 0f);
        value2.setDuration(200);
        value2.setInterpolator(new LinearInterpolator());
        value2.addUpdateListener(animation -> fadeInBlurFrame(b2, v, animation));
        value2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                value1.start();
            }
        });
        value2.start();
    }

    /**
     * Runs b1's blur-in over 350 ms with acceleration, then a 350 ms linear cross-fade on b2 that
     * brings the view to full opacity. At the end both blur layers are disabled.
     */
    public void animateShow(ShapeBlurViewNew b1, ShapeBlurViewNew b2, View v) {
        ValueAnimator value2 = ValueAnimator.ofFloat(0f, 1f);
        value2.setDuration(350);
        value2.setInterpolator(new LinearInterpolator());
        value2.addUpdateListener(animation -> crossFadeBlurFrame(b2, v, b1, animation));
        value2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                b1.setDisable(true);
                b2.setDisable(true);
                Log.d("BaseDialog", "ShapeBlurViewNew1: " + b1);
                Log.d("BaseDialog", "ShapeBlurViewNew2: " + b2);
            }
        });

        ValueAnimator value1 = ValueAnimator.ofFloat(0f, 1f);
        value1.setDuration(350);
        value1.setInterpolator(new AccelerateInterpolator());
        value1.addUpdateListener(animation -> fadeInBlurOnly(b1, v, animation));
        value1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                value2.start();
            }
        });
        value1.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips inflation, leaving the content for the subclass to supply.
        if (getLayoutId() != 0)
            setContentView(getLayoutId());
        setCancelable(false);
        // Runs after setContentView so that subclass findViewById calls can find the inflated
        // views.
        initViews();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Example: on a 1080-pixel-wide display with ratio 0.75 and centre gravity, the width is
        // 810; with BOTTOM gravity it is 1080.
        if (gravity == Gravity.BOTTOM) widthRatio = 1.0f;
        p.width = (int) (display.getWidth() * widthRatio);
        if (fullHeight) p.height = display.getHeight();
        p.alpha = 1.0f;
        getWindow().setAttributes(p);
        getWindow().setGravity(gravity);
        // A transparent window with no dimming leaves the blur layers as the only backdrop behind
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0);
    }
}
