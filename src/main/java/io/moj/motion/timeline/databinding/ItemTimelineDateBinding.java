/*
 * Gives callers a typed handle on the item_timeline_date layout, whose only id-tagged view is the
 * title TextView. Instances come from the static inflate and bind factories. These pass the layout
 * id to the data binding runtime, which creates the concrete subclass, and that subclass fills
 * txtTimelineTitle through the protected constructor. The layout declares no bindable variables,
 * so the binding itself never writes the title text.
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
 * Binding for R.layout.item_timeline_date: its views with ids, and the variables the layout is bound to.
 */
public abstract class ItemTimelineDateBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView txtTimelineTitle;

  /**
   * Called by the subclass with _localFieldCount 0 and the TextView found in binding slot 1.
   */
  protected ItemTimelineDateBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView txtTimelineTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtTimelineTitle = txtTimelineTitle;
  }

  @NonNull
  public static ItemTimelineDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument form with the default component from DataBindingUtil, which
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTimelineDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id under root and attaches it only when attachToRoot
    // is true.
    return ViewDataBinding.<ItemTimelineDateBinding>inflateInternal(inflater, R.layout.item_timeline_date, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTimelineDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTimelineDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the returned root is detached and must be
    // added by the caller.
    return ViewDataBinding.<ItemTimelineDateBinding>inflateInternal(inflater, R.layout.item_timeline_date, null, false, component);
  }

  @NonNull
  public static ItemTimelineDateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTimelineDateBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_timeline_date.
    return (ItemTimelineDateBinding)bind(component, view, R.layout.item_timeline_date);
  }
}
