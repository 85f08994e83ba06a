/*
 * Declares typed handles for the new timeline screen: Button btnGotIt, LinearLayout llOverlay, a
 * RecyclerView inside a SwipeRefreshLayout, the binding of the included view_high_toolbar_new
 * layout, and the TimelineHomeViewModel variable vm. Instances come from the static inflate and
 * bind methods, which lead to DataBinderMapperImpl and so to a FragmentTimelineNewBindingImpl.
 * That subclass fills the fields and passes vm on to highToolbar.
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
 * Binding for R.layout.fragment_timeline_new: its views with ids, and the variables the layout is bound to.
 */
public abstract class FragmentTimelineNewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnGotIt;

  @NonNull
  public final android.widget.LinearLayout llOverlay;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recycler;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

  /**
   * Holds the included layout's binding rather than a View; the toolbar's views are reached
   * through highToolbar and its root through highToolbar.getRoot().
   */
  @NonNull
  public final io.moj.motion.timeline.databinding.ViewHighToolbarNewBinding highToolbar;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mVm;

  /**
   * highToolbar arrives already constructed, created during the subclass's view mapping;
   * _localFieldCount is 0 for this screen.
   */
  protected FragmentTimelineNewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnGotIt, android.widget.LinearLayout llOverlay, androidx.recyclerview.widget.RecyclerView recycler, androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout, io.moj.motion.timeline.databinding.ViewHighToolbarNewBinding highToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGotIt = btnGotIt;
    this.llOverlay = llOverlay;
    this.recycler = recycler;
    this.refreshLayout = refreshLayout;
    this.highToolbar = highToolbar;
  }

  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineHomeViewModel getVm() {
    return mVm;
  }

  /**
   * Inflates the layout with the default component, attaching the result to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static FragmentTimelineNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineNewBinding>inflateInternal(inflater, R.layout.fragment_timeline_new, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so layout params from a container are not applied and the caller
   * attaches getRoot() itself.
   */
  @NonNull
  public static FragmentTimelineNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineNewBinding>inflateInternal(inflater, R.layout.fragment_timeline_new, null, false, component);
  }

  /**
   * Binds an existing view of fragment_timeline_new; the cast succeeds because the mapper returns
   * FragmentTimelineNewBindingImpl for that layout id.
   */
  @NonNull
  public static FragmentTimelineNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineNewBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTimelineNewBinding)bind(component, view, R.layout.fragment_timeline_new);
  }
}
