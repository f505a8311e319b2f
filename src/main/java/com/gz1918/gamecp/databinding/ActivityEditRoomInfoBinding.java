/*
 * Gives typed access to the views of the activity_edit_room_info layout and holds the
 * EditRoomInfoViewModel bound to it. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and bind wraps a view that is already
 * inflated. The concrete subclass that is returned receives the views through the protected
 * constructor and implements setViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gz1918.gamecp.R;
import com.gz1918.gamecp.audio_room.live_room.EditRoomInfoViewModel;

public abstract class ActivityEditRoomInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView addSubRoomBtn;

  @NonNull
  public final TextView category;

  @NonNull
  public final FrameLayout categoryWrap;

  @NonNull
  public final TextView delRoomBtn;

  @NonNull
  public final SimpleDraweeView icon;

  @NonNull
  public final FrameLayout iconWrap;

  @NonNull
  public final TextView name;

  @NonNull
  public final FrameLayout nameWrap;

  @NonNull
  public final TextView notice;

  @NonNull
  public final FrameLayout noticeWrap;

  @NonNull
  public final ImageView pageBack;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final TextView roomIconText;

  @NonNull
  public final FrameLayout screenViewContainer;

  /**
   * Written only by the subclass's setViewModel. It stays null until a view model is supplied, so
   * getViewModel can return null.
   */
  @Bindable
  protected EditRoomInfoViewModel mViewModel;

  /**
   * Each view argument is stored in the matching public final field, so the subclass must pass the
   * views in this parameter order. _localFieldCount tells ViewDataBinding how many observable
   * sources the subclass will watch.
   */
  protected ActivityEditRoomInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addSubRoomBtn, TextView category, FrameLayout categoryWrap, TextView delRoomBtn,
      SimpleDraweeView icon, FrameLayout iconWrap, TextView name, FrameLayout nameWrap,
      TextView notice, FrameLayout noticeWrap, ImageView pageBack, TextView pageTitle,
      TextView roomIconText, FrameLayout screenViewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addSubRoomBtn = addSubRoomBtn;
    this.category = category;
    this.categoryWrap = categoryWrap;
    this.delRoomBtn = delRoomBtn;
    this.icon = icon;
    this.iconWrap = iconWrap;
    this.name = name;
    this.nameWrap = nameWrap;
    this.notice = notice;
    this.noticeWrap = noticeWrap;
    this.pageBack = pageBack;
    this.pageTitle = pageTitle;
    this.roomIconText = roomIconText;
    this.screenViewContainer = screenViewContainer;
  }

  public abstract void setViewModel(@Nullable EditRoomInfoViewModel viewModel);

  @Nullable
  public EditRoomInfoViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root at once. With false, root only
   * supplies layout parameters. The default binding component is used.
   */
  @NonNull
  public static ActivityEditRoomInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditRoomInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEditRoomInfoBinding>inflateInternal(inflater, R.layout.activity_edit_room_info, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ActivityEditRoomInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditRoomInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEditRoomInfoBinding>inflateInternal(inflater, R.layout.activity_edit_room_info, null, false, component);
  }

  /**
   * Binds a view that already shows this layout instead of inflating a new one.
   */
  public static ActivityEditRoomInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditRoomInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The library call returns the general ViewDataBinding type for the layout id, hence the cast.
    return (ActivityEditRoomInfoBinding)bind(component, view, R.layout.activity_edit_room_info);
  }
}
