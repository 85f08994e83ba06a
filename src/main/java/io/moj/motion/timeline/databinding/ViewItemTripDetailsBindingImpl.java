/*
 * Fills the trip statistics rows from a TimelineDetailsViewModel. setVm, or setVariable with
 * BR.vm, stores the model, sets dirty bit 0x2 and requests a rebind. executeBindings then fetches
 * the model's trip LiveData, registers it as observed field 0 and reads its current Trip. It hands
 * each of the eight TextViews, with a stat type string, to TripOverviewBindingAdapter. When that
 * LiveData changes, onFieldChange sets bit 0x1 so the same full pass runs again.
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

public class ViewItemTripDetailsBindingImpl extends ViewItemTripDetailsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvDistanceValue, 1);
    sViewsWithIds.put(R.id.tvDistanceLabel, 2);
    sViewsWithIds.put(R.id.tvDurationValue, 3);
    sViewsWithIds.put(R.id.tvDurationLabel, 4);
    sViewsWithIds.put(R.id.tvAvgSpeedValue, 5);
    sViewsWithIds.put(R.id.tvAvgSpeedLabel, 6);
    sViewsWithIds.put(R.id.tvMaxSpeedValue, 7);
    sViewsWithIds.put(R.id.tvMaxSpeedLabel, 8);
  }

  /**
   * Bit 0x1 comes from invalidateAll or a trip LiveData change, and bit 0x2 from setVm.
   * hasPendingBindings reports true while any bit is set.
   */
  private long mDirtyFlags = -1L;

  public ViewItemTripDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 9: slot 0 is the root, and slots 1 to 8 are the ids registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ViewItemTripDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 reserves one observed-field slot, index 0, which holds the trip LiveData.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]);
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
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only one field is observed, so any change marks a full rebind. Returning true tells the base
    // class to schedule executeBindings.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm = mVm;
    // A null model yields a null LiveData, which then leads to an unregistering call and a null
    // trip.
    androidx.lifecycle.MutableLiveData<io.moj.java.sdk.model.Trip> tripLiveData = vm != null ? vm.getTripDetailLiveData() : null;
    // Slot 0 replaces any LiveData observed from an earlier model, so switching models stops
    // updates from the old trip. Observation delivers changes only once a lifecycle owner is set
    // on the binding.
    updateLiveDataRegistration(0, tripLiveData);
    // getValue can still be null if the LiveData holds no trip yet; in that case the adapters
    // receive null too.
    io.moj.java.sdk.model.Trip trip = tripLiveData != null ? tripLiveData.getValue() : null;
    // The stat type strings are resolved on each rebind from the root view's resources.
    android.content.res.Resources res = getRoot().getResources();
    // Both views of a pair receive the same stat type string; only the adapter method differs
    // between value and label. All eight calls run on every pass, whichever dirty bit triggered
    // it.
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatTitle(this.tvDistanceValue, trip, res.getString(R.string.stats_type_distance));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatSubTitle(this.tvDistanceLabel, trip, res.getString(R.string.stats_type_distance));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatTitle(this.tvDurationValue, trip, res.getString(R.string.stats_type_duration));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatSubTitle(this.tvDurationLabel, trip, res.getString(R.string.stats_type_duration));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatTitle(this.tvAvgSpeedValue, trip, res.getString(R.string.stats_type_avgspeed_detail));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatSubTitle(this.tvAvgSpeedLabel, trip, res.getString(R.string.stats_type_avgspeed_detail));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatTitle(this.tvMaxSpeedValue, trip, res.getString(R.string.stats_type_maxspeed_detail));
    io.moj.motion.timeline.view.bindingadapter.TripOverviewBindingAdapter.setDetailStatSubTitle(this.tvMaxSpeedLabel, trip, res.getString(R.string.stats_type_maxspeed_detail));
  }
}
