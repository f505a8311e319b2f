/*
 * Typed handle onto the fragment_room_list layout: a top bar, a tab strip, a view pager and a
 * create button, exposed as final fields with no bindable variables. The static factories either
 * inflate the layout, optionally into a parent, or bind an existing view. Each one delegates to
 * the data binding library with the layout id so it can build the concrete subclass.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gz1918.gamecp.R;

public abstract class FragmentRoomListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView roomListCreate;

  @NonNull
  public final TabLayout roomListTl;

  @NonNull
  public final ViewPager roomListVp;

  @NonNull
  public final FrameLayout topBar;

  /**
   * The parameters follow field-name order, and the subclass maps them from its slot array.
   */
  protected FragmentRoomListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView roomListCreate, TabLayout roomListTl, ViewPager roomListVp, FrameLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.roomListCreate = roomListCreate;
    this.roomListTl = roomListTl;
    this.roomListVp = roomListVp;
    this.topBar = topBar;
  }

  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. It supplies layout parameters and, when attachToRoot is true, becomes the
    // parent that receives the inflated tree.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRoomListBinding>inflateInternal(inflater, R.layout.fragment_room_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRoomListBinding>inflateInternal(inflater, R.layout.fragment_room_list, null, false, component);
  }

  public static FragmentRoomListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRoomListBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRoomListBinding)bind(component, view, R.layout.fragment_room_list);
  }
}
