/*
 * Holds the eight TextViews of view_item_trip_details: a value and a label for each of distance,
 * duration, average speed and maximum speed. It also holds the TimelineDetailsViewModel the layout
 * binds to. The model is stored in the @Bindable field mVm, read by getVm and written through
 * setVm. ViewItemTripDetailsBindingImpl implements setVm by flagging a rebind that fills every
 * pair from the model's trip. The static inflate and bind overloads forward to ViewDataBinding
 * with this layout id, defaulting to DataBindingUtil's default component.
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
 * Binding for R.layout.view_item_trip_details: its views with ids, and the variables the layout is bound to.
 */
public abstract class ViewItemTripDetailsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvDistanceValue;

  @NonNull
  public final android.widget.TextView tvDistanceLabel;

  @NonNull
  public final android.widget.TextView tvDurationValue;

  @NonNull
  public final android.widget.TextView tvDurationLabel;

  @NonNull
  public final android.widget.TextView tvAvgSpeedValue;

  @NonNull
  public final android.widget.TextView tvAvgSpeedLabel;

  @NonNull
  public final android.widget.TextView tvMaxSpeedValue;

  @NonNull
  public final android.widget.TextView tvMaxSpeedLabel;

  /**
   * Null until setVm is called; while it is null, the subclass passes a null trip to every stat
   * adapter.
   */
  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel mVm;

  /**
   * Views come in value and label pairs, in the same order as the subclass's id slots 1 to 8. Keep
   * the two in step when the layout changes.
   */
  protected ViewItemTripDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvDistanceValue, android.widget.TextView tvDistanceLabel, android.widget.TextView tvDurationValue, android.widget.TextView tvDurationLabel, android.widget.TextView tvAvgSpeedValue, android.widget.TextView tvAvgSpeedLabel, android.widget.TextView tvMaxSpeedValue, android.widget.TextView tvMaxSpeedLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDistanceValue = tvDistanceValue;
    this.tvDistanceLabel = tvDistanceLabel;
    this.tvDurationValue = tvDurationValue;
    this.tvDurationLabel = tvDurationLabel;
    this.tvAvgSpeedValue = tvAvgSpeedValue;
    this.tvAvgSpeedLabel = tvAvgSpeedLabel;
    this.tvMaxSpeedValue = tvMaxSpeedValue;
    this.tvMaxSpeedLabel = tvMaxSpeedLabel;
  }

  /**
   * Callers holding this base type set the model here; the subclass then re-registers the trip
   * LiveData on the next rebind.
   */
  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ViewItemTripDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewItemTripDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewItemTripDetailsBinding>inflateInternal(inflater, R.layout.view_item_trip_details, root, attachToRoot, component);
  }

  @NonNull
  public static ViewItemTripDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewItemTripDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and attachToRoot false, so the returned root is not attached anywhere.
    return ViewDataBinding.<ViewItemTripDetailsBinding>inflateInternal(inflater, R.layout.view_item_trip_details, null, false, component);
  }

  @NonNull
  public static ViewItemTripDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewItemTripDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root of a view_item_trip_details layout and casts the result to this type.
    return (ViewItemTripDetailsBinding)bind(component, view, R.layout.view_item_trip_details);
  }
}
