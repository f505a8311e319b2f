/*
 * Declares the binding type for the service-manage layout. It holds typed references to that
 * layout's views and a bindable ServiceManageViewModel, which the concrete subclass sets through
 * setViewModel. The static inflate and bind methods create instances for
 * R.layout.fragment_service_manage through ViewDataBinding and DataBindingUtil. Any overload that
 * takes no component uses the default one.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gz1918.gamecp.R;
import com.gz1918.gamecp.me.ServiceManageViewModel;

public abstract class FragmentServiceManageBinding extends ViewDataBinding {
  @NonNull
  public final TextView serviceDan;

  @NonNull
  public final TextView serviceDescText;

  @NonNull
  public final TextView serviceEditDesc;

  @NonNull
  public final TextView serviceEditInfo;

  @NonNull
  public final SimpleDraweeView serviceImg;

  @NonNull
  public final TextView serviceManageVoiceObject;

  @NonNull
  public final TextView servicePrice;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView25;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView29;

  @Bindable
  protected ServiceManageViewModel mViewModel;

  /**
   * The view arguments arrive in a fixed order from the subclass's bindings array, and each is
   * stored in its final field. _localFieldCount is the number of observable slots the subclass
   * tracks.
   */
  protected FragmentServiceManageBinding(Object _bindingComponent, View _root, int _localFieldCount,
     TextView serviceDan, TextView serviceDescText, TextView serviceEditDesc,
     TextView serviceEditInfo, SimpleDraweeView serviceImg, TextView serviceManageVoiceObject,
     TextView servicePrice, TextView textView19, TextView textView2, TextView textView22,
     TextView textView23, TextView textView24, TextView textView25, TextView textView28,
     TextView textView29) {
    super(_bindingComponent, _root, _localFieldCount);
    this.serviceDan = serviceDan;
    this.serviceDescText = serviceDescText;
    this.serviceEditDesc = serviceEditDesc;
    this.serviceEditInfo = serviceEditInfo;
    this.serviceImg = serviceImg;
    this.serviceManageVoiceObject = serviceManageVoiceObject;
    this.servicePrice = servicePrice;
    this.textView19 = textView19;
    this.textView2 = textView2;
    this.textView22 = textView22;
    this.textView23 = textView23;
    this.textView24 = textView24;
    this.textView25 = textView25;
    this.textView28 = textView28;
    this.textView29 = textView29;
  }

  /**
   * Implementations store the model and schedule a rebind of the bound views.
   */
  public abstract void setViewModel(@Nullable ServiceManageViewModel viewModel);

  @Nullable
  public ServiceManageViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentServiceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentServiceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout under the given parent and returns its binding. If
    // attachToRoot is true, the new view is also added to root.
    return ViewDataBinding.<FragmentServiceManageBinding>inflateInternal(inflater, R.layout.fragment_service_manage, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentServiceManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the resulting root is not attached to anything.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentServiceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Root is null and attachToRoot is false, so the caller must add the returned root view to a
    // hierarchy itself.
    return ViewDataBinding.<FragmentServiceManageBinding>inflateInternal(inflater, R.layout.fragment_service_manage, null, false, component);
  }

  public static FragmentServiceManageBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentServiceManageBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for the view against this layout id, then casts it to this
    // type.
    return (FragmentServiceManageBinding)bind(component, view, R.layout.fragment_service_manage);
  }
}
