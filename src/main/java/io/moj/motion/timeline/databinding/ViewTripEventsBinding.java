/*
 * Exposes the LinearLayout container and the RecyclerView of view_trip_events. The layout binds no
 * variables, so besides the two view fields the class only offers static entry points. The inflate
 * overloads reach inflateInternal with this layout id, and the bind overloads reach the shared
 * bind helper. Each uses DataBindingUtil's default component when none is passed.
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
 * Binding for R.layout.view_trip_events: its views with ids, and the variables the layout is bound to.
 */
public abstract class ViewTripEventsBinding extends ViewDataBinding {
  /**
   * This is the layout's root view; the subclass fills it from slot 0 of the mapped views.
   */
  @NonNull
  public final android.widget.LinearLayout containerTripEvents;

  /**
   * Only the view reference is held here; setting its adapter and layout manager is left to the
   * owner.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView eventsRecyclerView;

  protected ViewTripEventsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout containerTripEvents, androidx.recyclerview.widget.RecyclerView eventsRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerTripEvents = containerTripEvents;
    this.eventsRecyclerView = eventsRecyclerView;
  }

  @NonNull
  public static ViewTripEventsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTripEventsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewTripEventsBinding>inflateInternal(inflater, R.layout.view_trip_events, root, attachToRoot, component);
  }

  @NonNull
  public static ViewTripEventsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and attachToRoot false, so the returned root is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTripEventsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewTripEventsBinding>inflateInternal(inflater, R.layout.view_trip_events, null, false, component);
  }

  @NonNull
  public static ViewTripEventsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTripEventsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewTripEventsBinding)bind(component, view, R.layout.view_trip_events);
  }
}
