package com.mivavik.fast.transition.item.bgfade

import android.view.View
import app.transition.core.ColorInterpolator
import app.transition.view.ViewTransitionAnimator

/**
 * Calculator for fading the background of a View.
 *
 * This calculator manages the alpha transparency of a View's background during transitions.
 */
public class FastBackgroundFadeCalculator(
    private var backgroundRes: Int,
    startValue: Float,
    endValue: Float,
) : ViewTransitionAnimator<Float, View>(View::class, startValue, endValue) {

    /**
     * Difference between [endValue] and [startValue], computed lazily.
     */
    private val differ: Float by lazy { this.endValue - this.startValue }

    override fun valueAt(fraction: Float): Float =
        ColorInterpolator.interpolateFloat(
            start = startValue,
            end = endValue,
            differ = differ,
            fraction = fraction,
        )

    override fun applyToView(view: View, progress: Float, value: Float) =
        applyAlpha(view, progress, value)

    /**
     * Applies the alpha transparency to the View's background.
     *
     * If the view doesn't have a background, one is set from [backgroundRes] first.
     * The alpha of the background is then set to the [value].
     *
     * @param view The View to which the alpha is applied.
     * @param progress The progress of the animation; not used here.
     * @param value The alpha value, truncated to Int and passed to `Drawable.setAlpha`.
     */
    private fun applyAlpha(view: View, progress: Float, value: Float) {
        // Without a background there is nothing to fade, so the resource is installed first. The
        // safe call below still covers a resource that yields no drawable.
        if (view.background == null) view.setBackgroundResource(backgroundRes)
        // The float is truncated, not rounded, so 127.9 becomes alpha 127. Drawable alpha is meant
        // for 0..255, so start and end values should stay in that range.
        view.background = view.background?.also { it.alpha = value.toInt() }
    }
}
