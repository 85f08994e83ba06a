/*
 * Holds typed references to the five views of the event-marker layout and builds them either by
 * inflating R.layout.view_event_marker or from a view already inflated from it. Each inflate and
 * bind form without a component passes DataBindingUtil's default component on to the deprecated
 * form that takes one, and only those forms reach ViewDataBinding. The fields are final and set
 * once in the constructor, so a binding keeps the views it was created with.
 */
package io.moj.motion.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.base.R;

/**
 * Binding for R.layout.view_event_marker: the pin of a trip event and the bubble (left cap,
 * stretched middle, right cap) holding its text.
 */
public abstract class ViewEventMarkerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgLeft;

  @NonNull
  public final ImageView imgMarkerPin;

  /**
   * Typed as a plain View, unlike the two caps, so callers get only View methods on the middle
   * part.
   */
  @NonNull
  public final View imgMid;

  @NonNull
  public final ImageView imgRight;

  @NonNull
  public final TextView txtInfo;

  /**
   * The subclass passes the views in this order: imgLeft, imgMarkerPin, imgMid, imgRight, txtInfo.
   * Two ImageViews swapped here would still compile but point at the wrong views.
   */
  protected ViewEventMarkerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgLeft, ImageView imgMarkerPin, View imgMid, ImageView imgRight, TextView txtInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgLeft = imgLeft;
    this.imgMarkerPin = imgMarkerPin;
    this.imgMid = imgMid;
    this.imgRight = imgRight;
    this.txtInfo = txtInfo;
  }

  @NonNull
  public static ViewEventMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewEventMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewEventMarkerBinding>inflateInternal(inflater, R.layout.view_event_marker, root, attachToRoot, component);
  }

  @NonNull
  public static ViewEventMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewEventMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root is not added to any
    // view group.
    return ViewDataBinding.<ViewEventMarkerBinding>inflateInternal(inflater, R.layout.view_event_marker, null, false, component);
  }

  @NonNull
  public static ViewEventMarkerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewEventMarkerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the base binding type.
    return (ViewEventMarkerBinding)bind(component, view, R.layout.view_event_marker);
  }
}
