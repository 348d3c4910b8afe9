/*
 * Interpolates one float between startValue and endValue and writes it to a View either as alpha
 * or as uniform scale, chosen by type; reversed is only passed on to the base class.
 */
package com.mivavik.fast.transition.item.simple

import android.view.View
import app.transition.core.ColorInterpolator
import app.transition.view.ViewTransitionAnimator

public class FastSimpleCalculator(
    public var type: FastSimpleType,
    startValue: Float,
    endValue: Float,
    reversed: Boolean,
) : ViewTransitionAnimator<
        Float,
        View,
        >(
    View::class,
    startValue,
    endValue,
    reversed
) {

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
        applyTransform(view, progress, value)

    private fun applyTransform(view: View, progress: Float, value: Float) {
        // type is read on each apply call, so as a public var it can change which property is
        // written mid-transition; other FastSimpleType values write nothing.
        when (type) {
            FastSimpleType.Alpha -> view.alpha = value
            FastSimpleType.Scale -> {
                view.scaleX = value
                view.scaleY = value
            }

            else -> {}
        }
    }
}
