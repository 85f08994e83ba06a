/*
 * Declares the typed view handles and the single vm variable of the fragment_trip_detail_new
 * layout, plus static factories that inflate or bind that layout. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_trip_detail_new, and the library
 * builds the concrete subclass from that. The subclass passes each mapped view to the protected
 * constructor and implements setVm. The three v* fields are themselves bindings of included
 * layouts, so the views inside those includes are reached through them rather than directly here.
 */
package io.moj.motion.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.timeline.R;

/**
 * Binding for R.layout.fragment_trip_detail_new: its views with ids, and the variables the layout is bound to.
 */
public abstract class FragmentTripDetailNewBinding extends ViewDataBinding {
  /**
   * Map container; like every view field here it is final and non-null, assigned once by the
   * constructor from the mapped view tree.
   */
  @NonNull
  public final android.widget.FrameLayout containerMap;

  @NonNull
  public final android.widget.FrameLayout containerMapAndNavigations;

  @NonNull
  public final android.widget.LinearLayout containerRoadscoreCalculation;

  @NonNull
  public final android.widget.LinearLayout driverScoreGroup;

  /**
   * Custom infractions widget held by its concrete type, so callers can use its own methods
   * without casting.
   */
  @NonNull
  public final io.moj.motion.timeline.util.InfractionsGroupNew igInfractions;

  @NonNull
  public final android.widget.ImageView ivMinimizeMap;

  @NonNull
  public final android.widget.LinearLayout tripDetailsGroup;

  @NonNull
  public final android.widget.FrameLayout tripDetailsProgress;

  @NonNull
  public final android.widget.TextView tvTouchMapToPan;

  /**
   * Binding of an included layout; the views and variables of that include live on it, not on this
   * class.
   */
  @NonNull
  public final io.moj.motion.timeline.databinding.ViewDriverScoreNewBinding vDriverScore;

  @NonNull
  public final io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding vTripDetails;

  @NonNull
  public final io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding vTripTimeAddress;

  /**
   * View model bound to the layout; getVm reads it, and only the subclass's setVm writes it.
   */
  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel mVm;

  /**
   * Called only by the subclass after it has mapped the layout; _localFieldCount tells the base
   * class how many observable fields that subclass will track.
   */
  protected FragmentTripDetailNewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout containerMap, android.widget.FrameLayout containerMapAndNavigations, android.widget.LinearLayout containerRoadscoreCalculation, android.widget.LinearLayout driverScoreGroup, io.moj.motion.timeline.util.InfractionsGroupNew igInfractions, android.widget.ImageView ivMinimizeMap, android.widget.LinearLayout tripDetailsGroup, android.widget.FrameLayout tripDetailsProgress, android.widget.TextView tvTouchMapToPan, io.moj.motion.timeline.databinding.ViewDriverScoreNewBinding vDriverScore, io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding vTripDetails, io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding vTripTimeAddress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerMap = containerMap;
    this.containerMapAndNavigations = containerMapAndNavigations;
    this.containerRoadscoreCalculation = containerRoadscoreCalculation;
    this.driverScoreGroup = driverScoreGroup;
    this.igInfractions = igInfractions;
    this.ivMinimizeMap = ivMinimizeMap;
    this.tripDetailsGroup = tripDetailsGroup;
    this.tripDetailsProgress = tripDetailsProgress;
    this.tvTouchMapToPan = tvTouchMapToPan;
    this.vDriverScore = vDriverScore;
    this.vTripDetails = vTripDetails;
    this.vTripTimeAddress = vTripTimeAddress;
  }

  /**
   * Implemented by the concrete binding; the annotation allows null, which leaves the layout with
   * no view model.
   */
  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel getVm() {
    return mVm;
  }

  /**
   * Falls back to whatever DataBindingComponent DataBindingUtil holds as the default, which may be
   * null.
   */
  @NonNull
  public static FragmentTripDetailNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Follows LayoutInflater rules: with attachToRoot false, root only supplies layout params and
   * the returned root view is not added to it.
   */
  @NonNull
  @Deprecated
  public static FragmentTripDetailNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripDetailNewBinding>inflateInternal(inflater, R.layout.fragment_trip_detail_new, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripDetailNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  @Deprecated
  public static FragmentTripDetailNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripDetailNewBinding>inflateInternal(inflater, R.layout.fragment_trip_detail_new, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout; the cast assumes the view really came from
   * fragment_trip_detail_new.
   */
  @NonNull
  public static FragmentTripDetailNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripDetailNewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTripDetailNewBinding)bind(component, view, R.layout.fragment_trip_detail_new);
  }
}
