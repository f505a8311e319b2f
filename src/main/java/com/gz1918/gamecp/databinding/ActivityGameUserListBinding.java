/*
 * Exposes the nine views of the activity_game_user_list layout as public final fields and holds
 * the GameUserViewModel for the screen. All inflate overloads reach
 * ViewDataBinding.inflateInternal with that layout id, and bind wraps an already inflated view.
 * The concrete subclass fills the fields through the constructor and implements setViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.home_page.trend.GameUserViewModel;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public abstract class ActivityGameUserListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout dialog;

  @NonNull
  public final FrameLayout filterFragment;

  @NonNull
  public final TextView filtrate;

  @NonNull
  public final TextView nearby;

  @NonNull
  public final TextView online;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TwinklingRefreshLayout refreshLayout;

  /**
   * Typed only as View, so a caller that needs a specific widget type must cast.
   */
  @NonNull
  public final View shadeView;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Null until the subclass's setViewModel stores one; getViewModel returns it unchanged.
   */
  @Bindable
  protected GameUserViewModel mViewModel;

  /**
   * The parameter order must match the slots the subclass passes. _localFieldCount is the number
   * of observable sources the subclass will watch.
   */
  protected ActivityGameUserListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout dialog, FrameLayout filterFragment, TextView filtrate, TextView nearby,
      TextView online, RecyclerView recyclerView, TwinklingRefreshLayout refreshLayout,
      View shadeView, RelativeLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialog = dialog;
    this.filterFragment = filterFragment;
    this.filtrate = filtrate;
    this.nearby = nearby;
    this.online = online;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.shadeView = shadeView;
    this.topBar = topBar;
  }

  public abstract void setViewModel(@Nullable GameUserViewModel viewModel);

  @Nullable
  public GameUserViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. With false, root is used only
   * for layout parameters.
   */
  @NonNull
  public static ActivityGameUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityGameUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityGameUserListBinding>inflateInternal(inflater, R.layout.activity_game_user_list, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the returned root is not attached anywhere.
   */
  @NonNull
  public static ActivityGameUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityGameUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityGameUserListBinding>inflateInternal(inflater, R.layout.activity_game_user_list, null, false, component);
  }

  /**
   * Wraps a view that already holds this layout, using the default component.
   */
  public static ActivityGameUserListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGameUserListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the library call returns ViewDataBinding.
    return (ActivityGameUserListBinding)bind(component, view, R.layout.activity_game_user_list);
  }
}
