/*
 * Exposes the filter button image and the title and subtitle TextViews of view_high_toolbar_new,
 * plus the TimelineHomeViewModel the layout is bound to. The model lives in the @Bindable field
 * mVm; getVm reads it, and it is written only through the subclass's setVm. The static inflate and
 * bind overloads forward to ViewDataBinding helpers with this layout id. They use
 * DataBindingUtil's default component unless one is passed.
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
 * Binding for R.layout.view_high_toolbar_new: its views with ids, and the variables the layout is bound to.
 */
public abstract class ViewHighToolbarNewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnFilter;

  @NonNull
  public final android.widget.TextView txtSubtitle;

  @NonNull
  public final android.widget.TextView txtTitle;

  /**
   * Null until setVm runs. It is protected so the subclass can assign it directly before notifying
   * listeners.
   */
  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineHomeViewModel mVm;

  protected ViewHighToolbarNewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnFilter, android.widget.TextView txtSubtitle, android.widget.TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFilter = btnFilter;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  /**
   * Declared here so callers holding the base type can set the model;
   * ViewHighToolbarNewBindingImpl stores it and flags a rebind.
   */
  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel vm);

  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineHomeViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ViewHighToolbarNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewHighToolbarNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewHighToolbarNewBinding>inflateInternal(inflater, R.layout.view_high_toolbar_new, root, attachToRoot, component);
  }

  @NonNull
  public static ViewHighToolbarNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and attachToRoot false, leaving the caller to add the returned root to a
    // hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewHighToolbarNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewHighToolbarNewBinding>inflateInternal(inflater, R.layout.view_high_toolbar_new, null, false, component);
  }

  @NonNull
  public static ViewHighToolbarNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewHighToolbarNewBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewHighToolbarNewBinding)bind(component, view, R.layout.view_high_toolbar_new);
  }
}
