/*
 * Declares the typed binding for the layout_order_detail layout: four views (an accept count, a
 * bottom button container and the cancel and complete buttons) and two bindable variables, an
 * Order and an OrderDetailViewModel. A subclass supplies the views through the protected
 * constructor and implements setOrder and setViewModel, while the getters return the stored values
 * unchanged. The static inflate and bind overloads pass the default component to deprecated
 * variants, which inflate or bind the layout through ViewDataBinding.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.component.BindingTextView;
import com.gz1918.gamecp.order.OrderDetailViewModel;
import com.gz1918.gamecp.service.product.Order;

public abstract class LayoutOrderDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView acceptCount;

  @NonNull
  public final LinearLayout bottomBtnContainer;

  @NonNull
  public final BindingTextView cancelOrderBtn;

  @NonNull
  public final BindingTextView completeOrderBtn;

  /**
   * Order shown by the layout. It is null until set.
   */
  @Bindable
  protected Order mOrder;

  /**
   * View model held alongside the order. The two are set independently, and either may be null.
   */
  @Bindable
  protected OrderDetailViewModel mViewModel;

  protected LayoutOrderDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView acceptCount, LinearLayout bottomBtnContainer, BindingTextView cancelOrderBtn,
      BindingTextView completeOrderBtn) {
    // ViewDataBinding uses _localFieldCount to size its table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptCount = acceptCount;
    this.bottomBtnContainer = bottomBtnContainer;
    this.cancelOrderBtn = cancelOrderBtn;
    this.completeOrderBtn = completeOrderBtn;
  }

  /**
   * Declared abstract so the concrete binding can mark the order dirty and schedule a rebind when
   * it changes.
   */
  public abstract void setOrder(@Nullable Order order);

  @Nullable
  public Order getOrder() {
    return mOrder;
  }

  /**
   * Separate from setOrder, so a caller that needs both values must set each one.
   */
  public abstract void setViewModel(@Nullable OrderDetailViewModel viewModel);

  @Nullable
  public OrderDetailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static LayoutOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the returned binding's root is added to root immediately.
    return ViewDataBinding.<LayoutOrderDetailBinding>inflateInternal(inflater, R.layout.layout_order_detail, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no container layout parameters until a container
    // adds it.
    return ViewDataBinding.<LayoutOrderDetailBinding>inflateInternal(inflater, R.layout.layout_order_detail, null, false, component);
  }

  public static LayoutOrderDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutOrderDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated layout_order_detail, because the cast assumes the
    // library returns that layout's binding.
    return (LayoutOrderDetailBinding)bind(component, view, R.layout.layout_order_detail);
  }
}
