/*
 * Holds the views of view_driver_score_new: two DecoView rings, their score, label and no-score
 * TextViews, and the ConstraintLayout around them. It also holds the TimelineDetailsViewModel the
 * layout binds to. The view model sits in the @Bindable field mVm; getVm reads it, and the
 * abstract setVm leaves it to the concrete subclass to push the value into the views. The static
 * inflate overloads all reach inflateInternal with this layout id, and the bind overloads reach
 * the shared bind helper. When no component is given, both use DataBindingUtil's default
 * component.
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
 * Binding for R.layout.view_driver_score_new: its views with ids, and the variables the layout is bound to.
 */
public abstract class ViewDriverScoreNewBinding extends ViewDataBinding {
  @NonNull
  public final com.hookedonplay.decoviewlib.DecoView dvDriverAverageScore;

  @NonNull
  public final com.hookedonplay.decoviewlib.DecoView dvDriverScore;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout scoreLayout;

  @NonNull
  public final android.widget.TextView tvDriverAverageNoScoreText;

  @NonNull
  public final android.widget.TextView tvDriverAverageScoreLabel;

  @NonNull
  public final android.widget.TextView tvDriverAverageScoreValue;

  @NonNull
  public final android.widget.TextView tvDriverNoScoreText;

  @NonNull
  public final android.widget.TextView tvDriverScoreLabel;

  @NonNull
  public final android.widget.TextView tvDriverScoreValue;

  @Bindable
  protected io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel mVm;

  /**
   * Parameters arrive in the order the subclass extracts the views. The fields are final, so the
   * view references never change after construction.
   */
  protected ViewDriverScoreNewBinding(Object _bindingComponent, View _root, int _localFieldCount, com.hookedonplay.decoviewlib.DecoView dvDriverAverageScore, com.hookedonplay.decoviewlib.DecoView dvDriverScore, androidx.constraintlayout.widget.ConstraintLayout scoreLayout, android.widget.TextView tvDriverAverageNoScoreText, android.widget.TextView tvDriverAverageScoreLabel, android.widget.TextView tvDriverAverageScoreValue, android.widget.TextView tvDriverNoScoreText, android.widget.TextView tvDriverScoreLabel, android.widget.TextView tvDriverScoreValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dvDriverAverageScore = dvDriverAverageScore;
    this.dvDriverScore = dvDriverScore;
    this.scoreLayout = scoreLayout;
    this.tvDriverAverageNoScoreText = tvDriverAverageNoScoreText;
    this.tvDriverAverageScoreLabel = tvDriverAverageScoreLabel;
    this.tvDriverAverageScoreValue = tvDriverAverageScoreValue;
    this.tvDriverNoScoreText = tvDriverNoScoreText;
    this.tvDriverScoreLabel = tvDriverScoreLabel;
    this.tvDriverScoreValue = tvDriverScoreValue;
  }

  /**
   * Declared here so callers holding the base type can set the model; the subclass defines how the
   * model reaches the views.
   */
  public abstract void setVm(@Nullable io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel vm);

  /**
   * Returns mVm as it is, which stays null until a subclass assigns it.
   */
  @Nullable
  public io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ViewDriverScoreNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDriverScoreNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewDriverScoreNewBinding>inflateInternal(inflater, R.layout.view_driver_score_new, root, attachToRoot, component);
  }

  @NonNull
  public static ViewDriverScoreNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and its layout attributes have no
    // container to build params from.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDriverScoreNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewDriverScoreNewBinding>inflateInternal(inflater, R.layout.view_driver_score_new, null, false, component);
  }

  @NonNull
  public static ViewDriverScoreNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDriverScoreNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of a view_driver_score_new layout.
    return (ViewDriverScoreNewBinding)bind(component, view, R.layout.view_driver_score_new);
  }
}
