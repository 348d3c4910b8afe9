/*
 * Lists the float properties a simple transition item can animate and parcels each constant by its
 * name.
 */
package com.mivavik.fast.transition.item.simple;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The simple type to transition property when opening or closing.
 */
public enum FastSimpleType implements Parcelable
{
	Scale,
	Alpha;

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flag)
	{
		out.writeString(name());
	}

	public static final Parcelable.Creator<FastSimpleType> CREATOR = new FastSimpleType.Creator();

	public static final class Creator implements Parcelable.Creator<FastSimpleType>
	{
		@Override
		public FastSimpleType createFromParcel(Parcel parcel)
		{
			// valueOf throws IllegalArgumentException when the read string names no constant, so
			// writer and reader must use the same names.
			return FastSimpleType.valueOf(parcel.readString());
		}

		@Override
		public FastSimpleType[] newArray(int i)
		{
			return new FastSimpleType[i];
		}
	}
}
