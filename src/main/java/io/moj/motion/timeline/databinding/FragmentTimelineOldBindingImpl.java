/*
 * Concrete binding for fragment_timeline_old: the constructor resolves all twelve view slots in
 * one pass, and a dirty-flag word records what changed so executeBindings pushes only pending
 * work. Its one variable, vm, is forwarded to the included toolbar binding, which is also observed
 * as local field 0 so that its changes mark this binding dirty. Invalidation, pending checks and
 * the lifecycle owner are passed down to the toolbar as well.
 */
package io.moj.motion.timeline.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.timeline.BR;
import io.moj.motion.timeline.R;

public class FragmentTimelineOldBindingImpl extends FragmentTimelineOldBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 1 holds an included view_high_toolbar_new whose binding lands in slot 6; with the id
    // map below, this fixes which index of the bindings array each constructor argument reads.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    sIncludes.setIncludes(1, 
        new String[] {"view_high_toolbar_new"},
        new int[] {6},
        new int[] {io.moj.motion.timeline.R.layout.view_high_toolbar_new});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.container_export_results, 4);
    sViewsWithIds.put(R.id.container_filter_date, 5);
    sViewsWithIds.put(R.id.btn_export_result, 7);
    sViewsWithIds.put(R.id.refresh_layout, 8);
    sViewsWithIds.put(R.id.test, 9);
    sViewsWithIds.put(R.id.recycler, 10);
    sViewsWithIds.put(R.id.recyclerFilter, 11);
  }
  @NonNull
  private final CoordinatorLayout mboundView0;
  @NonNull
  private final LinearLayout mboundView1;

  public FragmentTimelineOldBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree once and returns a 12-entry array indexed by the slot
    // numbers set up in the static block.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private FragmentTimelineOldBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
      , (android.widget.Button) bindings[7]
      , (com.nex3z.flowlayout.FlowLayout) bindings[3]
      , (android.view.View) bindings[4]
      , (android.view.View) bindings[5]
      , (android.widget.LinearLayout) bindings[2]
      , (androidx.recyclerview.widget.RecyclerView) bindings[10]
      , (androidx.recyclerview.widget.RecyclerView) bindings[11]
      , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[8]
      , (android.widget.LinearLayout) bindings[9]
      , (io.moj.motion.timeline.databinding.ViewHighToolbarNewBinding) bindings[6]
      );
    // Views found through layout tags rather than ids have their tags cleared once resolved; the
    // root is then tagged for this binding.
    this.containerAppliedFilters.setTag(null);
    this.linearExportTripResult.setTag(null);
    this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    setContainedBinding(this.toolbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Overwrites rather than ORs, leaving only flag 2 (0x4), which executeBindings treats as a
      // full refresh.
      mDirtyFlags = 0x4L;
    }
    toolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (toolbar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.vm == variableId) {
      setVm((io.moj.motion.timeline.viewmodel.TimelineHomeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel Vm) {
    this.mVm = Vm;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    toolbar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Local field 0 is the toolbar binding; any other id is not observed here and reports no
      // change.
      case 0 :
        return onChangeToolbar((io.moj.motion.timeline.databinding.ViewHighToolbarNewBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeToolbar(io.moj.motion.timeline.databinding.ViewHighToolbarNewBinding Toolbar, int fieldId) {
    // Only a whole-object change (BR._all) sets flag 0; single-property notifications return false
    // and leave this binding clean.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear in one locked step, so a change made while bindings run sets fresh bits
      // for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm = mVm;
    // 0x6 covers vm (0x2) and full refresh (0x4): after setVm the bits are 0x2, so the toolbar
    // gets the new model; a toolbar-only change (0x1) skips this and only re-runs the toolbar's
    // own bindings below.
    if ((dirtyFlags & 0x6L) != 0) {
      this.toolbar.setVm(vm);
    }
    executeBindingsOn(toolbar);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): toolbar
      flag 1 (0x2L): vm
      flag 2 (0x4L): null
    flag mapping end*/
}
