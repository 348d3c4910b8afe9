/*
 * Blends between two ARGB colors, or two numbers, for an animation fraction, stepping from the
 * start by a caller-supplied difference and clamping the result into the range between start and
 * end. interpolateColor splits each color into its four channels, runs each through
 * interpolateInt, then packs them back with Color.argb; interpolateFloat applies the same clamping
 * to floats without truncation.
 */
package app.transition.core;

import android.graphics.Color;

import com.mivavik.fast.transition.item.FastColorValue;

import h.d_2;
import h.j.c.f_2;

@d_2
public final class ColorInterpolator {
  /**
   * A shared instance exists, but all three methods are static and read no fields, so calls need
   * no instance.
   */
  public static final ColorInterpolator INSTANCE = new ColorInterpolator();

  public static final int interpolateColor(FastColorValue first, FastColorValue last, FastColorValue differ, float fraction) {
    f_2.f(first, "first");
    f_2.f(last, "last");
    f_2.f(differ, "differ");
    // When f_2.b holds for first and last, first's packed color is returned as is and differ is
    // not consulted.
    if (f_2.b(first, last)) {
      return first.getColor();
    }
    // Each channel steps by differ's matching channel; for example red 100 to 200 with differ red
    // 100 at fraction 0.5 gives 150.
    return Color.argb(interpolateInt(first.getAlpha(), last.getAlpha(), differ.getAlpha(), fraction), interpolateInt(first.getRed(), last.getRed(), differ.getRed(), fraction), interpolateInt(first.getGreen(), last.getGreen(), differ.getGreen(), fraction), interpolateInt(first.getBlue(), last.getBlue(), differ.getBlue(), fraction));
  }

  // Moves from start by differ * fraction, kept between start and end.
  public static final int interpolateInt(int start, int end, int differ, float fraction) {
    if (start == end) {
      return start;
    }
    // A differ pointing away from end gets clamped: start 100, end 200, differ -50, fraction 1
    // gives 50, which the ascending branch below raises back to start, 100.
    float value = (((float) differ) * fraction) + ((float) start);
    if (start > end) {
      if (value > start) {
        return start;
      }
      // Descending case: start 200, end 100, differ -100, fraction 0.25 gives 175; the cast
      // truncates toward zero, so 175.6 would become 175.
      return value < end ? end : (int) value;
    } else if (value > end) {
      return end;
    } else {
      return value < start ? start : (int) value;
    }
  }

  public static final float interpolateFloat(float start, float end, float differ, float fraction) {
    if (start == end) {
      return start;
    }
    float value = start + (differ * fraction);
    if (start > end) {
      // Descending floats: start 1, end 0.5, differ -0.5, fraction 0.4 gives 0.8, kept because it
      // lies between end and start.
      if (value <= start) {
        return value < end ? end : value;
      }
      return start;
    } else if (value < start) {
      return start;
    } else {
      return value > end ? end : value;
    }
  }
}
