/*
 * A concrete binding for the trend user-detail layout that only locates views. A static id table
 * maps 26 view ids to slots 1 to 26, slot 0 is the LinearLayout root, and the constructor casts
 * each slot into the base class's fields. It registers no observables, so onFieldChange always
 * returns false and executeBindings just clears the dirty flags without touching any view.
 */
package com.gz1918.gamecp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gz1918.gamecp.R;

public class FragmentTrendUserDetailBindingImpl extends FragmentTrendUserDetailBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.small_avatar, 1);
    sViewsWithIds.put(R.id.unfollow, 2);
    sViewsWithIds.put(R.id.follow, 3);
    sViewsWithIds.put(R.id.trend_detail_nick, 4);
    sViewsWithIds.put(R.id.sex_container, 5);
    sViewsWithIds.put(R.id.icon_female, 6);
    sViewsWithIds.put(R.id.icon_male, 7);
    sViewsWithIds.put(R.id.trend_detail_age, 8);
    sViewsWithIds.put(R.id.trend_detail_address_c, 9);
    sViewsWithIds.put(R.id.trend_detail_address, 10);
    sViewsWithIds.put(R.id.trend_detail_content, 11);
    sViewsWithIds.put(R.id.topic_guild, 12);
    sViewsWithIds.put(R.id.service_c, 13);
    sViewsWithIds.put(R.id.service_icon, 14);
    sViewsWithIds.put(R.id.service_name, 15);
    sViewsWithIds.put(R.id.order_count, 16);
    sViewsWithIds.put(R.id.service_price, 17);
    sViewsWithIds.put(R.id.priceText, 18);
    sViewsWithIds.put(R.id.post_date, 19);
    sViewsWithIds.put(R.id.reply_count, 20);
    sViewsWithIds.put(R.id.chat_icon, 21);
    sViewsWithIds.put(R.id.like_count, 22);
    sViewsWithIds.put(R.id.like_icon, 23);
    sViewsWithIds.put(R.id.comments_count, 24);
    sViewsWithIds.put(R.id.firstBloodC, 25);
    sViewsWithIds.put(R.id.firstBlood, 26);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentTrendUserDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 27 slots: index 0 for the root plus the 26 from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
  }
  private FragmentTrendUserDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // 0 local fields means nothing observable is tracked. Arguments follow the base constructor's
    // order, not slot numbers; for example, chatIcon comes first, from slot 21.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[21]
        , (android.widget.TextView) bindings[24]
        , (android.widget.TextView) bindings[26]
        , (android.widget.LinearLayout) bindings[25]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.TextView) bindings[22]
        , (android.widget.ImageView) bindings[23]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[19]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[20]
        , (android.widget.RelativeLayout) bindings[13]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[14]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[17]
        , (android.widget.LinearLayout) bindings[5]
        , (com.gz1918.gamecp.customview.fresco.AvatarDraweeView) bindings[1]
        , (com.gz1918.gamecp.home_page.trend_detail.TopicView) bindings[12]
        , (android.widget.TextView) bindings[10]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // This runs after the field initializer has set mDirtyFlags to all ones, narrowing it to 0x2.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the bit the mapping below labels null, used for a full invalidation.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Returns true from construction or invalidateAll until the next executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 2 is accepted and routed to setViewModel; any other id returns false.
    if (2 == variableId) {
      setViewModel((com.gz1918.gamecp.home_page.trend.TrendViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.gz1918.gamecp.home_page.trend.TrendViewModel ViewModel) {
    // This only stores the model: no dirty bit is set and no rebind is requested, and
    // executeBindings reads nothing from it.
    this.mViewModel = ViewModel;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Clearing the flags is the whole pass, so hasPendingBindings returns false afterward.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The switch is empty because with zero local fields no slot can report a change.
    switch (localFieldId) {
    }
    return false;
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
