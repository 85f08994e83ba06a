/*
 * Concrete binding for the no-driver score item, which tracks pending work in the long bitmask
 * mDirtyFlags under synchronized(this). Only setItem raises a dirty bit (0x1) and requests a
 * rebind. The position, view model and listener setters only store their values, and
 * executeBindings never reads them. When executeBindings finds the item bit or the full-invalidate
 * bit 0x10 set, it hands the current item, even if null, to three TripCompletedBindingAdapter
 * methods, one for each score view. No observable fields are registered, so onFieldChange never
 * asks for a rebind.
 */
package io.moj.motion.timeline.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.base.core.adapterDelegate.ItemModel;
import io.moj.motion.timeline.BR;
import io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener;
import io.moj.motion.timeline.view.bindingadapter.TripCompletedBindingAdapter;
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel;

public class ItemDriverScoreNoDriverBindingImpl extends ItemDriverScoreNoDriverBinding {

  /**
   * Both stay null, so mapBindings is given no included layouts and no extra id-to-index map.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * Starts with every bit set, but the constructor's invalidateAll replaces this with 0x10 before
   * any binding runs.
   */
  private long mDirtyFlags = -1L;

  public ItemDriverScoreNoDriverBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings collects the layout's four bound views into an array by binding index; the
    // private constructor depends on that index order.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemDriverScoreNoDriverBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 0 means nothing is observed. The array indices (0 container, 1
    // DecoView, 2 score text, 3 label text) do not follow the parameter order.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (com.hookedonplay.decoviewlib.DecoView) bindings[1]
        );
    // Clears the tags the layout used to locate the views; setRootTag then ties this binding to
    // its root view.
    this.containerVehicleTimelineDriverScore.setTag(null);
    this.thisTripScore.setTag(null);
    this.thisTripScoreText.setTag(null);
    this.thisTripScoreView.setTag(null);
    setRootTag(root);
    // Forces a first full pass so the views are filled even if setItem is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 lies outside the item bit; executeBindings tests the mask 0x11, so full
        // invalidation and an item change both run the same block.
        mDirtyFlags = 0x10L;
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
    // Returns false for any id outside the four variables, which tells the caller that this layout
    // does not declare that variable.
    boolean variableSet = true;
    if (BR.item == variableId) {
      setItem((ItemModel) variable);
    }
    else if (BR.itemPosition == variableId) {
      setItemPosition((Integer) variable);
    }
    else if (BR.viewModel == variableId) {
      setViewModel((TimelineHomeViewModel) variable);
    }
    else if (BR.itemStateListener == variableId) {
      setItemStateListener((OnItemStateChangedListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable ItemModel Item) {
    // The value is stored before the bit is set and the rebind is requested, so the pass that runs
    // sees the new item.
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
  @Override
  public void setItemPosition(@Nullable Integer ItemPosition) {
    // Only stores the value: no dirty bit is set and no rebind is requested, and executeBindings
    // does not read it.
    this.mItemPosition = ItemPosition;
  }
  @Override
  public void setViewModel(@Nullable TimelineHomeViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
  @Override
  public void setItemStateListener(@Nullable OnItemStateChangedListener ItemStateListener) {
    this.mItemStateListener = ItemStateListener;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is copied and cleared under the lock, so a setter that runs during binding raises
      // fresh bits for the next pass instead of losing them.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ItemModel item = mItem;

    // Example: once the first pass has cleared the mask, setItem sets 0x1, and 0x1 & 0x11 is
    // nonzero, so all three adapters run again, with null if the item was cleared.
    if ((dirtyFlags & 0x11L) != 0) {
      TripCompletedBindingAdapter.setupTripScoreText(this.thisTripScore, item);
      TripCompletedBindingAdapter.setupTripCoreThisTxt(this.thisTripScoreText, item);
      TripCompletedBindingAdapter.setupTripScoreView(this.thisTripScoreView, item);
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
