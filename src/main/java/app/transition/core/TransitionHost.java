/*
 * Declares two argument-free getters, typed to return a list of FastTransitionConfig entries and
 * an Android Activity.
 */
package app.transition.core;

import android.app.Activity;

import com.mivavik.fast.transition.FastTransitionConfig;

import h.d_2;

import java.util.List;

@d_2
public final class TransitionHost {

  public final List < FastTransitionConfig > getTransitionConfigs() {
    throw null;
  }

  public final Activity getActivity() {
    throw null;
  }
}
