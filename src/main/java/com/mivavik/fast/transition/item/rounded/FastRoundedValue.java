/*
 * Holds corner radii and an optional background color for a rounded view, together with a
 * FastColorValue built from that color. All constructors lead into the first one, which derives
 * backgroundColor from roundedBackground, while the setters change the two fields independently.
 * Parcelling, equality and hashing use only the radii and roundedBackground. When a parcel is
 * read, backgroundColor is rebuilt from roundedBackground.
 */
package com.mivavik.fast.transition.item.rounded;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivavik.fast.transition.item.FastColorValue;
import com.mivavik.fast.view.rounded.IRoundedView;
import com.mivavik.fast.view.rounded.RoundedRadius;

import java.util.Objects;

/**
 * The Rounded Radius and Background Color to display on the view.
 */
public final class FastRoundedValue implements Parcelable
{
	public RoundedRadius roundedRadius;

	public Integer roundedBackground;

	public FastColorValue backgroundColor;

	public FastRoundedValue(RoundedRadius roundedRadius, Integer roundedBackground)
	{
		this.roundedRadius = roundedRadius;
		this.roundedBackground = roundedBackground;
		// A null color gives a null backgroundColor rather than a default one.
		this.backgroundColor = roundedBackground == null ? null : new FastColorValue(roundedBackground);
	}

	public FastRoundedValue(IRoundedView view)
	{
		// When the view has rounded radii disabled, a default RoundedRadius from the no-argument
		// constructor is used instead of the view's radii.
		this(view.getEnableRoundedRadius() ? new RoundedRadius(view) : new RoundedRadius(),
				view.get_config().getBackgroundColor()
		);
	}

	public FastRoundedValue(float topLeft, float topRight, float bottomLeft, float bottomRight,
							Integer background)
	{
		// Radii are passed in the order top-left, top-right, bottom-left, bottom-right.
		this(new RoundedRadius(topLeft, topRight, bottomLeft, bottomRight), background);
	}

	public Integer getRoundedBackground()
	{
		return roundedBackground;
	}

	public FastColorValue getBackgroundColor()
	{
		return backgroundColor;
	}

	public RoundedRadius getRoundedRadius()
	{
		return roundedRadius;
	}

	public void setRoundedBackground(Integer roundedBackground)
	{
		// Leaves backgroundColor as it was; call setBackgroundColor as well if both should match.
		this.roundedBackground = roundedBackground;
	}

	public void setBackgroundColor(FastColorValue backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(roundedRadius, flags);

		// Marker 0 means no color; marker 1 is followed by the color int.
		if (roundedBackground == null) out.writeInt(0);
		else
		{
			out.writeInt(1);
			out.writeInt(roundedBackground);
		}
	}

	public static final Parcelable.Creator<FastRoundedValue> CREATOR = new FastRoundedValue.Creator();

	public static final class Creator implements Parcelable.Creator<FastRoundedValue>
	{
		@Override
		public FastRoundedValue createFromParcel(Parcel parcel)
		{
			// The class loader is passed so the RoundedRadius class can be found while
			// unparcelling.
			return new FastRoundedValue((RoundedRadius) parcel.readParcelable(FastRoundedValue.class.getClassLoader()),
					parcel.readInt() == 0 ? null : Integer.valueOf(parcel.readInt())
			);
		}

		@Override
		public FastRoundedValue[] newArray(int size)
		{
			return new FastRoundedValue[size];
		}
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;
		if (!(other instanceof FastRoundedValue)) return false;
		FastRoundedValue p = (FastRoundedValue) other;
		if (!Objects.equals(roundedRadius, p.roundedRadius)) return false;
		return Objects.equals(roundedBackground, p.roundedBackground);
	}

	@Override
	public int hashCode()
	{
		int result = roundedRadius.hashCode();
		result = result * 31 + (roundedBackground == null ? 0 : roundedBackground.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		return "FastRoundedValue(" +
				"roundedRadius=" + roundedRadius +
				", roundedBackground=" + roundedBackground +
				')';
	}
}
