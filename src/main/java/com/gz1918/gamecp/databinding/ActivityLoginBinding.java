/*
 * Exposes the seven views of the activity_login layout (two EditTexts, two TextViews, a
 * LinearLayout and two ImageViews) as public final fields, and holds the LoginViewModel for the
 * screen. Inflate overloads go through ViewDataBinding.inflateInternal with that layout id, and
 * bind wraps an existing view. A concrete subclass supplies the views and implements setViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.login.LoginViewModel;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final TextView fetchVfCodeBtn;

  @NonNull
  public final TextView loginBtn;

  @NonNull
  public final EditText phoneEdit;

  @NonNull
  public final LinearLayout phoneLoginContainer;

  @NonNull
  public final ImageView qqLogo;

  @NonNull
  public final EditText verificationCodeEdit;

  @NonNull
  public final ImageView wechatLogo;

  /**
   * Null until the subclass's setViewModel stores one, so getViewModel may return null.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * The subclass must pass the views in this parameter order. _localFieldCount is how many
   * observable sources it watches.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fetchVfCodeBtn, TextView loginBtn, EditText phoneEdit,
      LinearLayout phoneLoginContainer, ImageView qqLogo, EditText verificationCodeEdit,
      ImageView wechatLogo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fetchVfCodeBtn = fetchVfCodeBtn;
    this.loginBtn = loginBtn;
    this.phoneEdit = phoneEdit;
    this.phoneLoginContainer = phoneLoginContainer;
    this.qqLogo = qqLogo;
    this.verificationCodeEdit = verificationCodeEdit;
    this.wechatLogo = wechatLogo;
  }

  /**
   * Implemented by the subclass, which decides whether a new view model triggers a rebind.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true, the layout is added to root. With false, root only provides layout
   * parameters. The default component is used.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  /**
   * No parent and no attachment; the caller must place the returned root view itself.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  /**
   * For a view already inflated from activity_login; the result is cast from ViewDataBinding.
   */
  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
