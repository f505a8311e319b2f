/*
 * Typed handle onto the fragment_self layout: eleven views, among them an avatar view, text views,
 * image views and a recycler list, plus one bindable UserInfoViewModel reference. The factories
 * hand the layout id to the data binding library, which builds the concrete subclass and passes
 * the views to the protected constructor in its parameter order. The view model is set through the
 * abstract setViewModel, which that subclass implements, and is read back with getViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView;
import com.gz1918.gamecp.me.UserInfoViewModel;

public abstract class FragmentSelfBinding extends ViewDataBinding {
  @NonNull
  public final View bgOval;

  @NonNull
  public final ImageView btnEdit;

  @NonNull
  public final ImageView orderCenter;

  @NonNull
  public final RelativeLayout orderCenterArea;

  @NonNull
  public final TextView redPoint;

  @NonNull
  public final View selfCenterLine;

  @NonNull
  public final TextView selfNick;

  @NonNull
  public final AvatarDraweeView selfSmallAvatar;

  @NonNull
  public final RecyclerView settingList;

  @NonNull
  public final LinearLayout walletArea;

  @NonNull
  public final ImageView walletIcon;

  /**
   * Stays null until setViewModel runs. The subclass writes it, and getViewModel returns this same
   * reference.
   */
  @Bindable
  protected UserInfoViewModel mViewModel;

  /**
   * Every view is required, and the fields are final and set once, so replacing a view means
   * building a new binding.
   */
  protected FragmentSelfBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgOval, ImageView btnEdit, ImageView orderCenter, RelativeLayout orderCenterArea,
      TextView redPoint, View selfCenterLine, TextView selfNick, AvatarDraweeView selfSmallAvatar,
      RecyclerView settingList, LinearLayout walletArea, ImageView walletIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgOval = bgOval;
    this.btnEdit = btnEdit;
    this.orderCenter = orderCenter;
    this.orderCenterArea = orderCenterArea;
    this.redPoint = redPoint;
    this.selfCenterLine = selfCenterLine;
    this.selfNick = selfNick;
    this.selfSmallAvatar = selfSmallAvatar;
    this.settingList = settingList;
    this.walletArea = walletArea;
    this.walletIcon = walletIcon;
  }

  public abstract void setViewModel(@Nullable UserInfoViewModel viewModel);

  @Nullable
  public UserInfoViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The optional component is passed unchanged to the library, which uses it for any binding
    // adapters the layout needs.
    return ViewDataBinding.<FragmentSelfBinding>inflateInternal(inflater, R.layout.fragment_self, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root itself.
    return ViewDataBinding.<FragmentSelfBinding>inflateInternal(inflater, R.layout.fragment_self, null, false, component);
  }

  public static FragmentSelfBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSelfBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a fragment_self layout, and the result is cast to this type.
    return (FragmentSelfBinding)bind(component, view, R.layout.fragment_self);
  }
}
