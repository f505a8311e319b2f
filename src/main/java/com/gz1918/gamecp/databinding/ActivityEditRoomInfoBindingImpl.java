/*
 * Keeps the room screen's icon, name, notice and category views in step with four LiveData values
 * on EditRoomInfoViewModel. Three things set a bit in mDirtyFlags and ask for a rebind: setting
 * the view model, a LiveData change reported through onFieldChange, and invalidateAll.
 * executeBindings later takes those bits, re-reads only the sources they touch, re-registers the
 * LiveData observers and writes the new values to the views. After construction, every read or
 * write of mDirtyFlags is done under the object's lock.
 */
package com.gz1918.gamecp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gz1918.gamecp.R;
import com.gz1918.gamecp.audio_room.RoomType;
import com.gz1918.gamecp.audio_room.live_room.EditRoomInfoViewModel;
import com.gz1918.gamecp.common.BindingAdapters;

public class ActivityEditRoomInfoBindingImpl extends ActivityEditRoomInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps the ids of views that carry no expressions to slots 5 to 14 of the bindings array.
    // Slots 0 to 4 (root, icon, category, name, notice) are the bound views, which mapBindings
    // fills without this table.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.page_back, 5);
    sViewsWithIds.put(R.id.page_title, 6);
    sViewsWithIds.put(R.id.del_room_btn, 7);
    sViewsWithIds.put(R.id.iconWrap, 8);
    sViewsWithIds.put(R.id.roomIconText, 9);
    sViewsWithIds.put(R.id.right_arrow_3, 10);
    sViewsWithIds.put(R.id.nameWrap, 11);
    sViewsWithIds.put(R.id.noticeWrap, 12);
    sViewsWithIds.put(R.id.add_sub_room_btn, 13);
    sViewsWithIds.put(R.id.screen_view_container, 14);
  }
  @NonNull
  private final FrameLayout mboundView0;

  public ActivityEditRoomInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private ActivityEditRoomInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 4 is the number of LiveData slots watched, ids 0 to 3 in onFieldChange. The casts pick
    // each view from the slot assigned above.
    super(bindingComponent, root, 4
        , (TextView) bindings[13]
        , (TextView) bindings[2]
        , (FrameLayout) bindings[10]
        , (TextView) bindings[7]
        , (SimpleDraweeView) bindings[1]
        , (FrameLayout) bindings[8]
        , (TextView) bindings[3]
        , (FrameLayout) bindings[11]
        , (TextView) bindings[4]
        , (FrameLayout) bindings[12]
        , (ImageView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[9]
        , (FrameLayout) bindings[14]
        );
    // Clears the tags the layout put on the bound views once they have been located.
    this.category.setTag(null);
    this.icon.setTag(null);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.name.setTag(null);
    this.notice.setTag(null);
    setRootTag(root);
    // Marks a full bind, so the views get their first values on the next rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites rather than ORs. 0x20 is the full-refresh flag and is included in every mask
        // tested in executeBindings, so all four views are rewritten.
        mDirtyFlags = 0x20L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 2 is the binding id of viewModel
    if (2 == variableId) {
      setViewModel((EditRoomInfoViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable EditRoomInfoViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Flag 0x10 is in every mask, so a new view model re-reads all four LiveData sources and
      // moves the observer registrations to the new ones.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration: 0 icon, 1 name, 2 category, 3
    // desc. Any other slot is ignored.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelRoomIcon((MutableLiveData<String>) object, fieldId);
      case 1 :
        return onChangeViewModelRoomName((MutableLiveData<String>) object, fieldId);
      case 2 :
        return onChangeViewModelRoomCategory((MutableLiveData<RoomType>) object, fieldId);
      case 3 :
        return onChangeViewModelRoomDesc((MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelRoomIcon(MutableLiveData<String> ViewModelRoomIcon, int fieldId) {
    // LiveData changes arrive with fieldId 0. Only then is bit 0x1 set and true returned, so a
    // rebind follows; other field ids mark nothing.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelRoomName(MutableLiveData<String> ViewModelRoomName, int fieldId) {
    // Same rule as the icon, setting bit 0x2 for the name.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelRoomCategory(MutableLiveData<RoomType> ViewModelRoomCategory, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelRoomDesc(MutableLiveData<String> ViewModelRoomDesc, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags in one locked step. A change that arrives while views are being
    // written then sets a new bit for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String viewModelRoomIconGetValue = null;
    EditRoomInfoViewModel viewModel = mViewModel;
    RoomType viewModelRoomCategoryGetValue = null;
    String viewModelRoomDescGetValue = null;
    String viewModelRoomNameGetValue = null;
    MutableLiveData<String> viewModelRoomIcon = null;
    String viewModelRoomCategoryGetTitle = null;
    MutableLiveData<String> viewModelRoomName = null;
    MutableLiveData<String> viewModelRoomDesc = null;
    MutableLiveData<RoomType> viewModelRoomCategory = null;

    // 0x3f covers all six flags, and each block below tests its own source's bit together with
    // 0x10 and 0x20. Example: a name change leaves dirtyFlags at 0x2. That matches 0x32 but not
    // 0x31, 0x34 or 0x38, so only the name is re-read and only the name view is written.
    if ((dirtyFlags & 0x3fL) != 0) {


      if ((dirtyFlags & 0x31L) != 0) {

        if (viewModel != null) {
          // read viewModel.roomIcon
          viewModelRoomIcon = viewModel.getRoomIcon();
        }
        // Watches this LiveData under slot 0, replacing any earlier source there. A null source
        // leaves the slot unwatched and the value null.
        updateLiveDataRegistration(0, viewModelRoomIcon);


        if (viewModelRoomIcon != null) {
          // read viewModel.roomIcon.getValue()
          viewModelRoomIconGetValue = viewModelRoomIcon.getValue();
        }
      }
      if ((dirtyFlags & 0x32L) != 0) {

        if (viewModel != null) {
          // read viewModel.roomName
          viewModelRoomName = viewModel.getRoomName();
        }
        updateLiveDataRegistration(1, viewModelRoomName);


        if (viewModelRoomName != null) {
          // read viewModel.roomName.getValue()
          viewModelRoomNameGetValue = viewModelRoomName.getValue();
        }
      }
      if ((dirtyFlags & 0x34L) != 0) {

        if (viewModel != null) {
          // read viewModel.roomCategory
          viewModelRoomCategory = viewModel.getRoomCategory();
        }
        updateLiveDataRegistration(2, viewModelRoomCategory);


        if (viewModelRoomCategory != null) {
          // read viewModel.roomCategory.getValue()
          viewModelRoomCategoryGetValue = viewModelRoomCategory.getValue();
        }


        // A missing view model, LiveData or value leaves the title null, so the category text is
        // cleared rather than an exception raised.
        if (viewModelRoomCategoryGetValue != null) {
          // read viewModel.roomCategory.getValue().getTitle()
          viewModelRoomCategoryGetTitle = viewModelRoomCategoryGetValue.getTitle();
        }
      }
      if ((dirtyFlags & 0x38L) != 0) {

        if (viewModel != null) {
          // read viewModel.roomDesc
          viewModelRoomDesc = viewModel.getRoomDesc();
        }
        updateLiveDataRegistration(3, viewModelRoomDesc);


        if (viewModelRoomDesc != null) {
          // read viewModel.roomDesc.getValue()
          viewModelRoomDescGetValue = viewModelRoomDesc.getValue();
        }
      }
    }
    // The writes use the same masks as the reads, so a view is written only in a pass that also
    // read its value.
    if ((dirtyFlags & 0x34L) != 0) {

      TextViewBindingAdapter.setText(this.category, viewModelRoomCategoryGetTitle);
    }
    if ((dirtyFlags & 0x31L) != 0) {

      BindingAdapters.setImageURI(this.icon, viewModelRoomIconGetValue, (Integer) null, (Long) null);
    }
    if ((dirtyFlags & 0x32L) != 0) {

      TextViewBindingAdapter.setText(this.name, viewModelRoomNameGetValue);
    }
    if ((dirtyFlags & 0x38L) != 0) {

      TextViewBindingAdapter.setText(this.notice, viewModelRoomDescGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.roomIcon
      flag 1 (0x2L): viewModel.roomName
      flag 2 (0x4L): viewModel.roomCategory
      flag 3 (0x8L): viewModel.roomDesc
      flag 4 (0x10L): viewModel
      flag 5 (0x20L): null
    flag mapping end*/
}
