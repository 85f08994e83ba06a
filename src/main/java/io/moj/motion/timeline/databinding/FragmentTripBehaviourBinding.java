/*
 * Declares typed handles for the trip behaviour screen: LinearLayout content, two TextViews, the
 * binding of the included view_item_trip_details layout, and the TimelineDetailsViewModel variable
 * vm. The static inflate and bind methods reach DataBinderMapperImpl, which builds a
 * FragmentTripBehaviourBindingImpl. That subclass fills these fields and forwards vm to
 * vTripDetails.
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
 * Binding for R.layout.fragment_trip_behaviour: its views with ids, and the variables the layout is bound to.
 */
public abstract class FragmentTripBehaviourBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout content;

  @NonNull
  public final android.widget.TextView txtBehavior;

  @NonNull
  public final android.widget.TextView txtOverview;

  /**
   * A binding rather than a view: the included layout keeps its own variables, and the subclass
   * gives it this screen's vm.
   */
  @NonNull
  public final io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding vTripDetails;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel mVm;

  /**
   * The subclass passes every handle in, including vTripDetails, which mapping has already built,
   * and 0 for _localFieldCount.
   */
  protected FragmentTripBehaviourBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout content, android.widget.TextView txtBehavior, android.widget.TextView txtOverview, io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding vTripDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.txtBehavior = txtBehavior;
    this.txtOverview = txtOverview;
    this.vTripDetails = vTripDetails;
  }

  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel getVm() {
    return mVm;
  }

  /**
   * Inflates with the default component; root supplies layout params and receives the view only
   * when attachToRoot is true.
   */
  @NonNull
  public static FragmentTripBehaviourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripBehaviourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripBehaviourBinding>inflateInternal(inflater, R.layout.fragment_trip_behaviour, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with no parent; the caller places getRoot() itself.
   */
  @NonNull
  public static FragmentTripBehaviourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripBehaviourBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripBehaviourBinding>inflateInternal(inflater, R.layout.fragment_trip_behaviour, null, false, component);
  }

  /**
   * Binds a view already inflated from fragment_trip_behaviour; the cast holds because the mapper
   * builds FragmentTripBehaviourBindingImpl for that layout.
   */
  @NonNull
  public static FragmentTripBehaviourBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripBehaviourBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTripBehaviourBinding)bind(component, view, R.layout.fragment_trip_behaviour);
  }
}
