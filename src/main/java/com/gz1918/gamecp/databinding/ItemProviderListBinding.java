/*
 * Holds typed references to the views of the item_provider_list layout and the ProviderInfo shown
 * in them, and offers static factories to inflate that layout or bind to a view that is already
 * inflated. The overloads without a component pass the default one to their deprecated twins,
 * which call into ViewDataBinding. A subclass provides the views through the protected constructor
 * and implements setInfo to push a new provider to the views.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView;
import com.gz1918.gamecp.home_page.service.ProviderInfo;

public abstract class ItemProviderListBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AvatarDraweeView providerAvatar;

  @NonNull
  public final TextView providerCity;

  @NonNull
  public final TextView providerGameGrade;

  @NonNull
  public final TextView providerNick;

  @NonNull
  public final TextView providerNum;

  @NonNull
  public final TextView providerPrice;

  @NonNull
  public final TextView providerTime;

  @NonNull
  public final ImageView providerTimeOnline;

  @NonNull
  public final TextView providerVoice;

  /**
   * Provider most recently stored by setInfo. getInfo returns it unchanged, and it is null until
   * one is set.
   */
  @Bindable
  protected ProviderInfo mInfo;

  /**
   * Stores each view unchanged in its final field after ViewDataBinding has been set up with the
   * component, the root and the observable field count.
   */
  protected ItemProviderListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, AvatarDraweeView providerAvatar, TextView providerCity,
      TextView providerGameGrade, TextView providerNick, TextView providerNum,
      TextView providerPrice, TextView providerTime, ImageView providerTimeOnline,
      TextView providerVoice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.providerAvatar = providerAvatar;
    this.providerCity = providerCity;
    this.providerGameGrade = providerGameGrade;
    this.providerNick = providerNick;
    this.providerNum = providerNum;
    this.providerPrice = providerPrice;
    this.providerTime = providerTime;
    this.providerTimeOnline = providerTimeOnline;
    this.providerVoice = providerVoice;
  }

  /**
   * The concrete binding in this package stores the info, sets dirty bit 0x1 and schedules a
   * rebind. Null is allowed.
   */
  public abstract void setInfo(@Nullable ProviderInfo info);

  @Nullable
  public ProviderInfo getInfo() {
    return mInfo;
  }

  @NonNull
  public static ItemProviderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. root supplies layout parameters, and the view is added
    // to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProviderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemProviderListBinding>inflateInternal(inflater, R.layout.item_provider_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemProviderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProviderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return ViewDataBinding.<ItemProviderListBinding>inflateInternal(inflater, R.layout.item_provider_list, null, false, component);
  }

  public static ItemProviderListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemProviderListBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_provider_list layout, because the cast assumes
    // the library returns the binding for that layout id.
    return (ItemProviderListBinding)bind(component, view, R.layout.item_provider_list);
  }
}
