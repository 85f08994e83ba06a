/*
 * Concrete binding for the item_no_biz_map_mode row: it locates the row's views, owns the included
 * map binding, and turns the item and view model into a click listener on the row root. Each
 * setter stores its variable, sets its own bit in mDirtyFlags, notifies observers and requests a
 * rebind. executeBindings later takes and clears the flags under the lock, then applies the
 * current values. The included map binding is treated as part of this one: invalidation, pending
 * checks, the lifecycle owner and execution are all forwarded to it.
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

public class ItemNoBizMapModeBindingImpl extends ItemNoBizMapModeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Four binding slots: 0 is the root, 1 and 2 are the id-tagged views, and 3 is the include.
    // setIncludes(0, ...) records that the root holds one include tagged view_timeline_map, with
    // its binding stored in slot 3 and its layout being view_timeline_map.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0,
        new String[] {"view_timeline_map"},
        new int[] {3},
        new int[] {R.layout.view_timeline_map});
    // Maps view ids to slots so mapBindings puts containerEvents in slot 1 and eventContainer in
    // slot 2, matching the casts in the private constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.containerEvents, 1);
    sViewsWithIds.put(R.id.eventContainer, 2);
  }

  /**
   * One bit per source of change: 0x1 for full invalidation, 0x2 item, 0x4 itemStateListener, 0x8
   * itemPosition and 0x10 viewModel. It starts at -1 (all bits set), and the constructor resets it
   * to 0x1 through invalidateAll. It is only touched inside synchronized(this).
   */
  private long mDirtyFlags = -1L;

  public ItemNoBizMapModeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the inflated tree once and returns a 4-element array indexed as set up in
    // the static block.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemNoBizMapModeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.view.View) bindings[2]
        , (io.moj.motion.timeline.databinding.ViewTimelineMapBinding) bindings[3]);
    // Must run after super() has assigned mapLayout. It ties the child binding to this one.
    setContainedBinding(this.mapLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces the flags rather than OR-ing into them, because 0x1 already stands for
      // everything. The map is invalidated too, so a full rebind redraws both.
      mDirtyFlags = 0x1L;
    }
    mapLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included map counts as pending for this row, so a caller waiting on
    // hasPendingBindings also waits for the map.
    if (mapLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Dispatches by BR ids. An id this layout does not declare returns false and sets nothing. A
    // value of the wrong type throws ClassCastException at the cast.
    boolean variableSet = true;
    if (BR.item == variableId) {
      setItem((io.moj.motion.base.core.adapterDelegate.ItemModel) variable);
    }
    else if (BR.itemStateListener == variableId) {
      setItemStateListener((io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener) variable);
    }
    else if (BR.itemPosition == variableId) {
      setItemPosition((java.lang.Integer) variable);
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
      // Example: after construction the flags are 0x1. setItem makes them 0x3, and the next
      // executeBindings reads 0x3 and leaves 0.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  public void setItemStateListener(@Nullable io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener itemStateListener) {
    this.mItemStateListener = itemStateListener;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.itemStateListener);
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
  public void setViewModel(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarded so the included map binding uses the same lifecycle owner as this row.
    mapLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, because the binding was created with zero observed local fields and so has
    // none to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear happen under the same lock as the setters. A setter that runs during
      // the pass sets a fresh bit and requests another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Fields are copied to locals so the lambda below captures the values current at this pass.
    // Later setter calls take effect only on the next pass.
    io.moj.motion.base.core.adapterDelegate.ItemModel item = mItem;
    io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener itemStateListener = mItemStateListener;
    java.lang.Integer itemPosition = mItemPosition;
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel = mViewModel;
    // android:onClick="@{() -> viewModel.onItemClick(item)}" on the card
    if (viewModel != null && item != null) {
      // Installed only when both viewModel and item are non-null. A click then calls onItemClick
      // with the item captured above.
      getRoot().setOnClickListener(v -> viewModel.onItemClick(item));
    }
    // Runs the map's pending bindings after this row's own, so both are current when
    // executeBindings returns.
    executeBindingsOn(mapLayout);
  }
}
