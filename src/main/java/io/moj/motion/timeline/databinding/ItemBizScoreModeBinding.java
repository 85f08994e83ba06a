/*
 * Declares the typed binding for the score-mode item layout: public final fields for the two score
 * texts, the DecoView and four tabs, plus four bindable variables with getters here and setters in
 * the generated subclass. Every inflate and bind entry point resolves to ViewDataBinding with
 * item_biz_score_mode, so the object returned is the generated subclass. Getters return the last
 * stored value and are null before the matching setter runs.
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
 * Binding for R.layout.item_biz_score_mode: its views with ids, and the variables the layout is bound to.
 */
public abstract class ItemBizScoreModeBinding extends ViewDataBinding {
  /**
   * Text view handed, together with the item, to TripCompletedBindingAdapter.setupTripScoreText on
   * each binding pass.
   */
  @NonNull
  public final android.widget.TextView thisTripScore;

  @NonNull
  public final android.widget.TextView thisTripScoreText;

  /**
   * View from the DecoView library, handed the item through setupTripScoreView on each binding
   * pass.
   */
  @NonNull
  public final com.hookedonplay.decoviewlib.DecoView thisTripScoreView;

  @NonNull
  public final android.widget.ImageView tabScore;

  @NonNull
  public final android.widget.ImageView tabMap;

  @NonNull
  public final android.widget.ImageView tabTag;

  @NonNull
  public final android.widget.ImageView tabEvent;

  /**
   * Read by the subclass's binding pass and by its row click handler. It is null until setItem
   * runs.
   */
  @Bindable
  protected io.moj.motion.base.core.adapterDelegate.ItemModel mItem;

  @Bindable
  protected io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener mItemStateListener;

  @Bindable
  protected java.lang.Integer mItemPosition;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mViewModel;

  /**
   * The argument order must match the slot casts in the subclass constructor, since both are
   * positional.
   */
  protected ItemBizScoreModeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView thisTripScore, android.widget.TextView thisTripScoreText, com.hookedonplay.decoviewlib.DecoView thisTripScoreView, android.widget.ImageView tabScore, android.widget.ImageView tabMap, android.widget.ImageView tabTag, android.widget.ImageView tabEvent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thisTripScore = thisTripScore;
    this.thisTripScoreText = thisTripScoreText;
    this.thisTripScoreView = thisTripScoreView;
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
  public static ItemBizScoreModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Binds with the default component, because the four-argument overload that takes one is
    // deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizScoreModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBizScoreModeBinding>inflateInternal(inflater, R.layout.item_biz_score_mode, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBizScoreModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizScoreModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and no attach, so the returned root is not added to any view group.
    return ViewDataBinding.<ItemBizScoreModeBinding>inflateInternal(inflater, R.layout.item_biz_score_mode, null, false, component);
  }

  @NonNull
  public static ItemBizScoreModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBizScoreModeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_biz_score_mode.
    return (ItemBizScoreModeBinding)bind(component, view, R.layout.item_biz_score_mode);
  }
}
