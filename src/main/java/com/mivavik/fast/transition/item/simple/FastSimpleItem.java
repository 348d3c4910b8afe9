/*
 * Describes a scalar property, scale or alpha, that moves between two fixed float values when a
 * transition opens or closes. Both values are known at construction, so the whole item is
 * parcelled and compared. createCalculator swaps the two values for the closing direction. The
 * setToChild flag is passed to the superclass and also kept in a field that isSetToChild returns.
 */
package com.mivavik.fast.transition.item.simple;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivavik.fast.transition.item.FastTransitionItem;

/**
 * The simple property to transition when opening or closing.
 */
public final class FastSimpleItem extends FastTransitionItem
{
	public FastSimpleType type;
	public float start;
	public float end;
	public boolean setToChild;
	public boolean returnBeforeScale;

	public FastSimpleItem(FastSimpleType type, float start, float end, boolean setToChild, boolean returnBeforeScale)
	{
		super(setToChild);
		this.type = type;
		this.start = start;
		this.end = end;
		this.setToChild = setToChild;
		this.returnBeforeScale = returnBeforeScale;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		type.writeToParcel(out, flags);
		out.writeFloat(start);
		out.writeFloat(end);
		out.writeInt(setToChild ? 1 : 0);
		out.writeInt(returnBeforeScale ? 1 : 0);
	}

	public static final Parcelable.Creator<FastSimpleItem> CREATOR = new FastSimpleItem.Creator();

	public static final class Creator implements Parcelable.Creator<FastSimpleItem>
	{
		@Override
		public FastSimpleItem createFromParcel(Parcel parcel)
		{
			// Reads run left to right in the same order that writeToParcel wrote the five fields.
			return new FastSimpleItem(FastSimpleType.CREATOR.createFromParcel(parcel),
					parcel.readFloat(), parcel.readFloat(), parcel.readInt() != 0, parcel.readInt() != 0
			);
		}

		@Override
		public FastSimpleItem[] newArray(int i)
		{
			return new FastSimpleItem[i];
		}
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;
		if (!(other instanceof FastSimpleItem)) return false;
		FastSimpleItem p = (FastSimpleItem) other;
		if (type != p.type) return false;
		// Float.compare, unlike ==, treats NaN as equal to itself and 0.0 as different from -0.0,
		// which matches floatToIntBits in hashCode.
		if (Float.compare(start, p.start) != 0) return false;
		if (Float.compare(end, p.end) != 0) return false;
		if (isSetToChild() != p.isSetToChild()) return false;
		return returnBeforeScale == p.returnBeforeScale;
	}

	@Override
	public int hashCode()
	{
		int result = type.hashCode();
		result = result * 31 + Float.floatToIntBits(start);
		result = result * 31 + Float.floatToIntBits(end);
		result = result * 31 + (isSetToChild() ? 1 : 0);
		result = result * 31 + (returnBeforeScale ? 1 : 0);
		return result;
	}

	@Override
	public boolean isValid()
	{
		// Both values must be non-negative and different: 0 to 1 is valid, 1 to 1 is not, and a
		// NaN fails the >= checks.
		return start != end && start >= 0f && end >= 0f;
	}

	@Override
	public boolean isSetToChild()
	{
		return setToChild;
	}

	@Override
	public FastSimpleCalculator createCalculator(boolean isOpen, Float value)
	{
		if (isOpen)
		{
			return new FastSimpleCalculator(type, start, end, isSetToChild());
		} else
		{
			// Closing runs from end back to start.
			return new FastSimpleCalculator(type, end, start, isSetToChild());
		}
	}

	@Override
	public String toString()
	{
		return "FastSimpleItem(" +
				"type=" + type +
				", start=" + start +
				", end=" + end +
				", isSetToChild=" + isSetToChild() +
				", isReturnBeforeScale=" + returnBeforeScale +
				')';
	}
}
