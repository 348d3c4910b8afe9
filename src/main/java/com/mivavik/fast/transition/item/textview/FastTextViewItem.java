/*
 * Holds a start snapshot of a TextView and, once captureEndValue has run, an end snapshot, then
 * builds a calculator that runs between the two. start comes from the constructor or a parcel, and
 * end comes only from captureEndValue. Only start is parceled and used by equals and hashCode, so
 * a restored item must capture its end again. createCalculator needs both snapshots, so
 * captureEndValue with a TextView must run before it.
 */
package com.mivavik.fast.transition.item.textview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivavik.fast.transition.item.FastTransitionItem;

import java.util.Objects;

public final class FastTextViewItem extends FastTransitionItem {
    @Nullable
    public FastTextViewValue start = null;

    @Nullable
    public FastTextViewValue end = null;

    public FastTextViewItem(@Nullable FastTextViewValue startValue) {
        super();
        start = startValue;
    }

    public FastTextViewItem() {
        this(null);
    }

    @Override
    public boolean isChanged() {
        // When both are null, equals has already returned false for isChanged. Otherwise a
        // transition needs both snapshots, so one missing snapshot also counts as unchanged.
        if (Objects.equals(start, end)) {
            // 起止值相同，无需过渡
            return false;
        } else {
            return start != null && end != null;
        }
    }

    @Override
    public void captureEndValue(boolean backward, @NonNull View targetView, @Nullable Float runningProgress) {
        // Any other view type leaves end as it was, which is null or an earlier capture.
        if (targetView instanceof TextView ) {
            end = new FastTextViewValue((TextView) targetView);
        }
    }

    @Nullable
    @Override
    public FastTextViewCalculator createCalculator(boolean backward, @Nullable Float runningProgress) {
        // Both branches throw NullPointerException unless start and end are set. Backward passes
        // (start, end) to the calculator and forward passes (end, start), each with
        // runningProgress.
        if (backward) {
            Objects.requireNonNull(start);
            Objects.requireNonNull(end);
            return new FastTextViewCalculator(start, end, runningProgress);
        } else {
            Objects.requireNonNull(end);
            Objects.requireNonNull(start);
            return new FastTextViewCalculator(end, start, runningProgress);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // A 0 or 1 flag comes before the value so the creator can tell null from a written value.
        // end is never written.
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
        return "FastTextViewItem(start=" + start + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof FastTextViewItem)) return false;

        FastTextViewItem that = (FastTextViewItem) other;

        // end is ignored, so two items with equal start values but different end values compare
        // equal.
        if (!Objects.equals(this.start, that.start)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return start == null ? 0 : start.hashCode();
    }

    public static final Parcelable.Creator<FastTextViewItem> CREATOR =
            new Parcelable.Creator<FastTextViewItem>() {
                @Override
                public FastTextViewItem[] newArray(int size) {
                    return new FastTextViewItem[size];
                }

                @Override
                public FastTextViewItem createFromParcel(Parcel parcel) {
                    FastTextViewValue firstValue;
                    if (parcel.readInt() == 0) {
                        firstValue = null;
                    } else {
                        firstValue = FastTextViewValue.CREATOR.createFromParcel(parcel);
                    }
                    return new FastTextViewItem(firstValue);
                }
            };
}
