/*
 * Exposes the overlay view and the Google Maps MapView of view_timeline_map. The layout binds no
 * variables, so the class only carries view references and static entry points. The inflate
 * overloads call inflateInternal with this layout id, and the bind overloads call the shared bind
 * helper. Both use DataBindingUtil's default component unless one is given.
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
 * Binding for R.layout.view_timeline_map: its views with ids, and the variables the layout is bound to.
 */
public abstract class ViewTimelineMapBinding extends ViewDataBinding {
  /**
   * Declared as a plain View, so any view type with this id in the layout fits the cast.
   */
  @NonNull
  public final android.view.View clOverlay;

  /**
   * The binding only holds the reference. Forwarding the host's lifecycle calls to the MapView,
   * which the map requires, is up to the owner of this binding.
   */
  @NonNull
  public final com.google.android.gms.maps.MapView mapView;

  protected ViewTimelineMapBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View clOverlay, com.google.android.gms.maps.MapView mapView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clOverlay = clOverlay;
    this.mapView = mapView;
  }

  @NonNull
  public static ViewTimelineMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTimelineMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewTimelineMapBinding>inflateInternal(inflater, R.layout.view_timeline_map, root, attachToRoot, component);
  }

  @NonNull
  public static ViewTimelineMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and attachToRoot false, so the caller attaches the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTimelineMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewTimelineMapBinding>inflateInternal(inflater, R.layout.view_timeline_map, null, false, component);
  }

  @NonNull
  public static ViewTimelineMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTimelineMapBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewTimelineMapBinding)bind(component, view, R.layout.view_timeline_map);
  }
}
