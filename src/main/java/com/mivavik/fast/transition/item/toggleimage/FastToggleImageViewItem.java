/*
 * Holds an ImageView's selection and icon state before a change and, once captureEndValue has run,
 * after it, then builds a toggle calculator between the two. start comes from the constructor or a
 * parcel, and end comes only from captureEndValue. Only start is parceled and used by equals and
 * hashCode. createCalculator needs both snapshots, so an ImageView must be captured first.
 */
package com.mivavik.fast.transition.item.toggleimage;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivavik.fast.transition.item.FastTransitionItem;

import java.util.Objects;

public final class FastToggleImageViewItem extends FastTransitionItem {
    @Nullable
    public FastToggleImageViewValue start = null;

    @Nullable
    public FastToggleImageViewValue end = null;

    public FastToggleImageViewItem(@Nullable FastToggleImageViewValue startValue) {
        super();
        start = startValue;
    }

    public FastToggleImageViewItem() {
        this(null);
    }

    @Override
    public boolean isChanged() {
        // If both snapshots are null they are equal, so this returns false.
        if (Objects.equals(start, end)) {
            // 起止值相同，无需过渡
            return false;
        } else {
            // A snapshot is missing on one side, so there is nothing to transition between.
            return start != null && end != null;
        }
    }

    @Override
    public void captureEndValue(boolean backward, @NonNull View targetView, @Nullable Float runningProgress) {
        // Any other view type leaves end unchanged, which is null or an earlier capture.
        if (targetView instanceof ImageView ) {
            end = new FastToggleImageViewValue((ImageView) targetView);
        }
    }

    @Nullable
    @Override
    public FastToggleImageViewCalculator createCalculator(boolean backward, @Nullable Float runningProgress) {
        // Both branches throw NullPointerException unless start and end are set. Backward passes
        // (start, end) and forward passes (end, start). runningProgress is not passed to this
        // calculator.
        if (backward) {
            Objects.requireNonNull(start);
            Objects.requireNonNull(end);
            return new FastToggleImageViewCalculator(start, end);
        } else {
            Objects.requireNonNull(end);
            Objects.requireNonNull(start);
            return new FastToggleImageViewCalculator(end, start);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // A 0 or 1 presence flag comes before the value so the creator can restore null. end is
        // never written.
        if (start == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            start.writeToParcel(out, flags);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "FastToggleImageViewItem(start=" + start + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof FastToggleImageViewItem)) return false;

        FastToggleImageViewItem that = (FastToggleImageViewItem) other;

        // end is ignored, so items with equal start values but different end values compare equal
        // and hash alike.
        if (!Objects.equals(this.start, that.start)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return start == null ? 0 : start.hashCode();
    }

    public static final Parcelable.Creator<FastToggleImageViewItem> CREATOR =
            new Parcelable.Creator<FastToggleImageViewItem>() {
                @Override
                public FastToggleImageViewItem[] newArray(int size) {
                    return new FastToggleImageViewItem[size];
                }

                @Override
                public FastToggleImageViewItem createFromParcel(Parcel parcel) {
                    FastToggleImageViewValue firstValue;
                    if (parcel.readInt() == 0) {
                        firstValue = null;
                    } else {
                        firstValue = FastToggleImageViewValue.CREATOR.createFromParcel(parcel);
                    }
                    return new FastToggleImageViewItem(firstValue);
                }
            };
}
