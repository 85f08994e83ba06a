/*
 * Finds the five views of the event-marker layout once in the root view, then hands them to the
 * base binding's constructor. The only pending state is mDirtyFlags: invalidateAll sets it to 1
 * and executeBindings clears it, so hasPendingBindings is true only between the two. setVariable
 * and onFieldChange return false for every id.
 */
package io.moj.motion.base.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import io.moj.motion.base.R;

/**
 * The layout has no bound variables, so there is nothing to execute.
 */
public class ViewEventMarkerBindingImpl extends ViewEventMarkerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The numbers are indexes into the array that mapBindings returns; the private constructor
    // reads slots 1 to 5, and the array is sized 6.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.img_left, 1);
    sViewsWithIds.put(R.id.img_marker_pin, 2);
    sViewsWithIds.put(R.id.img_mid, 3);
    sViewsWithIds.put(R.id.img_right, 4);
    sViewsWithIds.put(R.id.txt_info, 5);
  }

  /**
   * Starts as -1 (every bit set), so a pending binding is reported even before the constructor
   * calls invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ViewEventMarkerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ViewEventMarkerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.view.View) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[5]);
    setRootTag(root);
    // Marks the binding dirty and asks for a first binding pass as soon as the views are set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The flags are read and written only while holding this binding's own lock, as
    // hasPendingBindings and executeBindings also do.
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
