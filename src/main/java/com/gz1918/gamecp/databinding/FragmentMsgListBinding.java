/*
 * Typed handle onto the fragment_msg_list layout: three image buttons, a swipeable recycler list
 * and a pull-to-refresh container, plus one bindable MsgListViewModel reference. The static
 * inflate and bind factories pass the layout id to the data binding library, which creates the
 * concrete subclass and supplies the views in constructor order. The view model is written only
 * through the abstract setViewModel, which the subclass implements, and is read back through
 * getViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.session.MsgListViewModel;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class FragmentMsgListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnContacts;

  @NonNull
  public final ImageView btnReadAll;

  @NonNull
  public final SwipeRecyclerView listMsg;

  @NonNull
  public final TwinklingRefreshLayout refreshLayout;

  /**
   * Bindable slot shared with the subclass, which assigns it. It stays null until setViewModel is
   * called.
   */
  @Bindable
  protected MsgListViewModel mViewModel;

  protected FragmentMsgListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnBack, ImageView btnContacts, ImageView btnReadAll, SwipeRecyclerView listMsg,
      TwinklingRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnContacts = btnContacts;
    this.btnReadAll = btnReadAll;
    this.listMsg = listMsg;
    this.refreshLayout = refreshLayout;
  }

  /**
   * Implemented by the generated subclass. Whatever this call last stored is what getViewModel
   * returns.
   */
  public abstract void setViewModel(@Nullable MsgListViewModel viewModel);

  @Nullable
  public MsgListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMsgListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMsgListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMsgListBinding>inflateInternal(inflater, R.layout.fragment_msg_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMsgListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMsgListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's XML layout parameters are not resolved against a container, and
    // the caller attaches the returned view later.
    return ViewDataBinding.<FragmentMsgListBinding>inflateInternal(inflater, R.layout.fragment_msg_list, null, false, component);
  }

  public static FragmentMsgListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMsgListBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root of a view inflated from fragment_msg_list. The cast relies on the library
    // returning this layout's binding.
    return (FragmentMsgListBinding)bind(component, view, R.layout.fragment_msg_list);
  }
}
