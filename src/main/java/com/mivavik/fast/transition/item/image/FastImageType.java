/*
 * Lists the two image targets a transition can animate and parcels each constant by its name.
 */
package com.mivavik.fast.transition.item.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the image type when the transition animate.
 */
public enum FastImageType implements Parcelable
{
	ImageViewSrc,
	Background;

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flag)
	{
		out.writeString(name());
	}

	public static final Parcelable.Creator<FastImageType> CREATOR = new FastImageType.Creator();

	public static final class Creator implements Parcelable.Creator<FastImageType>
	{
		@Override
		public FastImageType createFromParcel(Parcel parcel)
		{
			// valueOf throws IllegalArgumentException if the read string matches no constant, so
			// the names written and read must stay in step.
			return FastImageType.valueOf(parcel.readString());
		}

		@Override
		public FastImageType[] newArray(int i)
		{
			return new FastImageType[i];
		}
	}
}
