/*
 * Typed handle onto the fragment_timeline_old layout: it exposes the layout's views as final
 * fields, holds a TimelineHomeViewModel as the vm variable, and offers static factories that
 * either inflate the layout or wrap a view already inflated. Every factory ends in the data
 * binding library's inflateInternal or bind with R.layout.fragment_timeline_old, which builds the
 * concrete binding that fills these fields; setVm is implemented there.
 */
package io.moj.motion.timeline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nex3z.flowlayout.FlowLayout;

import io.moj.motion.timeline.R;
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel;

public abstract class FragmentTimelineOldBinding extends ViewDataBinding {
  @NonNull
  public final Button btnExportResult;

  @NonNull
  public final FlowLayout containerAppliedFilters;

  @NonNull
  public final View containerExportResults;

  @NonNull
  public final View containerFilterDate;

  @NonNull
  public final LinearLayout linearExportTripResult;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final RecyclerView recyclerFilter;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout test;

  /**
   * Current view model, returned by getVm and null until one is set.
   */
  @Bindable
  protected TimelineHomeViewModel mVm;

  /**
   * Binding of an included toolbar layout, not a plain view; it carries its own variables and
   * pending bindings.
   */
  @NonNull
  public final ViewHighToolbarNewBinding toolbar;

  /**
   * _localFieldCount is the number of observed objects the subclass tracks; each view argument
   * must already be resolved from the inflated layout.
   */
  protected FragmentTimelineOldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnExportResult, FlowLayout containerAppliedFilters, View containerExportResults,
      View containerFilterDate, LinearLayout linearExportTripResult, RecyclerView recycler,
      RecyclerView recyclerFilter, SwipeRefreshLayout refreshLayout, LinearLayout test,
      ViewHighToolbarNewBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnExportResult = btnExportResult;
    this.containerAppliedFilters = containerAppliedFilters;
    this.containerExportResults = containerExportResults;
    this.containerFilterDate = containerFilterDate;
    this.linearExportTripResult = linearExportTripResult;
    this.recycler = recycler;
    this.recyclerFilter = recyclerFilter;
    this.refreshLayout = refreshLayout;
    this.test = test;
    this.toolbar = toolbar;
  }

  public abstract void setVm(@Nullable TimelineHomeViewModel vm);

  @Nullable
  public TimelineHomeViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentTimelineOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; pass attachToRoot false when the caller adds the
    // returned root view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineOldBinding>inflateInternal(inflater, R.layout.fragment_timeline_old, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTimelineOldBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params apply and the view is not attached
    // anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineOldBinding>inflateInternal(inflater, R.layout.fragment_timeline_old, null, false, component);
  }

  @NonNull
  public static FragmentTimelineOldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineOldBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from fragment_timeline_old; the cast assumes the view came
    // from that layout.
    return (FragmentTimelineOldBinding)bind(component, view, R.layout.fragment_timeline_old);
  }
}
