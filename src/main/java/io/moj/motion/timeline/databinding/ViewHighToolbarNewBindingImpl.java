/*
 * Concrete toolbar binding. It finds the three views with ids through mapBindings, tags the root,
 * and keeps a dirty bit mask guarded by its own monitor. Setting the view model, directly or
 * through setVariable with BR.vm, stores it, sets bit 0x2, notifies listeners of the vm property
 * and asks for a rebind. invalidateAll instead resets the mask to 0x1. executeBindings takes and
 * clears the mask under the lock and reads the current model.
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

public class ViewHighToolbarNewBindingImpl extends ViewHighToolbarNewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnFilter, 1);
    sViewsWithIds.put(R.id.txtSubtitle, 2);
    sViewsWithIds.put(R.id.txtTitle, 3);
  }

  /**
   * All bits are set at first, and the constructor's invalidateAll replaces them with 0x1. Bit 0x1
   * is what invalidateAll sets, bit 0x2 marks a new view model, and 0 means nothing is pending.
   */
  private long mDirtyFlags = -1L;

  public ViewHighToolbarNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 4: slot 0 holds the root and slots 1 to 3 hold the ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ViewHighToolbarNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]);
    setRootTag(root);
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
    // Any other id leaves the model untouched and reports false, so the caller knows this layout
    // has no such variable.
    if (BR.vm == variableId) {
      setVm((io.moj.motion.timeline.viewmodel.TimelineHomeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm) {
    this.mVm = vm;
    synchronized(this) {
      // The OR keeps any bit already pending, such as 0x1 from invalidateAll, so a later
      // executeBindings still sees both bits.
      mDirtyFlags |= 0x2L;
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
      mDirtyFlags = 0;
    }
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm = mVm;
  }
}
