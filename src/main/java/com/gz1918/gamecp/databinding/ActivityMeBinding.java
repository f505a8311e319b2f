/*
 * Declares the abstract binding type for the activity_me layout. It exposes five views as final
 * fields and holds a bindable UserInfoViewModel that subclasses set through setViewModel. The
 * static inflate and bind overloads fill in the default binding component where none is given,
 * then inflate or bind R.layout.activity_me through ViewDataBinding.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.me.UserInfoViewModel;

public abstract class ActivityMeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView userInfoList;

  @NonNull
  public final ProgressBar waiting;

  @NonNull
  public final RelativeLayout waitingContainer;

  /**
   * Protected so that subclasses assign it in setViewModel; getViewModel only reads it back.
   */
  @Bindable
  protected UserInfoViewModel mViewModel;

  /**
   * The views are resolved by the subclass before this constructor runs. _localFieldCount sets how
   * many observer slots the base class reserves.
   */
  protected ActivityMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backBtn, Toolbar toolbar, RecyclerView userInfoList, ProgressBar waiting,
      RelativeLayout waitingContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.toolbar = toolbar;
    this.userInfoList = userInfoList;
    this.waiting = waiting;
    this.waitingContainer = waitingContainer;
  }

  public abstract void setViewModel(@Nullable UserInfoViewModel viewModel);

  @Nullable
  public UserInfoViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the new tree is not added to
   * it.
   */
  @NonNull
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMeBinding>inflateInternal(inflater, R.layout.activity_me, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the result is not attached anywhere.
   */
  @NonNull
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMeBinding>inflateInternal(inflater, R.layout.activity_me, null, false, component);
  }

  /**
   * The view must be the root of a tree inflated from activity_me; bind then returns its binding.
   */
  public static ActivityMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMeBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMeBinding)bind(component, view, R.layout.activity_me);
  }
}
