package io.moj.motion.base;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the binding class of each layout of the base package: by the layout id for
 * DataBindingUtil, and by the "layout/<name>_0" tag of a layout's root for included layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  private static final String TAG_VIEW_EVENT_MARKER = "layout/view_event_marker_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.view_event_marker) {
      Object tag = view.getTag();
      if (TAG_VIEW_EVENT_MARKER.equals(tag)) {
        return new io.moj.motion.base.databinding.ViewEventMarkerBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for view_event_marker is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No base layout has a <merge> root.
    if (views == null || views.length == 0) {
      return null;
    }
    return getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    return TAG_VIEW_EVENT_MARKER.equals(tag) ? R.layout.view_event_marker : 0;
  }

  /** The base layouts bind no variables. */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
