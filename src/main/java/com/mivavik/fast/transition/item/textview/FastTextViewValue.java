/*
 * Captures a TextView's text size, color, line settings, padding, boldness and alpha as a plain
 * value that can be parceled and compared by value. The TextView constructor reads and converts
 * each property, then hands them to the field constructor, which also derives colorValue from
 * textColor. writeToParcel and the creator must keep the same field order and types. colorValue is
 * left out of parceling, equals, hashCode and toString. Every construction, including one from a
 * parcel, rebuilds it from textColor.
 */
package com.mivavik.fast.transition.item.textview;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivavik.fast.transition.item.FastColorValue;

import java.util.Objects;

public final class FastTextViewValue implements Parcelable {
    /**
     * TextView 的字体大小
     * 这里使用 sp 为单位
     */
    public float textSize;

    /**
     * TextView 的文字颜色
     */
    public int textColor;

    public int maxLines;

    /**
     * Holds the name of a TextUtils.TruncateAt constant, or null when the view has no ellipsize
     * setting. getEllipsize turns it back into the enum.
     */
    @Nullable
    public String ellipsizeValue;

    /**
     * Read from getLineSpacingExtra, so it is in pixels, not sp.
     */
    public float lineSpacingExtra;

    /**
     * All four padding values come from the view's pixel padding, unlike textSize, which is stored
     * in sp.
     */
    public float paddingLeft;

    public float paddingRight;

    public float paddingTop;

    public float paddingBottom;

    public boolean isBold;

    /**
     * Starts as a FastColorValue of textColor. setColorValue can replace it without touching
     * textColor, after which the two may disagree.
     */
    @NonNull
    public FastColorValue colorValue;

    /**
     * Read from View.getAlpha, where 1 means fully opaque and 0 fully transparent.
     */
    public float alpha;

