/*
 * Animates the corner radii of an IRoundedView between two FastRoundedValue instances and, when
 * both ends carry a backgroundColor, that color as well. The lazily computed differ holds the
 * end-minus-start radius and, only if both colors exist, the color difference. valueAt passes
 * start, end and that difference to ColorInterpolator for each of the four corners and for the
 * color. applyToView then pushes the result to the view as a temporary radius. endScaleKeepRatio
 * is forwarded to the base class, and adjustValue shrinks a value by a factor.
 */
package com.mivavik.fast.transition.item.rounded

import com.mivavik.fast.view.rounded.IRoundedView
import com.mivavik.fast.view.rounded.RoundedRadius
import app.transition.core.ColorInterpolator
import app.transition.view.ViewTransitionAnimator

/**
 * Calculator for rounding the corners of an [IRoundedView].
 *
 * This calculator animates the corner radii and, when set, the background color of an
 * [IRoundedView] based on the provided start and end [FastRoundedValue] values.
 */
public class FastRoundedCalculator(
    _first: FastRoundedValue,
    _last: FastRoundedValue,
    endScaleKeepRatio: Float?,
) : ViewTransitionAnimator<
        FastRoundedValue,
        IRoundedView,
        >(
    IRoundedView::class,
    _first,
    _last,
    endScaleKeepRatio = endScaleKeepRatio,
) {

    /**
     * Difference between [endValue] and [startValue], computed lazily.
     */
    private val differ: FastRoundedValue by lazy {
        // roundedBackground starts as null here; the color difference is set afterwards, and only
        // when both ends have a backgroundColor, which valueAt checks before it interpolates the
        // color.
        FastRoundedValue(
            roundedRadius = this.endValue.roundedRadius - startValue.roundedRadius,
            roundedBackground = null,
        ).apply {
            if (
                this@FastRoundedCalculator.startValue.backgroundColor != null &&
                this@FastRoundedCalculator.endValue.backgroundColor != null
            ) {
                backgroundColor = this@FastRoundedCalculator.endValue.backgroundColor!!.minus(
                    this@FastRoundedCalculator.startValue.backgroundColor!!,
                )
            }
        }
    }

    /**
     * Divides the radius by factor and keeps the background as it is, so with a factor of 2 the
     * radius value is halved.
     */
    override fun adjustValue(
        last: FastRoundedValue,
        factor: Float,
    ): FastRoundedValue = FastRoundedValue(
        roundedRadius = last.roundedRadius / factor,
        roundedBackground = last.roundedBackground,
    )

    /**
     * Each of the four corners is interpolated on its own, reading its own field from startValue,
     * endValue and differ.
     */
    override fun valueAt(
        fraction: Float,
    ): FastRoundedValue = FastRoundedValue(
        roundedRadius = RoundedRadius(
            roundedRadiusTopLeft = ColorInterpolator.interpolateFloat(
                start = startValue.roundedRadius.roundedRadiusTopLeft,
                end = endValue.roundedRadius.roundedRadiusTopLeft,
                differ = differ.roundedRadius.roundedRadiusTopLeft,
                fraction = fraction,
            ),
            roundedRadiusTopRight = ColorInterpolator.interpolateFloat(
                start = startValue.roundedRadius.roundedRadiusTopRight,
                end = endValue.roundedRadius.roundedRadiusTopRight,
                differ = differ.roundedRadius.roundedRadiusTopRight,
                fraction = fraction,
            ),
            roundedRadiusBottomLeft = ColorInterpolator.interpolateFloat(
                start = startValue.roundedRadius.roundedRadiusBottomLeft,
                end = endValue.roundedRadius.roundedRadiusBottomLeft,
                differ = differ.roundedRadius.roundedRadiusBottomLeft,
                fraction = fraction,
            ),
            roundedRadiusBottomRight = ColorInterpolator.interpolateFloat(
                start = startValue.roundedRadius.roundedRadiusBottomRight,
                end = endValue.roundedRadius.roundedRadiusBottomRight,
                differ = differ.roundedRadius.roundedRadiusBottomRight,
                fraction = fraction,
            ),
        ),
        roundedBackground = null,
    ).apply {
        // All three must be non-null for the !! below; if either end lacks a color,
        // roundedBackground stays null in the result.
        if (
            startValue.backgroundColor != null &&
            endValue.backgroundColor != null &&
            differ.backgroundColor != null
        ) {
            roundedBackground = ColorInterpolator.interpolateColor(
                start = startValue.backgroundColor!!,
                end = endValue.backgroundColor!!,
                differ = differ.backgroundColor!!,
                fraction = fraction,
            )
        }
    }

    /**
     * The background may be null here, which is what setTemporarilyRoundedRadius receives whenever
     * the two colors are not both set.
     */
    override fun applyToView(
        view: IRoundedView,
        progress: Float,
        value: FastRoundedValue,
    ) = view.setTemporarilyRoundedRadius(
        value.roundedRadius,
        value.roundedBackground,
    )
}
