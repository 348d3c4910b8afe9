/*
 * Base for animators that compute one VALUE per animation fraction and apply it to a view or to a
 * list of target views. applyTransition converts the incoming View through b_2.a with viewClass,
 * may refresh targetViews from the view's children, asks the subclass for valueAt(f) once, and
 * passes that same value to applyToView for every target, or for the view itself when there are no
 * targets. Subclasses supply valueAt and applyToView and may override adjustValue and
 * collectChildViews.
 */
package app.transition.view;

import android.view.View;
import android.view.ViewGroup;

import h.d_2;
import h.j.c.f_2;
import h.l.b_2;
import h.m.k_2;

import java.util.ArrayList;
import java.util.List;

@d_2
public abstract class ViewTransitionAnimator<VALUE, VIEW> {
  /**
   * Passed to b_2.a with each view; a null result makes applyTransition and collectChildViews skip
   * that view.
   */
  public final h.l.a_2 < VIEW > viewClass;
  public final Float scale;
  public final VALUE startValue;
  public final VALUE endValue;
  /**
   * When null or empty, applyTransition applies the value to the converted view instead of to
   * these targets.
   */
  public List<? extends VIEW> targetViews;
  public boolean collectChildren = false;
  public boolean fetched;

  /**
   * Called only from the constructor, on endValue with the scale; the default leaves the value
   * unchanged. An override runs before the subclass constructor body, so it must not rely on
   * subclass fields.
   */
  public VALUE adjustValue(VALUE value, float f) {
    return value;
  }

  public abstract VALUE valueAt(float f);

  public abstract void applyToView(VIEW view, float f, VALUE value);

  // Collects the direct children that have no transition name of their own.
  public List < VIEW > collectChildViews(VIEW view) {
    f_2.f(view, "view");
    if (!(view instanceof ViewGroup)) {
      // Returning null rather than an empty list makes applyTransition fall back to the view
      // itself.
      return null;
    }
    ArrayList<VIEW> arrayList = new ArrayList<>();
    ViewGroup viewGroup = (ViewGroup) view;
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View childAt = viewGroup.getChildAt(i);
      String transitionName = childAt.getTransitionName();
      if (transitionName == null || k_2.a(transitionName)) {
        // Children for which b_2.a gives null are skipped, so the result holds only children
        // convertible to VIEW.
        Object castView = b_2.a(this.viewClass, childAt);
        if (castView != null) {
          arrayList.add((VIEW) castView);
        }
      }
    }
    return arrayList;
  }

  public final void applyTransition(View view, float f) {
    if (view == null) {
      return;
    }
    Object castView = b_2.a(this.viewClass, view);
    if (castView == null) {
      return;
    }
    // Children are collected from the converted view only while fetched is false; otherwise the
    // existing targetViews is used.
    if (this.collectChildren && !this.fetched) {
      this.targetViews = collectChildViews((VIEW) castView);
    }
    // The value is computed once per call, so every target receives the same value for fraction f.
    VALUE valueAt = valueAt(f);
    List<? extends VIEW> list = this.targetViews;
    if (list == null || list.isEmpty()) {
      list = null;
    }
    if (list == null) {
      applyToView((VIEW) castView, f, valueAt);
      return;
    }
    for (VIEW v : list) {
      applyToView(v, f, valueAt);
    }
  }

  public final Float getScale() {
    return this.scale;
  }

  public final VALUE getStartValue() {
    return this.startValue;
  }

  public final VALUE getEndValue() {
    return this.endValue;
  }

  public ViewTransitionAnimator(h.l.a_2<VIEW> viewClass, VALUE startValue, VALUE endValue, boolean collectChildren, Float scale) {
    f_2.f(viewClass, "viewClass");
    this.viewClass = viewClass;
    this.collectChildren = collectChildren;
    this.scale = scale;
    this.startValue = startValue;
    // endValue is stored as given when scale is null or f_2.a(scale, 1.0f) holds; otherwise
    // adjustValue receives it with scale's float value, for example 2.0f.
    this.endValue = (scale == null || f_2.a(scale, 1.0f)) ? endValue : (VALUE) adjustValue(endValue, scale.floatValue());
  }

  public ViewTransitionAnimator(h.l.a_2 viewClass, Object startValue, Object endValue, boolean collectChildren, Float scale, int mask, h.j.c.d_2 marker) {
    // Bit 8 of mask forces collectChildren to false and bit 16 forces scale to null; mask 24 does
    // both, while mask 0 passes the arguments through.
    this(viewClass, (VALUE) startValue, (VALUE) endValue, (mask & 8) != 0 ? false : collectChildren, (mask & 16) != 0 ? null : scale);
  }
}
