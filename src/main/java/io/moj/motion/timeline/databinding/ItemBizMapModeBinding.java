/*
 * Declares the typed binding for the map-mode timeline item layout: one public final field per
 * view with an id, set once in the constructor, and four bindable variables whose setters are left
 * to the generated subclass. The static inflate and bind methods all funnel into ViewDataBinding
 * with this layout resource, so callers get the subclass instance back typed as this class.
 * Callers inflate or bind first, then set the variables. The getters just return whatever was last
 * stored, which is null until then.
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
 * Binding for R.layout.item_biz_map_mode: its views with ids, and the variables the layout is bound to.
 */
public abstract class ItemBizMapModeBinding extends ViewDataBinding {
  /**
   * Map view located in the layout by id and assigned once by the constructor.
   */
  @NonNull
  public final com.google.android.gms.maps.MapView mapView;

  @NonNull
  public final android.widget.ImageView tabScore;

  @NonNull
  public final android.widget.ImageView tabMap;

  @NonNull
  public final android.widget.ImageView tabTag;

  @NonNull
  public final android.widget.ImageView tabEvent;

  @Bindable
  protected io.moj.motion.base.core.adapterDelegate.ItemModel mItem;

  @Bindable
  protected io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener mItemStateListener;

  @Bindable
  protected java.lang.Integer mItemPosition;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mViewModel;

  /**
   * The local field count is handed to ViewDataBinding, which sizes its table of observed fields
   * from it.
   */
  protected ItemBizMapModeBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.gms.maps.MapView mapView, android.widget.ImageView tabScore, android.widget.ImageView tabMap, android.widget.ImageView tabTag, android.widget.ImageView tabEvent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mapView = mapView;
    this.tabScore = tabScore;
    this.tabMap = tabMap;
    this.tabTag = tabTag;
    this.tabEvent = tabEvent;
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
  public static ItemBizMapModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component, so only the deprecated overload needs one passed in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizMapModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBizMapModeBinding>inflateInternal(inflater, R.layout.item_biz_map_mode, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBizMapModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizMapModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attach, so the parent's layout params are not applied to the
    // root. Use the three-argument form when the parent is known.
    return ViewDataBinding.<ItemBizMapModeBinding>inflateInternal(inflater, R.layout.item_biz_map_mode, null, false, component);
  }

  @NonNull
  public static ItemBizMapModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizMapModeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_biz_map_mode.
    return (ItemBizMapModeBinding)bind(component, view, R.layout.item_biz_map_mode);
  }
}
