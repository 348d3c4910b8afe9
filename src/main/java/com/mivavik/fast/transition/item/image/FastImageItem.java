/*
 * Describes one image property, either the ImageView source or the background, that a transition
 * animates, and builds a calculator for it. The start value is given at construction. The end
 * value is read later from a view by captureEndValue, so that call must come before
 * createCalculator, which otherwise throws a NullPointerException. Only type, start and the alpha
 * flag go into a parcel or into equals and hashCode. The end value is left out and must be
 * captured again after unparcelling.
 */
package com.mivavik.fast.transition.item.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.mivavik.fast.transition.item.FastTransitionItem;

import java.util.Objects;

/**
 * The image properties such as src drawable to or background drawable to.
 */
public final class FastImageItem extends FastTransitionItem
{
	public static final Parcelable.Creator<FastImageItem> CREATOR = new FastImageItem.Creator();

	public FastImageType type;
	public FastImageValue start;
	public boolean setAlphaToChild;

	/**
	 * Filled only by captureEndValue and stays null until then.
	 */
	public FastImageValue end;

	public FastImageItem(FastImageType type, FastImageValue start, boolean setAlphaToChild)
	{
		super(false);
		this.type = type;
		this.start = start;
		this.setAlphaToChild = setAlphaToChild;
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

		FastImageValue p1 = start;
		// An int marker of 0 or 1 tells the reader whether a start value follows, so a null start
		// survives the round trip.
		if (p1 == null) out.writeInt(0);
		else
		{
			out.writeInt(1);
			p1.writeToParcel(out, flags);
		}

		out.writeInt(setAlphaToChild ? 1 : 0);
	}

	public static final class Creator implements Parcelable.Creator<FastImageItem>
	{
		@Override
		public FastImageItem createFromParcel(Parcel parcel)
		{
			// Java evaluates arguments left to right, so the reads follow the write order: type,
			// null marker, start, then the alpha flag.
			return new FastImageItem(FastImageType.CREATOR.createFromParcel(parcel),
					((parcel.readInt() == 0) ? null : FastImageValue.CREATOR.createFromParcel(parcel)),
					parcel.readInt() != 0
			);
		}

		@Override
		public FastImageItem[] newArray(int i)
		{
			return new FastImageItem[i];
		}
	}

	@Override
	public boolean isValid()
	{
		// True only when both values exist and differ; for example a null start with a captured
		// end fails the null check even though the two are not equal.
		return !Objects.equals(start, end) && start != null && end != null;
	}

	@Override
	public void captureEndValue(boolean isOpen, View view, Float value)
	{
		end = new FastImageValue(type, view);
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;
		if (!(other instanceof FastImageItem)) return false;
		FastImageItem p = (FastImageItem) other;
		if (type != p.type) return false;
		if (!Objects.equals(start, p.start)) return false;
		return setAlphaToChild == p.setAlphaToChild;
	}

	@Override
	public int hashCode()
	{
		int result = type.hashCode();
		result = result * 31 + (start == null ? 0 : start.hashCode());
		result = result * 31 + (setAlphaToChild ? 1 : 0);
		return result;
	}

	@Override
	public FastImageCalculator createCalculator(boolean isOpen, Float value)
	{
		// Closing swaps the arguments so the calculator runs from the captured end value back to
		// the initial one.
		if (isOpen)
		{
			return new FastImageCalculator(type, Objects.requireNonNull(start),
					Objects.requireNonNull(end), setAlphaToChild, true
			);
		} else
		{
			return new FastImageCalculator(type, Objects.requireNonNull(end), Objects.requireNonNull(start),
					setAlphaToChild, false
			);
		}
	}

	@Override
	public String toString()
	{
		return "FastImageItem(" +
				"type=" + type +
				", start=" + start +
				", isSetAlphaToChild=" + setAlphaToChild +
				')';
	}
}
