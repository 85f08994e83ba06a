/*
 * Fills the trip behaviour binding and drives its included trip details binding. The constructor
 * maps content, the two TextViews and the include into five slots, registers vTripDetails as
 * contained, tags the root and marks everything dirty. Invalidation, pending checks and the
 * lifecycle owner are all passed on to vTripDetails. executeBindings forwards vm to it when vm or
 * everything is dirty, then runs its pending bindings.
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

public class FragmentTripBehaviourBindingImpl extends FragmentTripBehaviourBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The include lies inside the view in slot 1, content, not directly under the root; its
    // binding takes slot 4, so the array has 5 slots.
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(1,
        new String[] {"view_item_trip_details"},
        new int[] {4},
        new int[] {R.layout.view_item_trip_details});
    // Only the two TextViews are found by id; content takes slot 1 without an entry here.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txtBehavior, 2);
    sViewsWithIds.put(R.id.txtOverview, 3);
  }

  private long mDirtyFlags = -1L;

  public FragmentTripBehaviourBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentTripBehaviourBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding) bindings[4]);
    // content is found through its view tag during mapBindings; that tag is cleared once content
    // is held in slot 1.
    this.content.setTag(null);
    setContainedBinding(this.vTripDetails);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating vTripDetails too makes a full refresh reach the included layout.
    vTripDetails.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding keeps this binding reported as pending.
    if (vTripDetails.hasPendingBindings()) {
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
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm) {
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
    // Gives the included binding the same owner, so LiveData bound there follows this screen's
    // lifecycle.
    vTripDetails.setLifecycleOwner(lifecycleOwner);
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
    io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm = mVm;
    // True for the 0x1 set by invalidateAll or the 0x2 set by setVm; on the first pass this passes
    // vm, which may still be null, to vTripDetails.
    if ((dirtyFlags & 0x3L) != 0) {
      this.vTripDetails.setVm(vm);
    }
    // Runs the included binding's pending work on every pass, after any new vm has been handed to
    // it.
    executeBindingsOn(vTripDetails);
  }
}
