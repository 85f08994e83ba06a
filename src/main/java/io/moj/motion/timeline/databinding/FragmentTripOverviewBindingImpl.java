/*
 * Concrete binding for fragment_trip_overview that maps the view tree, holds the vm, and keeps
 * three included-layout bindings in step with it. The static tables tell mapBindings which views
 * fill which of the nine slots. The constructor casts those slots into the parent's fields and
 * registers the nested bindings as contained ones. Setters and invalidation record bits in
 * mDirtyFlags and request a rebind. executeBindings then consumes those bits to hand vm to two of
 * the includes and to flush all three.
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

public class FragmentTripOverviewBindingImpl extends FragmentTripOverviewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Nine slots in total: 0 is the root, 1 to 4 are views with ids, 5 is contentGroup, and 6 to 8
    // hold the bindings of the layouts included under slot 5, in the order of the three arrays.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(5,
        new String[] {"view_trip_events", "fragment_trip_time_address_new", "view_item_trip_details"},
        new int[] {6, 7, 8},
        new int[] {R.layout.view_trip_events, R.layout.fragment_trip_time_address_new, R.layout.view_item_trip_details});
    // Maps view ids to their slots so mapBindings can place them; views not listed here and not
    // included are left out of the array.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.container_map, 1);
    sViewsWithIds.put(R.id.tripDetailsProgress, 2);
    sViewsWithIds.put(R.id.txtBehavior, 3);
    sViewsWithIds.put(R.id.txtOverview, 4);
  }

  /**
   * Bit 0x1 means rebind everything and bit 0x2 means vm changed; starting at -1L marks all bits
   * dirty before the first pass.
   */
  private long mDirtyFlags = -1L;

  public FragmentTripOverviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentTripOverviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (io.moj.motion.base.widget.TouchPassthroughScrollView) bindings[0]
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.FrameLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.LinearLayout) bindings[5]
        , (io.moj.motion.timeline.databinding.ViewTripEventsBinding) bindings[6]
        , (io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding) bindings[7]
        , (io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding) bindings[8]);
    // Resets the tag that the layout gave contentGroup for mapping, so the view carries no
    // leftover tag afterwards.
    this.contentGroup.setTag(null);
    // Makes this binding the containing binding of each include, so a rebind requested by an
    // include is routed through this one.
    setContainedBinding(this.viewEvent);
    setContainedBinding(this.viewTripDetail);
    setContainedBinding(this.viewTripStats);
    // Tags the root so DataBindingUtil can later find this binding from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces the flags with 0x1 alone; this drops the initial -1L, but 0x1 still satisfies the
      // 0x3 test in executeBindings.
      mDirtyFlags = 0x1L;
    }
    // The includes are invalidated too, because their own dirty state is separate from this
    // binding's flags.
    viewEvent.invalidateAll();
    viewTripDetail.invalidateAll();
    viewTripStats.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Any pending work in a nested binding counts as pending here, since executeBindings flushes
    // them.
    if (viewEvent.hasPendingBindings()) {
      return true;
    }
    if (viewTripDetail.hasPendingBindings()) {
      return true;
    }
    if (viewTripStats.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.vm == variableId) {
      setVm((io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel) variable);
    }
    else {
      // An unknown id returns false so the caller knows this layout has no such variable; only
      // BR.vm is accepted.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm) {
    this.mVm = vm;
    synchronized(this) {
      // Bit 0x2 is ORed in, not assigned, so an earlier pending 0x1 is kept.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    // Each include gets the same lifecycle owner, so any LiveData it observes follows this
    // binding's lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    viewEvent.setLifecycleOwner(lifecycleOwner);
    viewTripDetail.setLifecycleOwner(lifecycleOwner);
    viewTripStats.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observable local fields (count 0), so no field change ever triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Flags are read and cleared under the lock, so a setVm that runs after the snapshot
    // re-dirties the binding and schedules another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm = mVm;
    // 0x3 covers both invalidate-all and vm-changed; for example, after setVm the flags are 0x2,
    // and 0x2 & 0x3 = 2, so vm is forwarded.
    if ((dirtyFlags & 0x3L) != 0) {
      this.viewTripDetail.setVm(vm);
      this.viewTripStats.setVm(vm);
    }
    // Runs each include's pending bindings now, so the forwarded vm shows up in the same pass.
    executeBindingsOn(viewEvent);
    executeBindingsOn(viewTripDetail);
    executeBindingsOn(viewTripStats);
  }
}
