/*
 * Concrete binding for item_timeline_event that fills the four views from a TimelineItem through
 * static adapters in TripCompletedEventBindingAdapter, and routes row clicks to the view model.
 * Each setter stores its variable, sets one bit of mDirtyFlags, notifies observers and asks for a
 * rebind. executeBindings takes and clears the flags under the lock. It then redraws all four
 * views whenever item is non-null, whichever bit was set. The click listener is installed once in
 * the constructor and reads mVm and mItemModel when the click happens.
 */
package io.moj.motion.timeline.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.timeline.BR;
import io.moj.motion.timeline.R;

public class ItemTimelineEventBindingImpl extends ItemTimelineEventBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 4 hold imgIcon, txtDescription, txtTime and txtTitle in that order, matching the
    // casts below. With the root in slot 0 that makes five slots.
    sViewsWithIds.put(R.id.imgIcon, 1);
    sViewsWithIds.put(R.id.txtDescription, 2);
    sViewsWithIds.put(R.id.txtTime, 3);
    sViewsWithIds.put(R.id.txtTitle, 4);
  }

  /**
   * Bits: 0x1 for full invalidation, 0x2 item, 0x4 itemModel, 0x8 itemPosition, 0x10 vehicle and
   * 0x20 vm. It starts at -1 and becomes 0x1 in the constructor. It is only touched inside
   * synchronized(this).
   */
  private long mDirtyFlags = -1L;

  public ItemTimelineEventBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemTimelineEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]);
    setRootTag(root);
    // Installed once rather than on every pass. The lambda reads the fields when clicked, so
    // setting vm or itemModel later takes effect without a rebind. A click while either is null
    // does nothing.
    root.setOnClickListener(v -> {
      if (mVm != null && mItemModel != null) {
        mVm.onItemClick(mItemModel);
      }
    });
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Replaces the flags with 0x1 and schedules a pass, which redraws every view as long as item
    // is set.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Dispatches by BR ids. Unknown ids return false and set nothing. A value of the wrong type
    // throws ClassCastException at the cast.
    boolean variableSet = true;
    if (BR.item == variableId) {
      setItem((io.moj.motion.data.cache.timeline.TimelineItem) variable);
    }
    else if (BR.itemModel == variableId) {
      setItemModel((io.moj.motion.base.core.adapterDelegate.ItemModel) variable);
    }
    else if (BR.itemPosition == variableId) {
      setItemPosition((java.lang.Integer) variable);
    }
    else if (BR.vehicle == variableId) {
      setVehicle((io.moj.java.sdk.model.Vehicle) variable);
    }
    else if (BR.vm == variableId) {
      setVm((io.moj.motion.timeline.viewmodel.TimelineHomeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable io.moj.motion.data.cache.timeline.TimelineItem item) {
    this.mItem = item;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  public void setItemModel(@Nullable io.moj.motion.base.core.adapterDelegate.ItemModel itemModel) {
    this.mItemModel = itemModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.itemModel);
    super.requestRebind();
  }

  @Override
  public void setItemPosition(@Nullable java.lang.Integer itemPosition) {
    this.mItemPosition = itemPosition;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.itemPosition);
    super.requestRebind();
  }

  @Override
  public void setVehicle(@Nullable io.moj.java.sdk.model.Vehicle vehicle) {
    this.mVehicle = vehicle;
    synchronized(this) {
      // Example: after construction (0x1), setItem and then setVehicle leave the flags at 0x1 |
      // 0x2 | 0x10 = 0x13 until the next pass clears them.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.vehicle);
    super.requestRebind();
  }

  @Override
  public void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm) {
    this.mVm = vm;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Snapshot and clear share the setters' lock, so a setter during the pass sets a new bit and
      // requests another pass.
      mDirtyFlags = 0;
    }
    io.moj.motion.data.cache.timeline.TimelineItem item = mItem;
    io.moj.motion.base.core.adapterDelegate.ItemModel itemModel = mItemModel;
    java.lang.Integer itemPosition = mItemPosition;
    io.moj.java.sdk.model.Vehicle vehicle = mVehicle;
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm = mVm;
    // All four adapters are skipped when item is null, so the views keep whatever they last
    // showed.
    if (item != null) {
      io.moj.motion.timeline.view.bindingadapter.TripCompletedEventBindingAdapter.setTimelineEventTitle(this.txtTitle, item);
      // The description also depends on vehicle, which is passed even when it is null.
      io.moj.motion.timeline.view.bindingadapter.TripCompletedEventBindingAdapter.setTimelineEventDesc(this.txtDescription, item, vehicle);
      io.moj.motion.timeline.view.bindingadapter.TripCompletedEventBindingAdapter.setTimelineEventImage(this.imgIcon, item);
      io.moj.motion.timeline.view.bindingadapter.TripCompletedEventBindingAdapter.setTimelineEventTime(this.txtTime, item);
    }
  }
}
