/*
 * Exposes the three tag TextViews of the view_biz_tags layout as final fields. It also offers
 * static entry points that either inflate that layout or attach to a view already inflated from
 * it. Every inflate overload ends in ViewDataBinding.inflateInternal with this layout id, and both
 * bind overloads end in the shared bind helper. The overloads without a component argument pass
 * DataBindingUtil's default component. The layout declares no variables, so callers only read the
 * view fields.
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
 * Binding for R.layout.view_biz_tags: its views with ids, and the variables the layout is bound to.
 */
public abstract class ViewBizTagsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView businessTag;

  @NonNull
  public final android.widget.TextView commuteTag;

  @NonNull
  public final android.widget.TextView privateTag;

  /**
   * Called by the concrete subclass once it has located each view; the int tells the base class
   * how many observable fields the subclass tracks.
   */
  protected ViewBizTagsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView businessTag, android.widget.TextView commuteTag, android.widget.TextView privateTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.businessTag = businessTag;
    this.commuteTag = commuteTag;
    this.privateTag = privateTag;
  }

  @NonNull
  public static ViewBizTagsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBizTagsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewBizTagsBinding>inflateInternal(inflater, R.layout.view_biz_tags, root, attachToRoot, component);
  }

  @NonNull
  public static ViewBizTagsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root to
    // a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBizTagsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewBizTagsBinding>inflateInternal(inflater, R.layout.view_biz_tags, null, false, component);
  }

  @NonNull
  public static ViewBizTagsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewBizTagsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view passed in is expected to be the root of a view_biz_tags layout; the result is cast
    // to this type.
    return (ViewBizTagsBinding)bind(component, view, R.layout.view_biz_tags);
  }
}
