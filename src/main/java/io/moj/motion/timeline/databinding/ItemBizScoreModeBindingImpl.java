/*
 * Concrete binding for the score-mode item. It maps seven views by id, wires a row click to the
 * view model and four tab clicks to the item-state listener. On each binding pass it hands the
 * current item to three TripCompletedBindingAdapter methods for the two text views and the
 * DecoView. Setters mark one dirty bit and request a rebind. executeBindings takes and clears the
 * mask under the lock, then runs the adapters. Unlike the tag item, the adapters run on every pass
 * whatever bit is set, so even a position change reruns them.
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

public class ItemBizScoreModeBindingImpl extends ItemBizScoreModeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 7 follow the constructor's cast order: two text views, the DecoView, then the
    // four tabs.
    sViewsWithIds.put(R.id.thisTripScore, 1);
    sViewsWithIds.put(R.id.thisTripScoreText, 2);
    sViewsWithIds.put(R.id.thisTripScoreView, 3);
    sViewsWithIds.put(R.id.tabScore, 4);
    sViewsWithIds.put(R.id.tabMap, 5);
    sViewsWithIds.put(R.id.tabTag, 6);
    sViewsWithIds.put(R.id.tabEvent, 7);
  }

  /**
   * Bits 0x1 (full), 0x2 item, 0x4 listener, 0x8 position and 0x10 view model. Starting with all
   * bits set keeps the binding pending from creation.
   */
  private long mDirtyFlags = -1L;

  public ItemBizScoreModeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eight slots cover index 0 and the seven mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ItemBizScoreModeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (com.hookedonplay.decoviewlib.DecoView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]);
    setRootTag(root);
    // The row click forwards the item current at tap time, and is skipped while either the view
    // model or the item is null.
    root.setOnClickListener(v -> {
      if (mViewModel != null && mItem != null) {
        mViewModel.onItemClick(mItem);
      }
    });
    // Each tab reports its own mode string with the row position. With no listener or position
    // set, the tap is ignored.
    this.tabScore.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "score");
      }
    });
    this.tabMap.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "map");
      }
    });
    this.tabTag.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "tag");
      }
    });
    this.tabEvent.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "event");
      }
    });
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Collapses the mask to the single full-refresh bit. The scheduled pass runs the adapters
      // either way.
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
    // A mismatched value type throws ClassCastException at the cast, and unknown ids return false.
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
      // Example: setItem then setItemPosition before the pass runs leaves mask 0x2 | 0x8 = 0xA,
      // and one scheduled pass handles both.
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
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing observable is registered, so no field change can trigger a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear happen together, so a setter racing with this pass sets its bit for the
      // next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    io.moj.motion.base.core.adapterDelegate.ItemModel item = mItem;
    io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener itemStateListener = mItemStateListener;
    java.lang.Integer itemPosition = mItemPosition;
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel = mViewModel;
    // The item is passed even when it is null, and the dirty snapshot is not consulted, so every
    // pass reruns all three adapters.
    io.moj.motion.timeline.view.bindingadapter.TripCompletedBindingAdapter.setupTripScoreText(this.thisTripScore, item);
    io.moj.motion.timeline.view.bindingadapter.TripCompletedBindingAdapter.setupTripCoreThisTxt(this.thisTripScoreText, item);
    io.moj.motion.timeline.view.bindingadapter.TripCompletedBindingAdapter.setupTripScoreView(this.thisTripScoreView, item);
  }
}
