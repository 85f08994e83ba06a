/*
 * Declares typed handles for the filter results screen: two Buttons, a RecyclerView, the
 * SwipeRefreshLayout around it, and the TimelineHomeViewModel variable vm. The static inflate and
 * bind methods both end in DataBinderMapperImpl.getDataBinder. For this layout that method builds
 * a FragmentTimelineFilterResultsBindingImpl, the subclass that fills these fields and implements
 * setVm.
 */
package io.moj.motion.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.timeline.R;

/**
 * Binding for R.layout.fragment_timeline_filter_results: its views with ids, and the variables the layout is bound to.
 */
public abstract class FragmentTimelineFilterResultsBinding extends ViewDataBinding {
  /**
   * Each view field is set once in the constructor from the views the subclass maps by id, so it
   * is not null on a bound instance.
   */
  @NonNull
  public final android.widget.Button btnExportResult;

  @NonNull
  public final android.widget.Button btnRefreshTrips;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recycler;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mVm;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0.
   */
  protected FragmentTimelineFilterResultsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnExportResult, android.widget.Button btnRefreshTrips, androidx.recyclerview.widget.RecyclerView recycler, androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnExportResult = btnExportResult;
    this.btnRefreshTrips = btnRefreshTrips;
    this.recycler = recycler;
    this.refreshLayout = refreshLayout;
  }

  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineHomeViewModel getVm() {
    return mVm;
  }

  /**
   * Uses the default binding component; attachToRoot works as in LayoutInflater and adds the view
   * to root when it is true.
   */
  @NonNull
  public static FragmentTimelineFilterResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineFilterResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineFilterResultsBinding>inflateInternal(inflater, R.layout.fragment_timeline_filter_results, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static FragmentTimelineFilterResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineFilterResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineFilterResultsBinding>inflateInternal(inflater, R.layout.fragment_timeline_filter_results, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout; the cast holds because the mapper builds
   * FragmentTimelineFilterResultsBindingImpl for R.layout.fragment_timeline_filter_results.
   */
  @NonNull
  public static FragmentTimelineFilterResultsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineFilterResultsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTimelineFilterResultsBinding)bind(component, view, R.layout.fragment_timeline_filter_results);
  }
}
