/*
 * Concrete binding for a trip detail layout: it resolves thirteen view slots, including three
 * included bindings for driver score, time and address, and trip details, and passes its single
 * TimelineDetailsViewModel down to all three. A dirty-flag word guarded by this object's lock
 * records what changed. executeBindings takes and clears that word, pushes the model to the
 * children, and on a full refresh sets the driver score views' visibility from a boolean resource.
 * The children are observed as local fields 0 to 2, so their whole-object changes mark this
 * binding dirty.
 */
package io.moj.motion.timeline.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.timeline.BR;
import io.moj.motion.timeline.R;

public class FragmentTripDetailNewBindingImpl extends FragmentTripDetailNewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 1 includes the driver score layout into slot 4; slot 3 includes the time/address and
    // trip-details layouts into slots 5 and 6. The id map then places the remaining views in slots
    // 7 to 12.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(1, 
        new String[] {"view_driver_score_new"},
        new int[] {4},
        new int[] {io.moj.motion.timeline.R.layout.view_driver_score_new});
    sIncludes.setIncludes(3, 
        new String[] {"fragment_trip_time_address_new", "view_item_trip_details"},
        new int[] {5, 6},
        new int[] {io.moj.motion.timeline.R.layout.fragment_trip_time_address_new,
            io.moj.motion.timeline.R.layout.view_item_trip_details});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.igInfractions, 7);
    sViewsWithIds.put(R.id.container_map_and_navigations, 8);
    sViewsWithIds.put(R.id.container_map, 9);
    sViewsWithIds.put(R.id.ivMinimizeMap, 10);
    sViewsWithIds.put(R.id.tvTouchMapToPan, 11);
    sViewsWithIds.put(R.id.tripDetailsProgress, 12);
  }
  @NonNull
  private final ScrollView mboundView0;

  public FragmentTripDetailNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Resolves all 13 slots in one tree walk; the private constructor casts each entry by slot
    // number, so these indices must stay in step with the static block.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private FragmentTripDetailNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 3
      , (android.widget.FrameLayout) bindings[9]
      , (android.widget.FrameLayout) bindings[8]
      , (android.widget.LinearLayout) bindings[2]
      , (android.widget.LinearLayout) bindings[1]
      , (io.moj.motion.timeline.util.InfractionsGroupNew) bindings[7]
      , (android.widget.ImageView) bindings[10]
      , (android.widget.LinearLayout) bindings[3]
      , (android.widget.FrameLayout) bindings[12]
      , (android.widget.TextView) bindings[11]
      , (io.moj.motion.timeline.databinding.ViewDriverScoreNewBinding) bindings[4]
      , (io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding) bindings[6]
      , (io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding) bindings[5]
      );
    // Tag-located views have their tags cleared, then each included binding is registered as a
    // child before the root is tagged.
    this.containerRoadscoreCalculation.setTag(null);
    this.driverScoreGroup.setTag(null);
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.tripDetailsGroup.setTag(null);
    setContainedBinding(this.vDriverScore);
    setContainedBinding(this.vTripDetails);
    setContainedBinding(this.vTripTimeAddress);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Resets to flag 4 (0x10) alone, the full-refresh bit that drives both the visibility block
      // and the vm push in executeBindings.
      mDirtyFlags = 0x10L;
    }
    vDriverScore.invalidateAll();
    vTripTimeAddress.invalidateAll();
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
    // Pending if this binding has any flag set or any child has work queued; the checks stop at
    // the first hit.
    if (vDriverScore.hasPendingBindings()) {
      return true;
    }
    if (vTripTimeAddress.hasPendingBindings()) {
      return true;
    }
    if (vTripDetails.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.vm == variableId) {
      setVm((io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel Vm) {
    this.mVm = Vm;
    synchronized(this) {
      // Flag 3 (0x8) marks a new view model; it reaches the children on the next pass but does not
      // recompute driver score visibility.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    vDriverScore.setLifecycleOwner(lifecycleOwner);
    vTripTimeAddress.setLifecycleOwner(lifecycleOwner);
    vTripDetails.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Ids 0, 1 and 2 are the time/address, trip-details and driver-score children; each handler
    // sets its own bit only on a BR._all change.
    switch (localFieldId) {
      case 0 :
        return onChangeVTripTimeAddress((io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding) object, fieldId);
      case 1 :
        return onChangeVTripDetails((io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding) object, fieldId);
      case 2 :
        return onChangeVDriverScore((io.moj.motion.timeline.databinding.ViewDriverScoreNewBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeVTripTimeAddress(io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBinding VTripTimeAddress, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVTripDetails(io.moj.motion.timeline.databinding.ViewItemTripDetailsBinding VTripDetails, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVDriverScore(io.moj.motion.timeline.databinding.ViewDriverScoreNewBinding VDriverScore, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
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
    // Starts at 0, which is View.VISIBLE, so the driver score views stay shown unless the resource
    // turns them off.
    int vmVTimelineDetailsDriverScoringIsEnabledInt = 0;

    if ((dirtyFlags & 0x10L) != 0) {
        // driver score views are shown only when the scoring flag resource is enabled
        Resources resources = getRoot().getContext().getResources();
        boolean driverScoringEnabled;
        // With no Resources the flag falls back to false, which hides the driver score views.
        if (resources != null) {
            driverScoringEnabled = resources.getBoolean(io.moj.motion.base.R.bool.timeline_driver_scoring_enabled);
        } else {
            driverScoringEnabled = false;
        }
        dirtyFlags |= driverScoringEnabled ? 0x40L : 0x20L;
        if (!driverScoringEnabled) {
            vmVTimelineDetailsDriverScoringIsEnabledInt = android.view.View.GONE;
        }
    }
    // Only a full refresh reaches here. Example: resource false gives View.GONE for both
    // containers; true leaves 0 and they stay visible.
    if ((dirtyFlags & 0x10L) != 0) {
      this.containerRoadscoreCalculation.setVisibility(vmVTimelineDetailsDriverScoringIsEnabledInt);
      this.driverScoreGroup.setVisibility(vmVTimelineDetailsDriverScoringIsEnabledInt);
    }
    // 0x18 is vm (0x8) or full refresh (0x10): after setVm alone the bits are 0x8, so the three
    // children get the model while visibility is left untouched.
    if ((dirtyFlags & 0x18L) != 0) {
      this.vDriverScore.setVm(vm);
      this.vTripDetails.setVm(vm);
      this.vTripTimeAddress.setVm(vm);
    }
    // The children run their own pending bindings on every pass, even when only one of their bits
    // (0x1 to 0x4) was set here.
    executeBindingsOn(vDriverScore);
    executeBindingsOn(vTripTimeAddress);
    executeBindingsOn(vTripDetails);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): vTripTimeAddress
      flag 1 (0x2L): vTripDetails
      flag 2 (0x4L): vDriverScore
      flag 3 (0x8L): vm
      flag 4 (0x10L): null
      flag 5 (0x20L): driver scoring disabled
      flag 6 (0x40L): driver scoring enabled
    flag mapping end*/
}
