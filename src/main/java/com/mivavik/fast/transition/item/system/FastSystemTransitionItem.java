/*
 * Wraps one built-in transition kind in a parcelable item. Its parcel form is exactly the enum's
 * parcel form, a single name string, and the creator reads it back through the enum's own creator.
 */
package com.mivavik.fast.transition.item.system;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.mivavik.fast.transition.item.FastBaseItem;

/**
 * 用于创建基于安卓自带的动画类型（Transitions）而配置过渡动画的过渡项
 */
public final class FastSystemTransitionItem extends FastBaseItem {
    @NonNull
    public final FastSystemTransitionType type;

    public FastSystemTransitionItem(@NonNull FastSystemTransitionType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // No data of this item's own is written, so the creator reads only the enum's data. A
        // field added here needs a matching read in createFromParcel, in the same order.
        type.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<FastSystemTransitionItem> CREATOR =
            new Parcelable.Creator<FastSystemTransitionItem>() {
                @NonNull
                @Override
                public FastSystemTransitionItem createFromParcel(@NonNull Parcel parcel) {
                    return new FastSystemTransitionItem(
                            FastSystemTransitionType.CREATOR.createFromParcel(parcel)
                    );
                }

                @NonNull
                @Override
                public FastSystemTransitionItem[] newArray(int size) {
                    return new FastSystemTransitionItem[size];
                }
            };
}
