/*
 * Declares the typed view handles and the vm variable of the fragment_trip_overview layout, with
 * static factories that inflate or bind it. The factories route through
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_trip_overview, which produce
 * FragmentTripOverviewBindingImpl. That subclass fills these fields from its mapped bindings array
 * and implements setVm. Three fields are bindings of layouts included inside contentGroup, so
 * their views are reached through those nested bindings.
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
 * Binding for R.layout.fragment_trip_overview: its views with ids, and the variables the layout is bound to.
 */
public abstract class FragmentTripOverviewBinding extends ViewDataBinding {
  /**
   * Root view of the layout, filled from slot 0 of the subclass's bindings array; it is a scroll
   * view that lets touches pass through.
   */
  @NonNull
  public final io.moj.motion.base.widget.TouchPassthroughScrollView scrollView;

  @NonNull
  public final android.widget.FrameLayout containerMap;

  @NonNull
  public final android.widget.FrameLayout tripDetailsProgress;

  @NonNull
  public final android.widget.TextView txtBehavior;

  @NonNull
  public final android.widget.TextView txtOverview;

  /**
   * Parent of the three included layouts below; the subclass clears its tag after mapping.
   */
  @NonNull
  public final android.widget.LinearLayout contentGroup;

  /**
   * Binding of the included view_trip_events layout; the subclass does not pass vm to this one.
   */
  @NonNull
  public final io.moj.motion.timeline.databinding.ViewTripEventsBinding viewEvent;

  /**
   * Binding of the included trip time/address layout; the subclass pushes vm into it whenever vm
   * changes.
   */
  @NonNull
  public final io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding viewTripDetail;

  @NonNull
  public final io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding viewTripStats;

  /**
   * View model bound to this layout and forwarded to two of the nested bindings.
   */
  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel mVm;

  /**
   * Takes views in the same order as the subclass's bindings array, slots 0 through 8.
   */
  protected FragmentTripOverviewBinding(Object _bindingComponent, View _root, int _localFieldCount, io.moj.motion.base.widget.TouchPassthroughScrollView scrollView, android.widget.FrameLayout containerMap, android.widget.FrameLayout tripDetailsProgress, android.widget.TextView txtBehavior, android.widget.TextView txtOverview, android.widget.LinearLayout contentGroup, io.moj.motion.timeline.databinding.ViewTripEventsBinding viewEvent, io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding viewTripDetail, io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding viewTripStats) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scrollView = scrollView;
    this.containerMap = containerMap;
    this.tripDetailsProgress = tripDetailsProgress;
    this.txtBehavior = txtBehavior;
    this.txtOverview = txtOverview;
    this.contentGroup = contentGroup;
    this.viewEvent = viewEvent;
    this.viewTripDetail = viewTripDetail;
    this.viewTripStats = viewTripStats;
  }

  /**
   * Implemented by the subclass, which also marks the binding dirty so the new value reaches the
   * nested bindings.
   */
  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel getVm() {
    return mVm;
  }

  /**
   * Uses the DataBindingComponent held as default by DataBindingUtil, which may be null.
   */
  @NonNull
  public static FragmentTripOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout params; the returned root is not added to
   * it.
   */
  @NonNull
  @Deprecated
  public static FragmentTripOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripOverviewBinding>inflateInternal(inflater, R.layout.fragment_trip_overview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the caller must attach getRoot() itself.
   */
  @NonNull
  @Deprecated
  public static FragmentTripOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripOverviewBinding>inflateInternal(inflater, R.layout.fragment_trip_overview, null, false, component);
  }

  @NonNull
  public static FragmentTripOverviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks up or creates the binding for an existing view; the cast assumes the view came from
   * fragment_trip_overview.
   */
  @NonNull
  @Deprecated
  public static FragmentTripOverviewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTripOverviewBinding)bind(component, view, R.layout.fragment_trip_overview);
  }
}
