/*
 * Reads three tags from an ImageView, each stored under its own TransitionIds key, and returns
 * each only when the stored object has the expected type, otherwise null.
 */
package app.transition.view.image;

import android.widget.ImageView;

import app.transition.core.res.TransitionIds;

import h.d_2;
import h.j.c.f_2;

@d_2
public final class ImageViewToggleKt {
  public static final Boolean getToggleSelected(ImageView imageView) {
    f_2.f(imageView, "<this>");
    Object tag = imageView.getTag(TransitionIds.fast_toggle_imageview_is_select);
    // A missing tag, or one of another type, gives null instead of a ClassCastException.
    return tag instanceof Boolean ? (Boolean) tag : null;
  }

  public static final Integer getNormalIconTag(ImageView imageView) {
    f_2.f(imageView, "<this>");
    Object tag = imageView.getTag(TransitionIds.fast_toggle_imageview_normal_icon);
    // The same rule holds for Integer tags: a value stored as another type, such as a Long, reads
    // as null.
    return tag instanceof Integer ? (Integer) tag : null;
  }

  public static final Integer getSelectIconTag(ImageView imageView) {
    f_2.f(imageView, "<this>");
    Object tag = imageView.getTag(TransitionIds.fast_toggle_imageview_select_icon);
    return tag instanceof Integer ? (Integer) tag : null;
  }
}
