/*
 * Lists the built-in transition kinds an item can name. Each constant is parceled as its name
 * string, not its ordinal.
 */
package com.mivavik.fast.transition.item.system;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 系统自带动画类型
 */
public enum FastSystemTransitionType implements Parcelable {
    Fade,
    Explode,
    ChangeBounds,
    ChangeClipBounds,
    ChangeTransform,
    ChangeImageTransform;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Because the name is written, reordering constants keeps old parcels readable. Renaming a
        // constant does not.
        out.writeString(name());
    }

    public static final Parcelable.Creator<FastSystemTransitionType> CREATOR =
            new Parcelable.Creator<FastSystemTransitionType>() {
                @NonNull
                @Override
                public FastSystemTransitionType createFromParcel(@NonNull Parcel parcel) {
                    // valueOf throws IllegalArgumentException for a name that matches no constant,
                    // and NullPointerException if the string read back is null.
                    return FastSystemTransitionType.valueOf(parcel.readString());
                }

                @NonNull
                @Override
                public FastSystemTransitionType[] newArray(int size) {
                    return new FastSystemTransitionType[size];
                }
            };
}