    public final float getTextSize() {
        return this.textSize;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getMaxLines() {
        return this.maxLines;
    }

    @Nullable
    public final String getEllipsizeValue() {
        return this.ellipsizeValue;
    }

    @NonNull
    public final FastColorValue getColorValue() {
        return colorValue;
    }
    @Nullable
    public final TextUtils.TruncateAt getEllipsize() {
        // valueOf throws IllegalArgumentException if the stored name matches no TruncateAt
        // constant.
        return ellipsizeValue == null ? null : TextUtils.TruncateAt.valueOf(ellipsizeValue);
    }

    public final float getLineSpacingExtra() {
        return this.lineSpacingExtra;
    }

    public final float getPaddingLeft() {
        return this.paddingLeft;
    }

    public final float getPaddingRight() {
        return this.paddingRight;
    }

    public final float getPaddingTop() {
        return this.paddingTop;
    }

    public final float getPaddingBottom() {
        return this.paddingBottom;
    }

    public final boolean isBold() {
        return this.isBold;
    }

    public final float getAlpha() {
        return this.alpha;
    }

    public final void setColorValue(@NonNull FastColorValue colorValue){
        this.colorValue = colorValue;
    }
    public FastTextViewValue(float textSize, int textColor, int maxLines, @Nullable String ellipsizeValue, float lineSpacingExtra, float paddingLeft, float paddingRight, float paddingTop, float paddingBottom, boolean isBold, float alpha) {
        this.textSize = textSize;
        this.textColor = textColor;
        this.maxLines = maxLines;
        this.ellipsizeValue = ellipsizeValue;
        this.lineSpacingExtra = lineSpacingExtra;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.isBold = isBold;
        this.alpha = alpha;
        // colorValue is derived here rather than passed in, so every instance starts with a color
        // value built from textColor.
        this.colorValue = new FastColorValue(this.textColor);
    }


    public FastTextViewValue(@NonNull TextView textView) {
        // getTextSize returns pixels, and dividing by scaledDensity gives sp: 42 px at
        // scaledDensity 3 gives 14 sp. Only the color list's default color is kept, so colors for
        // other states are not captured.
        this(
                textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity,
                textView.getTextColors().getDefaultColor(),
                textView.getMaxLines(),
                textView.getEllipsize()!=null ? textView.getEllipsize().name() : null,
                textView.getLineSpacingExtra(),
                textView.getPaddingLeft(),
                textView.getPaddingRight(),
                textView.getPaddingTop(),
                textView.getPaddingBottom(),
                textView.getTypeface().isBold(),
                textView.getAlpha()
        );
    }


    @Override
    public void writeToParcel(@NonNull Parcel out, int i) {
        // The write order here must match the read order in createFromParcel. isBold goes out as
        // an int, 1 or 0.
        out.writeFloat(this.textSize);
        out.writeInt(this.textColor);
        out.writeInt(this.maxLines);
        out.writeString(this.ellipsizeValue);
        out.writeFloat(this.lineSpacingExtra);
        out.writeFloat(this.paddingLeft);
        out.writeFloat(this.paddingRight);
        out.writeFloat(this.paddingTop);
        out.writeFloat(this.paddingBottom);
        out.writeInt(this.isBold ? 1 : 0);
        out.writeFloat(this.alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "FastTextViewValue(textSize=" + this.textSize + ", textColor=" + this.textColor + ", maxLines=" + this.maxLines + ", ellipsizeValue=" + this.ellipsizeValue + ", lineSpacingExtra=" + this.lineSpacingExtra + ", paddingLeft=" + this.paddingLeft + ", paddingRight=" + this.paddingRight + ", paddingTop=" + this.paddingTop + ", paddingBottom=" + this.paddingBottom + ", isBold=" + this.isBold + ", alpha=" + this.alpha + ")";
    }

    @Override
    public int hashCode() {
        // floatToIntBits keeps the hash consistent with the Float.compare checks in equals. For
        // example, 0.0f and -0.0f differ in both, and NaN matches NaN in both.
        int result = Float.floatToIntBits(this.textSize);
        result = 31 * result + this.textColor;
        result = 31 * result + this.maxLines;
        result = 31 * result + (this.ellipsizeValue == null ? 0 : this.ellipsizeValue.hashCode());
        result = 31 * result + Float.floatToIntBits(this.lineSpacingExtra);
        result = 31 * result + Float.floatToIntBits(this.paddingLeft);
        result = 31 * result + Float.floatToIntBits(this.paddingRight);
        result = 31 * result + Float.floatToIntBits(this.paddingTop);
        result = 31 * result + Float.floatToIntBits(this.paddingBottom);
        result = 31 * result + (this.isBold ? 1 : 0);
        result = 31 * result + Float.floatToIntBits(this.alpha);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof FastTextViewValue)) return false;

        FastTextViewValue that = (FastTextViewValue) other;

        // Float.compare, unlike ==, treats NaN as equal to NaN and treats 0.0f as different from
        // -0.0f.
        if (Float.compare(this.textSize, that.textSize) != 0) return false;
        if (this.textColor != that.textColor) return false;
        if (this.maxLines != that.maxLines) return false;
        if (!Objects.equals(this.ellipsizeValue, that.ellipsizeValue)) return false;
        if (Float.compare(this.lineSpacingExtra, that.lineSpacingExtra) != 0) return false;
        if (Float.compare(this.paddingLeft, that.paddingLeft) != 0) return false;
        if (Float.compare(this.paddingRight, that.paddingRight) != 0) return false;
        if (Float.compare(this.paddingTop, that.paddingTop) != 0) return false;
        if (Float.compare(this.paddingBottom, that.paddingBottom) != 0) return false;
        if (this.isBold != that.isBold) return false;
        if (Float.compare(this.alpha, that.alpha) != 0) return false;

        return true;
    }

    public static final Parcelable.Creator<FastTextViewValue> CREATOR =
            new Parcelable.Creator<FastTextViewValue>() {
                @Override
                public FastTextViewValue[] newArray(int size) {
                    return new FastTextViewValue[size];
                }

                @Override
                public FastTextViewValue createFromParcel(Parcel parcel) {
                    // Java evaluates arguments left to right, so the reads follow writeToParcel's
                    // order. readInt()!=0 turns the stored 1 or 0 back into isBold.
                    return new FastTextViewValue(
                            parcel.readFloat(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readFloat(),
                            parcel.readFloat(),
                            parcel.readFloat(),
                            parcel.readFloat(),
                            parcel.readFloat(),
                            parcel.readInt()!=0,
                            parcel.readFloat()
                    );
                }
            };
}
