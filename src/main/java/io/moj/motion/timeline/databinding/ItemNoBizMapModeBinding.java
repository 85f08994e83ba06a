/*
 * Gives callers a typed handle on the item_no_biz_map_mode layout: two plain views, the binding of
 * an included timeline map layout, and four bindable variables. Instances come from the static
 * inflate and bind factories. These pass the layout id to the data binding runtime, which builds
 * the concrete subclass, and that subclass fills the final view fields through the protected
 * constructor. The getters return the stored variables directly. The abstract setters leave
 * storing, dirty tracking and rebinding to the subclass.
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
 * Binding for R.layout.item_no_biz_map_mode: its views with ids, and the variables the layout is bound to.
 */
public abstract class ItemNoBizMapModeBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View containerEvents;

  @NonNull
  public final android.view.View eventContainer;

  @NonNull
  public final io.moj.motion.timeline.databinding.ViewTimelineMapBinding mapLayout;

  @Bindable
  protected io.moj.motion.base.core.adapterDelegate.ItemModel mItem;

  @Bindable
  protected io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener mItemStateListener;

  @Bindable
  protected java.lang.Integer mItemPosition;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the binding watches, and the subclass
   * passes 0. The three views arrive in binding slot order 1, 2 and 3.
   */
  protected ItemNoBizMapModeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View containerEvents, android.view.View eventContainer, io.moj.motion.timeline.databinding.ViewTimelineMapBinding mapLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerEvents = containerEvents;
    this.eventContainer = eventContainer;
    this.mapLayout = mapLayout;
  }

  public abstract void setItem(@Nullable io.moj.motion.base.core.adapterDelegate.ItemModel item);

  @Nullable
  public io.moj.motion.base.core.adapterDelegate.ItemModel getItem() {
    return mItem;
  }

  public abstract void setItemStateListener(@Nullable io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener itemStateListener);

  @Nullable
  public io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener getItemStateListener() {
    return mItemStateListener;
  }

  public abstract void setItemPosition(@Nullable java.lang.Integer itemPosition);

  @Nullable
  public java.lang.Integer getItemPosition() {
    return mItemPosition;
  }

  public abstract void setViewModel(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineHomeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemNoBizMapModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument form, using the default component set through
    // DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNoBizMapModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id under root, attaches it only when attachToRoot is
    // true, and returns the binding created for the inflated view.
    return ViewDataBinding.<ItemNoBizMapModeBinding>inflateInternal(inflater, R.layout.item_no_biz_map_mode, root, attachToRoot, component);
  }

  @NonNull
  public static ItemNoBizMapModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNoBizMapModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the returned root is detached and must be
    // added to a parent by the caller.
    return ViewDataBinding.<ItemNoBizMapModeBinding>inflateInternal(inflater, R.layout.item_no_biz_map_mode, null, false, component);
  }

  @NonNull
  public static ItemNoBizMapModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNoBizMapModeBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast assumes the view was inflated from
    // item_no_biz_map_mode.
    return (ItemNoBizMapModeBinding)bind(component, view, R.layout.item_no_biz_map_mode);
  }
}
