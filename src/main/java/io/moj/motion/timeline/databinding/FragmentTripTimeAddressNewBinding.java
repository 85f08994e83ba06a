/*
 * Declares the typed handles for the trip date, start and end address and time views of
 * fragment_trip_time_address_new, together with its vm variable. Static factories inflate or bind
 * the layout through ViewDataBinding, which builds FragmentTripTimeAddressNewBindingImpl. That
 * subclass fills these fields and implements setVm. The same binding type is used on its own and
 * as an include inside the trip overview and trip detail layouts.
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
 * Binding for R.layout.fragment_trip_time_address_new: its views with ids, and the variables the layout is bound to.
 */
public abstract class FragmentTripTimeAddressNewBinding extends ViewDataBinding {
  /**
   * Container around the address views, filled from slot 1 of the subclass's mapping.
   */
  @NonNull
  public final android.widget.LinearLayout containerAddresses;

  /**
   * Receives the trip date through a binding adapter on each binding pass.
   */
  @NonNull
  public final android.widget.TextView txtDate;

  /**
   * Filled by the end-address adapter from the trip held by vm.
   */
  @NonNull
  public final android.widget.TextView txtEndAddress;

  @NonNull
  public final android.widget.TextView txtEndTime;

  @NonNull
  public final android.widget.TextView txtStartAddress;

  /**
   * Filled by the start-time adapter; like every view field here it is final and non-null.
   */
  @NonNull
  public final android.widget.TextView txtStartTime;

  /**
   * View model whose trip LiveData drives all five text views; a parent binding may set it.
   */
  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel mVm;

  /**
   * Invoked only by the subclass; the views arrive in slot order 1 to 6 of its mapping.
   */
  protected FragmentTripTimeAddressNewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout containerAddresses, android.widget.TextView txtDate, android.widget.TextView txtEndAddress, android.widget.TextView txtEndTime, android.widget.TextView txtStartAddress, android.widget.TextView txtStartTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerAddresses = containerAddresses;
    this.txtDate = txtDate;
    this.txtEndAddress = txtEndAddress;
    this.txtEndTime = txtEndTime;
    this.txtStartAddress = txtStartAddress;
    this.txtStartTime = txtStartTime;
  }

  /**
   * Implemented by the subclass; passing null makes the adapters receive a null trip on the next
   * pass.
   */
  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel getVm() {
    return mVm;
  }

  /**
   * Uses DataBindingUtil's default component, which may be null.
   */
  @NonNull
  public static FragmentTripTimeAddressNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout params for the inflated view.
   */
  @NonNull
  @Deprecated
  public static FragmentTripTimeAddressNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripTimeAddressNewBinding>inflateInternal(inflater, R.layout.fragment_trip_time_address_new, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripTimeAddressNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent; the caller attaches getRoot() where needed.
   */
  @NonNull
  @Deprecated
  public static FragmentTripTimeAddressNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentTripTimeAddressNewBinding>inflateInternal(inflater, R.layout.fragment_trip_time_address_new, null, false, component);
  }

  @NonNull
  public static FragmentTripTimeAddressNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps an existing view; the cast assumes it was inflated from fragment_trip_time_address_new.
   */
  @NonNull
  @Deprecated
  public static FragmentTripTimeAddressNewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTripTimeAddressNewBinding)bind(component, view, R.layout.fragment_trip_time_address_new);
  }
}
