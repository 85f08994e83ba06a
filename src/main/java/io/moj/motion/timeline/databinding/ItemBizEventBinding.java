/*
 * Declares the icon and title views of the item_biz_event row layout and its two variables: the
 * row's ItemModel and the TimelineHomeViewModel that handles clicks. Static factories inflate or
 * bind the layout through ViewDataBinding, which produces ItemBizEventBindingImpl. That subclass
 * wires the row click and implements both setters.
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
 * Binding for R.layout.item_biz_event: its views with ids, and the variables the layout is bound to.
 */
public abstract class ItemBizEventBinding extends ViewDataBinding {
  /**
   * Icon view whose image the subclass sets from the item through a binding adapter.
   */
  @NonNull
  public final android.widget.ImageView imgIcon;

  /**
   * Title view whose text the subclass sets from the item through a binding adapter.
   */
  @NonNull
  public final android.widget.TextView txtTitle;

  /**
   * Row data; both the title and the icon are derived from it.
   */
  @Bindable
  protected io.moj.motion.base.core.adapterDelegate.ItemModel mItem;

  /**
   * Receiver of row clicks; a click does nothing while this or the item is null.
   */
  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mViewModel;

  /**
   * Called only by the subclass, with views from slots 1 and 2 of its mapping; no observable local
   * fields are tracked.
   */
  protected ItemBizEventBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView imgIcon, android.widget.TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.txtTitle = txtTitle;
  }

  /**
   * Implemented by the subclass, which also schedules a rebind so the row shows the new item.
   */
  public abstract void setItem(@Nullable io.moj.motion.base.core.adapterDelegate.ItemModel item);

  @Nullable
  public io.moj.motion.base.core.adapterDelegate.ItemModel getItem() {
    return mItem;
  }

  /**
   * Implemented by the subclass; the click listener reads the value at click time, so a later set
   * takes effect without rebinding.
   */
  public abstract void setViewModel(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineHomeViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default component, which may be null.
   */
  @NonNull
  public static ItemBizEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBizEventBinding>inflateInternal(inflater, R.layout.item_biz_event, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBizEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent; a list adapter usually passes its parent through the three-argument
   * form instead so layout params apply.
   */
  @NonNull
  @Deprecated
  public static ItemBizEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemBizEventBinding>inflateInternal(inflater, R.layout.item_biz_event, null, false, component);
  }

  @NonNull
  public static ItemBizEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps an existing row view; the cast assumes it came from item_biz_event.
   */
  @NonNull
  @Deprecated
  public static ItemBizEventBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemBizEventBinding)bind(component, view, R.layout.item_biz_event);
  }
}
