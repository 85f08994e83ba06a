/*
 * Concrete binding for the item_biz_event row that shows an ItemModel's title and icon and
 * forwards row clicks to TimelineHomeViewModel. setItem and setViewModel record their own dirty
 * bits and request a rebind. executeBindings then runs both adapters on the current item. The
 * click listener fixed in the constructor reads both fields when the click happens, so it needs no
 * rebind.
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

public class ItemBizEventBindingImpl extends ItemBizEventBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 and 2 hold the icon and title; slot 0 is the root, which receives the click
    // listener.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imgIcon, 1);
    sViewsWithIds.put(R.id.txtTitle, 2);
  }

  /**
   * Bits: 0x1 invalidate-all, 0x2 item changed, 0x4 view model changed; -1L marks all of them
   * dirty at first.
   */
  private long mDirtyFlags = -1L;

  public ItemBizEventBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ItemBizEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]);
    setRootTag(root);
    // The listener reads mViewModel and mItem each time it fires instead of capturing them, so it
    // always uses the latest values; if either is null the click is ignored.
    root.setOnClickListener(v -> {
      if (mViewModel != null && mItem != null) {
        mViewModel.onItemClick(mItem);
      }
    });
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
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
    boolean variableSet = true;
    // BR ids pick the setter; any other id returns false so the caller knows this row has no such
    // variable.
    if (BR.item == variableId) {
      setItem((io.moj.motion.base.core.adapterDelegate.ItemModel) variable);
    }
    else if (BR.viewModel == variableId) {
      setViewModel((io.moj.motion.timeline.viewmodel.TimelineHomeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable io.moj.motion.base.core.adapterDelegate.ItemModel item) {
    this.mItem = item;
    synchronized(this) {
      // Each setter ORs in its own bit, so setting both before the next frame leaves 0x6 and
      // produces a single pass.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  public void setViewModel(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so field changes never trigger a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Flags are read and cleared under the lock, so a set that comes after the snapshot schedules
    // a fresh pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    io.moj.motion.base.core.adapterDelegate.ItemModel item = mItem;
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel = mViewModel;
    // Both adapters run on every pass whatever the dirty bits are, and receive the item even when
    // it is null.
    io.moj.motion.timeline.view.bindingadapter.TripCompletedEventBindingAdapter.setEventTitle(this.txtTitle, item);
    io.moj.motion.timeline.view.bindingadapter.TripCompletedEventBindingAdapter.setEventImage(this.imgIcon, item);
  }
}
