/*
 * Concrete binding for view_timeline_map. It locates the overlay and the map view by id through
 * mapBindings, tags the root so bind can later return this instance, and marks itself dirty. The
 * layout has no variables or observed fields, so setVariable rejects every id, onFieldChange
 * ignores changes and executeBindings only takes and clears the dirty mask.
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

public class ViewTimelineMapBindingImpl extends ViewTimelineMapBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The root takes slot 0, so the two ids use slots 1 and 2 and mapBindings gets size 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.clOverlay, 1);
    sViewsWithIds.put(R.id.mapView, 2);
  }

  /**
   * -1 sets every bit. The constructor's invalidateAll reduces it to 0x1, and a rebind clears it.
   */
  private long mDirtyFlags = -1L;

  public ViewTimelineMapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ViewTimelineMapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (com.google.android.gms.maps.MapView) bindings[2]);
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
    {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
