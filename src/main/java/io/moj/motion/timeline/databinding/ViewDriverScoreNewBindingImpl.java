/*
 * Binds a driver-score layout of nine views to a single variable, vm, a TimelineDetailsViewModel.
 * Dirty bits record why a rebind is needed: 0x1 when the observed trip-detail MutableLiveData
 * reports a change, 0x2 for a new vm, and 0x4 for full invalidation. executeBindings re-reads the
 * LiveData and its Trip when any of these bits is set, then pushes that Trip to eight
 * TripOverviewBindingAdapter methods. The score layout's visibility comes from a boolean resource,
 * which is read only on full invalidation.
 */
package io.moj.motion.timeline.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.base.R;
import io.moj.motion.timeline.BR;
import io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel;

public class ViewDriverScoreNewBindingImpl extends ViewDriverScoreNewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private long mDirtyFlags = -1L;

  public ViewDriverScoreNewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings gathers the nine bound views into an array by binding index, which the private
    // constructor then spreads into fields.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ViewDriverScoreNewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 1 reserves slot 0 for the LiveData observed in executeBindings. Index
    // 0 is scoreLayout, 1 to 4 hold the driver-score views, and 5 to 8 hold the average-score
    // views.
    super(bindingComponent, root, 1
        , (com.hookedonplay.decoviewlib.DecoView) bindings[5]
        , (com.hookedonplay.decoviewlib.DecoView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.dvDriverAverageScore.setTag(null);
    this.dvDriverScore.setTag(null);
    this.scoreLayout.setTag(null);
    this.tvDriverAverageNoScoreText.setTag(null);
    this.tvDriverAverageScoreLabel.setTag(null);
    this.tvDriverAverageScoreValue.setTag(null);
    this.tvDriverNoScoreText.setTag(null);
    this.tvDriverScoreLabel.setTag(null);
    this.tvDriverScoreValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 covers every input at once: the executeBindings masks 0x7 and 0x4 both match it.
        mDirtyFlags = 0x4L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // vm is the only variable this layout declares; any other id returns false.
    if (BR.vm == variableId) {
      setVm((io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel) variable);
      variableSet= true;
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable TimelineDetailsViewModel Vm) {
    // Setting vm raises 0x2, so the next pass fetches the new vm's LiveData and moves the slot-0
    // registration over to it.
    this.mVm = Vm;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the LiveData registered in executeBindings; no other slot exists, so every other
    // id returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeVmTripDetailLiveData((androidx.lifecycle.MutableLiveData<io.moj.java.sdk.model.Trip>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeVmTripDetailLiveData(androidx.lifecycle.MutableLiveData<io.moj.java.sdk.model.Trip> VmTripDetailLiveData, int fieldId) {
    // Only a whole-value change (BR._all) marks the binding dirty and returns true to request a
    // rebind; other field ids are ignored.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm = mVm;
    int vmTripScoringEnabledViewVISIBLEViewGONE = 0;
    androidx.lifecycle.MutableLiveData<io.moj.java.sdk.model.Trip> vmTripDetailLiveData = null;
    io.moj.java.sdk.model.Trip vmTripDetailLiveDataValue = null;

    // Any of the three bits causes the LiveData and its current value to be fetched again, so the
    // adapters below always get the latest Trip.
    if ((dirtyFlags & 0x7L) != 0) {



                if (vm != null) {
                    // read vm.vmTripDetailLiveData
                    vmTripDetailLiveData = vm.getTripDetailLiveData();
                }
                // Points slot 0 at whichever LiveData was just found, so later value changes come
                // back through onFieldChange.
                updateLiveDataRegistration(0, vmTripDetailLiveData);


                // The Trip stays null when vm, its LiveData or the LiveData's value is missing,
                // and the adapters receive that null.
                if (vmTripDetailLiveData != null) {
                    // read vm.vmTripDetailLiveData.getValue()
                    vmTripDetailLiveDataValue = vmTripDetailLiveData.getValue();
                }
    }

    // This block is reached only through the constructor or invalidateAll; a new vm or a trip
    // update alone does not re-check the resource.
    if ((dirtyFlags & 0x4L) != 0) {

                // driver scoring is switched on or off by a resource flag
                Resources resources = getRoot().getContext().getResources();
                boolean scoringEnabled = resources != null
                        && resources.getBoolean(R.bool.timeline_driver_scoring_enabled);
                dirtyFlags |= scoringEnabled ? 0x10L : 0x8L;
                // Null resources count as disabled, which gives GONE.
                vmTripScoringEnabledViewVISIBLEViewGONE = scoringEnabled ? android.view.View.VISIBLE : android.view.View.GONE;
    }
    // Kept inside the 0x4 case because the local defaults to 0, which equals View.VISIBLE, so
    // applying it on other passes would show the layout whatever the resource says.
    if ((dirtyFlags & 0x4L) != 0) {

        this.scoreLayout.setVisibility(vmTripScoringEnabledViewVISIBLEViewGONE);
    }
    // Example: the LiveData emits a new Trip, onFieldChange sets 0x1, and 0x1 & 0x7 is nonzero, so
    // all eight views are refreshed from the same Trip value.
    if ((dirtyFlags & 0x7L) != 0) {

        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailAvgDriverScore(this.dvDriverAverageScore, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailDriverScore(this.dvDriverScore, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailAvgDriverNoScore(this.tvDriverAverageNoScoreText, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailAvgDriverScoreLabel(this.tvDriverAverageScoreLabel, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailAvgDriverScoreValue(this.tvDriverAverageScoreValue, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailDriverNoScore(this.tvDriverNoScoreText, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailDriverScoreLabel(this.tvDriverScoreLabel, vmTripDetailLiveDataValue);
        io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailDriverScoreValue(this.tvDriverScoreValue, vmTripDetailLiveDataValue);
    }
  }
}
