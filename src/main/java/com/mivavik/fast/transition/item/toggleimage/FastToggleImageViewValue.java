/*
 * Records whether a toggle ImageView is selected and which icon values it holds for the normal and
 * selected states, read through tag helpers on the view. resolveIcon chooses the icon for a
 * selection state and falls back when only one icon is known. All three fields are nullable, are
 * parceled as flag-then-value int pairs, and are compared field by field.
 */
package com.mivavik.fast.transition.item.toggleimage;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.transition.view.image.ImageViewToggleKt;

import java.util.Objects;

public final class FastToggleImageViewValue implements Parcelable {

    /**
     * Null only when set that way through the three-argument constructor or read back from a
     * parcel. The ImageView constructor always sets it.
     */
    public Boolean selected;

    public final Boolean getSelected() {
        return this.selected;
    }

    /**
     * Taken from the view's normal and select icon tags, either of which may be null. resolveIcon
     * handles the missing cases.
     */
    public Integer normalIcon;

    public Integer selectIcon;

    /**
     * With one icon missing, the other is returned whatever isSelect is: normalIcon 5 and
     * selectIcon null gives 5, and both null gives null. With both icons set, a null isSelect
     * gives null, true gives selectIcon and false gives normalIcon.
     */
    public final Integer resolveIcon(@Nullable Boolean isSelect) {
        if (this.selectIcon == null || this.normalIcon == null) {
            return this.selectIcon == null ? this.normalIcon : this.selectIcon;
        } else {
            if (isSelect == null) {
                return null;
            } else {
                return isSelect ? this.selectIcon : this.normalIcon;
            }
        }
    }

    public FastToggleImageViewValue(Boolean selected, Integer normalIcon, Integer selectIcon) {
        super();
        this.selected = selected;
        this.normalIcon = normalIcon;
        this.selectIcon = selectIcon;
    }

    /**
     * A selection stored by the toggle helper takes precedence over the view's own isSelected
     * state. The result is a primitive boxed by Boolean.valueOf, so selected is never null here.
     */
    public FastToggleImageViewValue(@NonNull ImageView imageView) {
        this(
                Boolean.valueOf(
                        ImageViewToggleKt.getToggleSelected(imageView) != null ? ImageViewToggleKt.getToggleSelected(imageView).booleanValue() : imageView.isSelected()
                ),
                ImageViewToggleKt.getNormalIconTag(imageView),
                ImageViewToggleKt.getSelectIconTag(imageView)
        );
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int i) {
        // Each field is written as a flag, 0 for null and 1 otherwise, followed by its int value
        // only when present. selected is stored as 1 or 0.
        if (this.selected == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.selected ? 1 : 0);
        }
        if (this.normalIcon == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.normalIcon.intValue());
        }
        if (this.selectIcon == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.selectIcon.intValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "FastToggleImageViewValue(isSelect=" + this.selected + ", normalIcon=" + this.normalIcon + ", selectIcon=" + this.selectIcon + ")";
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, matching the null-safe Objects.equals checks in equals.
        int result = this.selected == null ? 0 : this.selected.hashCode();
        result = 31 * result + (this.normalIcon == null ? 0 : this.normalIcon.hashCode());
        result = 31 * result + (this.selectIcon == null ? 0 : this.selectIcon.hashCode());
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof FastToggleImageViewValue)) return false;

        FastToggleImageViewValue that = (FastToggleImageViewValue) other;

        if (!Objects.equals(this.selected, that.selected)) return false;
        if (!Objects.equals(this.normalIcon, that.normalIcon)) return false;
        if (!Objects.equals(this.selectIcon, that.selectIcon))
            return false;

        return true;
    }

    public static final Parcelable.Creator<FastToggleImageViewValue> CREATOR =
            new Parcelable.Creator<FastToggleImageViewValue>() {
                @Override
                public FastToggleImageViewValue[] newArray(int size) {
                    return new FastToggleImageViewValue[size];
                }

                @Override
                public FastToggleImageViewValue createFromParcel(Parcel parcel) {
                    // Each conditional reads the flag first and reads the value only when the flag
                    // is nonzero, matching writeToParcel's layout. Arguments are evaluated left to
                    // right, so the three fields are read in their written order.
                    return new FastToggleImageViewValue(
                            parcel.readInt() == 0 ? null : (parcel.readInt() != 0),
                            parcel.readInt() == 0 ? null : parcel.readInt(),
                            parcel.readInt() == 0 ? null : parcel.readInt()
                    );
                }
            };
}
