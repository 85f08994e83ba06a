/*
 * Binds the item_driver_score_no_driver layout to code. It keeps the four views found in that
 * layout as final fields, along with four bindable variables: item, item position, view model and
 * item-state listener. Setting those variables is left to a subclass, while the getters just
 * return the stored fields. Every static inflate and bind method ends in ViewDataBinding's
 * inflateInternal or bind with this layout id, and the shorter overloads supply DataBindingUtil's
 * default component. A subclass passes the views in through the protected constructor and so
 * decides which view fills which field.
 */
package io.moj.motion.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hookedonplay.decoviewlib.DecoView;

import io.moj.motion.base.core.adapterDelegate.ItemModel;
import io.moj.motion.timeline.R;
import io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener;
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel;

public abstract class ItemDriverScoreNoDriverBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout containerVehicleTimelineDriverScore;

  @NonNull
  public final TextView thisTripScore;

  @NonNull
  public final TextView thisTripScoreText;

  @NonNull
  public final DecoView thisTripScoreView;

  /**
   * Filled only by the subclass's setters, so this and the other bindable fields read as null
   * until one of them has been called.
   */
  @Bindable
  protected ItemModel mItem;

  @Bindable
  protected Integer mItemPosition;

  @Bindable
  protected TimelineHomeViewModel mViewModel;

  @Bindable
  protected OnItemStateChangedListener mItemStateListener;

  protected ItemDriverScoreNoDriverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout containerVehicleTimelineDriverScore, TextView thisTripScore,
      TextView thisTripScoreText, DecoView thisTripScoreView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerVehicleTimelineDriverScore = containerVehicleTimelineDriverScore;
    this.thisTripScore = thisTripScore;
    this.thisTripScoreText = thisTripScoreText;
    this.thisTripScoreView = thisTripScoreView;
  }

  /**
   * Each abstract setter decides for itself whether a new value marks the binding dirty; the
   * matching getter only reports the last stored value.
   */
  public abstract void setItem(@Nullable ItemModel item);

  @Nullable
  public TimelineHomeViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setItemPosition(@Nullable Integer itemPosition);

  @Nullable
  public ItemModel getItem() {
    return mItem;
  }

  public abstract void setViewModel(@Nullable TimelineHomeViewModel viewModel);

  @Nullable
  public Integer getItemPosition() {
    return mItemPosition;
  }

  public abstract void setItemStateListener(@Nullable OnItemStateChangedListener itemStateListener);

  @Nullable
  public OnItemStateChangedListener getItemStateListener() {
    return mItemStateListener;
  }

  /**
   * Uses DataBindingUtil's default component so that callers without a custom component can
   * inflate with a parent; attachToRoot decides whether the new view is added to root.
   */
  @NonNull
  public static ItemDriverScoreNoDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates this layout through ViewDataBinding with the component the caller supplies.
   */
  @NonNull
  @Deprecated
  public static ItemDriverScoreNoDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDriverScoreNoDriverBinding>inflateInternal(inflater, R.layout.item_driver_score_no_driver, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attaching, so the caller must add the returned root view to a
   * hierarchy itself.
   */
  @NonNull
  public static ItemDriverScoreNoDriverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDriverScoreNoDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDriverScoreNoDriverBinding>inflateInternal(inflater, R.layout.item_driver_score_no_driver, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout instead of inflating a new one; the
   * result is cast to this type.
   */
  public static ItemDriverScoreNoDriverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDriverScoreNoDriverBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDriverScoreNoDriverBinding)bind(component, view, R.layout.item_driver_score_no_driver);
  }
}
