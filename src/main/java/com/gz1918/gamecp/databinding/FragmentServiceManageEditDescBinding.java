/*
 * Declares the view references and the view-model slot for the service description editor layout,
 * plus static factories that inflate fragment_service_manage_edit_desc or bind an existing view
 * and cast the result to this type. The constructor only stores the views handed to it. Filling
 * the views from the model is left to the subclass that implements setViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.me.ServiceManageViewModel;

public abstract class FragmentServiceManageEditDescBinding extends ViewDataBinding {
  @NonNull
  public final EditText editText1;

  @NonNull
  public final ImageView serviceManageEditDescVoiceBtn;

  @NonNull
  public final ImageView serviceManageEditDescVoiceDelete;

  @NonNull
  public final TextView serviceManageEditDescVoiceObject;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final View view1;

  @Bindable
  protected ServiceManageViewModel mViewModel;

  protected FragmentServiceManageEditDescBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText editText1, ImageView serviceManageEditDescVoiceBtn,
      ImageView serviceManageEditDescVoiceDelete, TextView serviceManageEditDescVoiceObject,
      TextView textView1, TextView textView2, TextView textView3, TextView textView4,
      TextView textView5, View view1) {
    // _localFieldCount sets how many observable slots this binding can register.
    super(_bindingComponent, _root, _localFieldCount);
    this.editText1 = editText1;
    this.serviceManageEditDescVoiceBtn = serviceManageEditDescVoiceBtn;
    this.serviceManageEditDescVoiceDelete = serviceManageEditDescVoiceDelete;
    this.serviceManageEditDescVoiceObject = serviceManageEditDescVoiceObject;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.view1 = view1;
  }

  /**
   * Declared here so callers can set the model without knowing the concrete binding class.
   */
  public abstract void setViewModel(@Nullable ServiceManageViewModel viewModel);

  @Nullable
  public ServiceManageViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentServiceManageEditDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentServiceManageEditDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only because inflateInternal is given this layout id.
    return (FragmentServiceManageEditDescBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_service_manage_edit_desc, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentServiceManageEditDescBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentServiceManageEditDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and attachToRoot is false, so the view comes back detached and the caller
    // must add it.
    return (FragmentServiceManageEditDescBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_service_manage_edit_desc, null, false, component);
  }

  public static FragmentServiceManageEditDescBinding bind(@NonNull View view) {
    // view must be the root of an inflated fragment_service_manage_edit_desc layout for the cast
    // below to hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentServiceManageEditDescBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentServiceManageEditDescBinding)bind(component, view, R.layout.fragment_service_manage_edit_desc);
  }
}
