/*
 * Gives callers a typed handle on the item_timeline_event layout: an icon, three text views and
 * five bindable variables. Instances come from the static inflate and bind factories. These pass
 * the layout id to the data binding runtime, which creates the concrete subclass that fills the
 * view fields. Getters return the stored variables. The abstract setters leave storing, dirty
 * tracking and the rebind to the subclass, which fills the views from item and vehicle and sends
 * row clicks to vm together with itemModel.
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
 * Binding for R.layout.item_timeline_event: its views with ids, and the variables the layout is bound to.
 */
public abstract class ItemTimelineEventBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView imgIcon;

  @NonNull
  public final android.widget.TextView txtDescription;

  @NonNull
  public final android.widget.TextView txtTime;

  @NonNull
  public final android.widget.TextView txtTitle;

  /**
   * Source for the title, description, icon and time. While it is null the subclass leaves all
   * four views untouched.
   */
  @Bindable
  protected io.moj.motion.data.cache.timeline.TimelineItem mItem;

  /**
   * Passed to vm.onItemClick when the row is clicked. The subclass reads it at click time, not at
   * bind time.
   */
  @Bindable
  protected io.moj.motion.base.core.adapterDelegate.ItemModel mItemModel;

  @Bindable
  protected java.lang.Integer mItemPosition;

  /**
   * Passed alongside item when the subclass sets the description. It may be null.
   */
  @Bindable
  protected io.moj.java.sdk.model.Vehicle mVehicle;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mVm;

  /**
   * The four views arrive in binding slot order 1 to 4: icon, description, time, title.
   */
  protected ItemTimelineEventBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView imgIcon, android.widget.TextView txtDescription, android.widget.TextView txtTime, android.widget.TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.txtDescription = txtDescription;
    this.txtTime = txtTime;
    this.txtTitle = txtTitle;
  }

  public abstract void setItem(@Nullable io.moj.motion.data.cache.timeline.TimelineItem item);

  @Nullable
  public io.moj.motion.data.cache.timeline.TimelineItem getItem() {
    return mItem;
  }

  public abstract void setItemModel(@Nullable io.moj.motion.base.core.adapterDelegate.ItemModel itemModel);

  @Nullable
  public io.moj.motion.base.core.adapterDelegate.ItemModel getItemModel() {
    return mItemModel;
  }

  public abstract void setItemPosition(@Nullable java.lang.Integer itemPosition);

  @Nullable
  public java.lang.Integer getItemPosition() {
    return mItemPosition;
  }

  public abstract void setVehicle(@Nullable io.moj.java.sdk.model.Vehicle vehicle);

  @Nullable
  public io.moj.java.sdk.model.Vehicle getVehicle() {
    return mVehicle;
  }

  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineHomeViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ItemTimelineEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument form with the default component from DataBindingUtil, which
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTimelineEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id under root and attaches it only when attachToRoot
    // is true.
    return ViewDataBinding.<ItemTimelineEventBinding>inflateInternal(inflater, R.layout.item_timeline_event, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTimelineEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTimelineEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the caller must add the returned root itself.
    return ViewDataBinding.<ItemTimelineEventBinding>inflateInternal(inflater, R.layout.item_timeline_event, null, false, component);
  }

  @NonNull
  public static ItemTimelineEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTimelineEventBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_timeline_event.
    return (ItemTimelineEventBinding)bind(component, view, R.layout.item_timeline_event);
  }
}
