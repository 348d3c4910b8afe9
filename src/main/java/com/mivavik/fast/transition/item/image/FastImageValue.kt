package com.mivavik.fast.transition.item.image

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap

/**
 * Represents image-related data for transitions, including the image itself and its alpha transparency.
 *
 * This class is Parcelable to be easily passed between fragments or activities.
 *
 * It is a data class; equality and hash code are based on [image] only.
 */
public data class FastImageValue(
    var image: Bitmap?,
) : Parcelable {

    /**
     * The alpha transparency of the image, from 0 (fully transparent) to 255 (fully opaque).
     * This is a nullable [Int] to indicate whether an alpha value is specifically set.
     */
    public var alpha: Int? = null

    /**
     * Convenience constructor that captures a [Bitmap] from a [View].
     *
     * For [FastImageType.Background] the view's background is drawn at the view's measured size,
     * if that size is greater than 0. For [FastImageType.ImageViewSrc] the drawable of the
     * [ImageView] is converted. Otherwise no image is captured.
     *
     * @param type Which image of the view to capture.
     * @param view The source [View] from which to extract the image data.
     */
    public constructor(
        type: FastImageType,
        view: View,
    ) : this(
        image = when (type) {
            // Measured sizes are 0 before the first measure pass. In that case no background
            // bitmap is captured and the image is null.
            FastImageType.Background -> {
                val width = view.measuredWidth
                val height = view.measuredHeight

                if (width > 0 && height > 0) {
                    view.background?.toBitmap(width, height)
                } else {
                    null
                }
            }

            // Without a size, toBitmap uses the drawable's own intrinsic size.
            FastImageType.ImageViewSrc -> (view as? ImageView)?.drawable?.toBitmap()
            else -> null
        },
    )

    override fun describeContents(): Int = 0

    /**
     * Only the bitmap is written, so alpha is not carried across a parcel. A value rebuilt by
     * CREATOR always starts with a null alpha.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(image, flags)
    }

    public companion object {
        /**
         * Creator instance for reconstructing a [FastImageValue] object from a [Parcel].
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<FastImageValue> =
            object : Parcelable.Creator<FastImageValue> {
                // This reads back the single bitmap written by writeToParcel, in the same order.
                // The result may be null.
                override fun createFromParcel(parcel: Parcel): FastImageValue {
                    return FastImageValue(
                        parcel.readParcelable(FastImageValue::class.java.classLoader)
                    )
                }

                override fun newArray(size: Int): Array<FastImageValue?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
