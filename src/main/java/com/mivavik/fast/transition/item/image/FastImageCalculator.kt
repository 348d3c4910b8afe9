package com.mivavik.fast.transition.item.image

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.transition.core.ColorInterpolator
import app.transition.view.ViewTransitionAnimator

/**
 * Calculator for transitioning the image content (source or background) of a View.
 *
 * This class extends [ViewTransitionAnimator] and is responsible for animating an image on a View.
 * It can transition the image used as the source or the background of the view, based on [type],
 * and can optionally fade the view's collected child views.
 *
 * It leverages [FastImageValue] to hold the image data and its alpha transparency.
 */
public class FastImageCalculator(
    public var type: FastImageType,
    _first: FastImageValue,
    _last: FastImageValue,
    private val withChildren: Boolean,
    private val reversed: Boolean
) : ViewTransitionAnimator<FastImageValue, View>(View::class, _first, _last) {

    // The image transition has no numeric difference; the end value is used as is.
    private val differ: FastImageValue by lazy { this.endValue }
    /**
     * The child views are collected once, on the first frame, and reused. Children added or
     * removed later in the transition are not affected.
     */
    private var cachedViews: List<View>? = null
    private var viewsCaptured: Boolean = false

    /**
     * The first half fades the start image out and the second half shows the end image. The same
     * start or end instance is returned with its alpha changed in place, so callers see it as that
     * value.
     */
    override fun valueAt(fraction: Float): FastImageValue {
        return if (fraction >= 0.5f) {
            // The fraction passed here is 0 at the midpoint and reaches -1 at the end, because 1 -
            // (1.0 * 2) = -1.
            val alpha = ColorInterpolator.interpolateInt(
                start = 0,
                end = 255,
                differ = -255,
                fraction = 1 - (fraction * 2),
            )
            this.endValue.also { it.alpha = alpha }
        } else {
            val alpha = ColorInterpolator.interpolateInt(
                start = 255,
                end = 0,
                differ = -255,
                fraction = fraction * 2,
            )
            this.startValue.also { it.alpha = alpha }
        }
    }

    /**
     * The start and end objects are reused for every frame, so a value here is always one of those
     * two instances.
     */
    override fun applyToView(view: View, progress: Float, value: FastImageValue) {
        // Apply alpha to child views if withChildren
        if (withChildren) {
            if (!viewsCaptured) {
                viewsCaptured = true
                cachedViews = view.collectChildViews()
            }
            // Data class equality compares only the image, so this test ignores alpha. If the
            // start and end bitmaps are equal, both branches match the same frame.
            if (
                (reversed && value == startValue) ||
                (!reversed && value == endValue)
            ) {
                cachedViews?.forEach { child -> child.alpha = 0f }
            } else {
                // Alpha 0..255 maps to child alpha 0..1, so 128 gives about 0.5. This relies on
                // valueAt always setting alpha.
                cachedViews?.forEach { child -> child.alpha = value.alpha!! / 255f }
            }
        }

        // Apply image and alpha
        val drawable = BitmapDrawable(view.context.resources, value.image)
        // A null alpha leaves the new drawable at its default alpha.
        if (value.alpha != null) {
            drawable.alpha = value.alpha!!
        }
        when (type) {
            FastImageType.Background -> {
                view.background = drawable
            }
            FastImageType.ImageViewSrc -> {
                (view as? ImageView)?.setImageDrawable(drawable)
            }
            else -> {}
        }
    }
}
