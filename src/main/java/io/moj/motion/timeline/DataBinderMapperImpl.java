/*
 * Maps each layout of the timeline module to its binding. getDataBinder turns a layout id into a
 * new *BindingImpl built on the inflated view. getLayoutId turns a root view's tag into that
 * layout id. convertBrIdToString turns a BR variable id back into its name. Both static tables are
 * filled once, when the class loads, and are only read after that. collectDependencies adds the
 * base adapters mapper, so that library's ids are resolved alongside the ones listed here.
 */
package io.moj.motion.timeline;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the binding class of each timeline layout: by the layout id for DataBindingUtil, and by
 * the "layout/<name>_0" tag of a layout's root for included layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are root tags and values are R.layout ids; for example "layout/item_trip_event_0" gives
   * R.layout.item_trip_event.
   */
  private static final HashMap<String, Integer> LAYOUT_IDS_BY_TAG = new HashMap<>();

  static {
    // Each entry pairs with one branch of getDataBinder below. A layout added to one table needs
    // the other as well, or its binding can be found by id but not by tag, or the reverse.
    LAYOUT_IDS_BY_TAG.put("layout/fragment_timeline_filter_results_0", R.layout.fragment_timeline_filter_results);
    LAYOUT_IDS_BY_TAG.put("layout/fragment_timeline_new_0", R.layout.fragment_timeline_new);
    LAYOUT_IDS_BY_TAG.put("layout/fragment_timeline_old_0", R.layout.fragment_timeline_old);
    LAYOUT_IDS_BY_TAG.put("layout/fragment_trip_behaviour_0", R.layout.fragment_trip_behaviour);
    LAYOUT_IDS_BY_TAG.put("layout/fragment_trip_detail_new_0", R.layout.fragment_trip_detail_new);
    LAYOUT_IDS_BY_TAG.put("layout/fragment_trip_overview_0", R.layout.fragment_trip_overview);
    LAYOUT_IDS_BY_TAG.put("layout/fragment_trip_time_address_new_0", R.layout.fragment_trip_time_address_new);
    LAYOUT_IDS_BY_TAG.put("layout/item_biz_event_0", R.layout.item_biz_event);
    LAYOUT_IDS_BY_TAG.put("layout/item_biz_event_mode_0", R.layout.item_biz_event_mode);
    LAYOUT_IDS_BY_TAG.put("layout/item_biz_map_mode_0", R.layout.item_biz_map_mode);
    LAYOUT_IDS_BY_TAG.put("layout/item_biz_score_mode_0", R.layout.item_biz_score_mode);
    LAYOUT_IDS_BY_TAG.put("layout/item_biz_tag_mode_0", R.layout.item_biz_tag_mode);
    LAYOUT_IDS_BY_TAG.put("layout/item_driver_score_no_driver_0", R.layout.item_driver_score_no_driver);
    LAYOUT_IDS_BY_TAG.put("layout/item_no_biz_map_mode_0", R.layout.item_no_biz_map_mode);
    LAYOUT_IDS_BY_TAG.put("layout/item_timeline_date_0", R.layout.item_timeline_date);
    LAYOUT_IDS_BY_TAG.put("layout/item_timeline_event_0", R.layout.item_timeline_event);
    LAYOUT_IDS_BY_TAG.put("layout/item_trip_event_0", R.layout.item_trip_event);
    LAYOUT_IDS_BY_TAG.put("layout/view_biz_tags_0", R.layout.view_biz_tags);
    LAYOUT_IDS_BY_TAG.put("layout/view_driver_score_new_0", R.layout.view_driver_score_new);
    LAYOUT_IDS_BY_TAG.put("layout/view_high_toolbar_new_0", R.layout.view_high_toolbar_new);
    LAYOUT_IDS_BY_TAG.put("layout/view_item_trip_details_0", R.layout.view_item_trip_details);
    LAYOUT_IDS_BY_TAG.put("layout/view_timeline_map_0", R.layout.view_timeline_map);
    LAYOUT_IDS_BY_TAG.put("layout/view_trip_events_0", R.layout.view_trip_events);
  }

  /**
   * Compares layoutId with each timeline layout in turn and builds the matching binding around
   * view; that binding's constructor maps the child views and schedules the first bind. An id from
   * another module, or 0, matches no branch.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.fragment_timeline_filter_results) {
      return new io.moj.motion.timeline.databinding.FragmentTimelineFilterResultsBindingImpl(component, view);
    }
    else if (layoutId == R.layout.fragment_timeline_new) {
      return new io.moj.motion.timeline.databinding.FragmentTimelineNewBindingImpl(component, view);
    }
    else if (layoutId == R.layout.fragment_timeline_old) {
      return new io.moj.motion.timeline.databinding.FragmentTimelineOldBindingImpl(component, view);
    }
    else if (layoutId == R.layout.fragment_trip_behaviour) {
      return new io.moj.motion.timeline.databinding.FragmentTripBehaviourBindingImpl(component, view);
    }
    else if (layoutId == R.layout.fragment_trip_detail_new) {
      return new io.moj.motion.timeline.databinding.FragmentTripDetailNewBindingImpl(component, view);
    }
    else if (layoutId == R.layout.fragment_trip_overview) {
      return new io.moj.motion.timeline.databinding.FragmentTripOverviewBindingImpl(component, view);
    }
    else if (layoutId == R.layout.fragment_trip_time_address_new) {
      return new io.moj.motion.timeline.databinding.FragmentTripTimeAddressNewBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_biz_event) {
      return new io.moj.motion.timeline.databinding.ItemBizEventBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_biz_event_mode) {
      return new io.moj.motion.timeline.databinding.ItemBizEventModeBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_biz_map_mode) {
      return new io.moj.motion.timeline.databinding.ItemBizMapModeBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_biz_score_mode) {
      return new io.moj.motion.timeline.databinding.ItemBizScoreModeBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_biz_tag_mode) {
      return new io.moj.motion.timeline.databinding.ItemBizTagModeBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_driver_score_no_driver) {
      return new io.moj.motion.timeline.databinding.ItemDriverScoreNoDriverBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_no_biz_map_mode) {
      return new io.moj.motion.timeline.databinding.ItemNoBizMapModeBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_timeline_date) {
      return new io.moj.motion.timeline.databinding.ItemTimelineDateBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_timeline_event) {
      return new io.moj.motion.timeline.databinding.ItemTimelineEventBindingImpl(component, view);
    }
    else if (layoutId == R.layout.item_trip_event) {
      return new io.moj.motion.timeline.databinding.ItemTripEventBindingImpl(component, view);
    }
    else if (layoutId == R.layout.view_biz_tags) {
      return new io.moj.motion.timeline.databinding.ViewBizTagsBindingImpl(component, view);
    }
    else if (layoutId == R.layout.view_driver_score_new) {
      return new io.moj.motion.timeline.databinding.ViewDriverScoreNewBindingImpl(component, view);
    }
    else if (layoutId == R.layout.view_high_toolbar_new) {
      return new io.moj.motion.timeline.databinding.ViewHighToolbarNewBindingImpl(component, view);
    }
    else if (layoutId == R.layout.view_item_trip_details) {
      return new io.moj.motion.timeline.databinding.ViewItemTripDetailsBindingImpl(component, view);
    }
    else if (layoutId == R.layout.view_timeline_map) {
      return new io.moj.motion.timeline.databinding.ViewTimelineMapBindingImpl(component, view);
    }
    else if (layoutId == R.layout.view_trip_events) {
      return new io.moj.motion.timeline.databinding.ViewTripEventsBindingImpl(component, view);
    }
    // Null means layoutId is none of the timeline layouts checked above.
    return null;
  }

  /**
   * Delegates to the single-view getDataBinder; a null or empty array gives null before any
   * lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No timeline layout has a <merge> root.
    if (views == null || views.length == 0) {
      return null;
    }
    // Only views[0] is bound; any further views in the array are ignored.
    return getDataBinder(component, views[0], layoutId);
  }

  /**
   * Looks tag up in LAYOUT_IDS_BY_TAG: "layout/view_trip_events_0" gives
   * R.layout.view_trip_events, while a null tag or an unknown one such as "layout/other_0" gives
   * 0, which is never a valid resource id.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer id = LAYOUT_IDS_BY_TAG.get(tag);
    // The map holds boxed Integers, so a missing key has to be checked before unboxing; unboxing
    // null would throw NullPointerException.
    return id == null ? 0 : id;
  }

  /**
   * Gives the name of a BR id, for example BR.vm (9) gives "vm"; an id with no entry in BR_NAMES
   * gives null, as SparseArray.get does for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BR_NAMES.get(localId);
  }

  /**
   * Keyed by the BR constants, each mapped to a string spelled like its constant; filled once by
   * the static block below.
   */
  private static final SparseArray<String> BR_NAMES = new SparseArray<>();

  static {
    BR_NAMES.put(BR._all, "_all");
    BR_NAMES.put(BR.clickListener, "clickListener");
    BR_NAMES.put(BR.item, "item");
    BR_NAMES.put(BR.itemModel, "itemModel");
    BR_NAMES.put(BR.itemPosition, "itemPosition");
    BR_NAMES.put(BR.itemStateListener, "itemStateListener");
    BR_NAMES.put(BR.type, "type");
    BR_NAMES.put(BR.vehicle, "vehicle");
    BR_NAMES.put(BR.viewModel, "viewModel");
    BR_NAMES.put(BR.vm, "vm");
  }

  /**
   * Returns a new one-element list on each call, holding a fresh base adapters mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
