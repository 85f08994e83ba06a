/*
 * Fills the new timeline binding and keeps its included toolbar in step with it. The constructor
 * maps four views by id and the toolbar include into six slots, registers the toolbar as a
 * contained binding, tags the root and marks everything dirty. invalidateAll, hasPendingBindings
 * and setLifecycleOwner each act on highToolbar as well as on this binding. executeBindings hands
 * vm to the toolbar whenever vm or everything is dirty, then runs the toolbar's own pending
 * bindings.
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

public class FragmentTimelineNewBindingImpl extends FragmentTimelineNewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The include sits inside the view in slot 0, the root, and its binding takes slot 5, so
    // mapBindings needs 6 slots.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0,
        new String[] {"view_high_toolbar_new"},
        new int[] {5},
        new int[] {R.layout.view_high_toolbar_new});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnGotIt, 1);
    sViewsWithIds.put(R.id.llOverlay, 2);
    sViewsWithIds.put(R.id.recycler, 3);
    sViewsWithIds.put(R.id.refreshLayout, 4);
  }

  private long mDirtyFlags = -1L;

  public FragmentTimelineNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentTimelineNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
        , (io.moj.motion.timeline.databinding.ViewHighToolbarNewBinding) bindings[5]);
    // Makes highToolbar a contained binding, so its rebind requests go through this binding.
    setContainedBinding(this.highToolbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating the toolbar too means a full refresh also redraws the included layout.
    highToolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A change still pending in the toolbar counts as pending here, so the screen is not reported
    // settled while the toolbar is stale.
    if (highToolbar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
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
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the owner on, so LiveData bound inside the toolbar is observed with the same
    // lifecycle.
    highToolbar.setLifecycleOwner(lifecycleOwner);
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
    // Mask 0x3 covers both invalidateAll (0x1) and setVm (0x2). After construction the flags are
    // 0x1, so the first pass sets the toolbar's vm even if setVm was never called, passing null.
    if ((dirtyFlags & 0x3L) != 0) {
      this.highToolbar.setVm(vm);
    }
    // Runs the toolbar's pending bindings on every pass, after its vm has been set, so it shows
    // the new view model in this same pass.
    executeBindingsOn(highToolbar);
  }
}
