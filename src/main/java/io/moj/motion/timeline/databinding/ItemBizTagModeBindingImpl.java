/*
 * Concrete binding for the tag-mode item, with an included chip layout bound as a child. The
 * constructor fills fields from slots, registers the child, and wires four tabs to the item-state
 * listener; there is no row click here. On a binding pass it unwraps the timeline item when the
 * item is a TimelineItemModel. Only when the item or full-refresh bit is set does it copy purpose,
 * notes and three tag selections into the views, or clear them. invalidateAll, hasPendingBindings
 * and setLifecycleOwner each forward to the child, and every pass ends by running the child's
 * bindings.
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

public class ItemBizTagModeBindingImpl extends ItemBizTagModeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Sized 8 like the bindings array. Index 0 is the layout holding the include, and the include
    // itself lands in slot 7 as a ViewBizTagsBinding.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0,
        new String[] {"view_biz_tags"},
        new int[] {7},
        new int[] {R.layout.view_biz_tags});
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 6 are the views with ids. Slot 7 is filled from the include table above rather
    // than from this map.
    sViewsWithIds.put(R.id.addNotesEditText, 1);
    sViewsWithIds.put(R.id.purposeEditText, 2);
    sViewsWithIds.put(R.id.tabScore, 3);
    sViewsWithIds.put(R.id.tabMap, 4);
    sViewsWithIds.put(R.id.tabTag, 5);
    sViewsWithIds.put(R.id.tabEvent, 6);
  }

  /**
   * Bits are 0x1 full refresh, 0x2 item, 0x4 listener, 0x8 position and 0x10 view model. Only 0x1
   * and 0x2 affect the views in executeBindings.
   */
  private long mDirtyFlags = -1L;

  public ItemBizTagModeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ItemBizTagModeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[1]
        , (android.widget.EditText) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (io.moj.motion.timeline.databinding.ViewBizTagsBinding) bindings[7]);
    // Makes this binding the container of the included one, so the child's rebind requests are
    // routed through this binding.
    setContainedBinding(this.bizTags);
    setRootTag(root);
    // Tabs read the listener and position at tap time. A tap with either unset does nothing.
    this.tabScore.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "score");
      }
    });
    this.tabMap.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "map");
      }
    });
    this.tabTag.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "tag");
      }
    });
    this.tabEvent.setOnClickListener(v -> {
      if (mItemStateListener != null && mItemPosition != null) {
        mItemStateListener.notifyViewStateChanged(mItemPosition, "event");
      }
    });
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidates the child too, so the chip binding also reruns on the next pass.
    bizTags.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending if either this binding or the included one has work left.
    if (bizTags.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Unknown ids return false. A value of the wrong type throws ClassCastException at the cast.
    if (BR.item == variableId) {
      setItem((io.moj.motion.base.core.adapterDelegate.ItemModel) variable);
    }
    else if (BR.itemStateListener == variableId) {
      setItemStateListener((io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener) variable);
    }
    else if (BR.itemPosition == variableId) {
      setItemPosition((java.lang.Integer) variable);
    }
    else if (BR.viewModel == variableId) {
      setViewModel((io.moj.motion.timeline.viewmodel.TimelineHomeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable io.moj.motion.base.core.adapterDelegate.ItemModel item) {
    this.mItem = item;
    synchronized(this) {
      // Sets bit 0x2, one of the two bits in the 0x3 mask that gates the text and chip updates.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  public void setItemStateListener(@Nullable io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener itemStateListener) {
    this.mItemStateListener = itemStateListener;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.itemStateListener);
    super.requestRebind();
  }

  @Override
  public void setItemPosition(@Nullable java.lang.Integer itemPosition) {
    this.mItemPosition = itemPosition;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.itemPosition);
    super.requestRebind();
  }

  @Override
  public void setViewModel(@Nullable io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the owner on to the child so both bindings use the same lifecycle owner.
    bizTags.setLifecycleOwner(lifecycleOwner);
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
    io.moj.motion.base.core.adapterDelegate.ItemModel item = mItem;
    io.moj.motion.timeline.view.adapterdelegate.OnItemStateChangedListener itemStateListener = mItemStateListener;
    java.lang.Integer itemPosition = mItemPosition;
    io.moj.motion.timeline.viewmodel.TimelineHomeViewModel viewModel = mViewModel;
    // Any other item type, or null, yields null and sends the pass to the clearing branch.
    io.moj.motion.data.cache.timeline.TimelineItem timelineItem = item instanceof io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel.TimelineItemModel
        ? ((io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel.TimelineItemModel) item).getTimelineItem() : null;
    // Mask 0x3 is the full-refresh or item bit. Example: after only setItemPosition the mask is
    // 0x8, and 0x8 & 0x3 = 0, so neither branch runs and text typed into the edit texts stays as
    // it is.
    if ((dirtyFlags & 0x3L) != 0 && timelineItem != null && timelineItem.getResult() != null) {
      this.purposeEditText.setText(timelineItem.getResult().getPurpose());
      this.addNotesEditText.setText(timelineItem.getResult().getNotes());
      java.util.List<String> tags = timelineItem.getResult().getTags();
      android.content.res.Resources res = getRoot().getResources();
      // A chip is selected when the tag list contains the matching string from resources. A null
      // list leaves all three unselected.
      this.bizTags.businessTag.setSelected(tags != null && tags.contains(res.getString(R.string.timeline_tag_type_business)));
      this.bizTags.privateTag.setSelected(tags != null && tags.contains(res.getString(R.string.timeline_tag_type_private)));
      this.bizTags.commuteTag.setSelected(tags != null && tags.contains(res.getString(R.string.timeline_tag_type_commute)));
    } else if ((dirtyFlags & 0x3L) != 0) {
      // This branch runs on an item change or full refresh when there is no result. It empties
      // both fields and unselects all chips, so the row keeps nothing from its previous item.
      this.purposeEditText.setText(null);
      this.addNotesEditText.setText(null);
      this.bizTags.businessTag.setSelected(false);
      this.bizTags.privateTag.setSelected(false);
      this.bizTags.commuteTag.setSelected(false);
    }
    // Runs the child's own pending bindings after this layout's updates, whether or not anything
    // here changed.
    executeBindingsOn(bizTags);
  }
}
