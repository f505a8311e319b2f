/*
 * Holds typed references to the views of the item_order_msg layout plus the OrderMsg they display,
 * and offers static factories that either inflate that layout or attach to a view tree that is
 * already inflated. The shorter inflate and bind overloads pass the default binding component to
 * their deprecated twins, which do the work through ViewDataBinding. A subclass hands over the
 * views through the protected constructor and must implement setOrderMsg so that a new message
 * reaches the views.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.order.OrderMsg;

public abstract class ItemOrderMsgBinding extends ViewDataBinding {
  @NonNull
  public final Barrier orderMsgItemBarrier;

  @NonNull
  public final View orderMsgItemLine;

  @NonNull
  public final TextView orderMsgItemPerson;

  @NonNull
  public final TextView orderMsgItemPersonText;

  @NonNull
  public final TextView orderMsgItemServer;

  @NonNull
  public final TextView orderMsgItemServerText;

  @NonNull
  public final TextView orderMsgItemServerTime;

  @NonNull
  public final TextView orderMsgItemServerTimeText;

  @NonNull
  public final TextView orderMsgItemTime;

  @NonNull
  public final TextView orderMsgItemTips;

  @NonNull
  public final TextView orderMsgItemTitle;

  /**
   * Message most recently stored by setOrderMsg. getOrderMsg returns it as it is, and it is null
   * until a message is set.
   */
  @Bindable
  protected OrderMsg mOrderMsg;

  /**
   * Each view argument is stored unchanged in its final field. _localFieldCount tells
   * ViewDataBinding how many observable fields it must track for this binding.
   */
  protected ItemOrderMsgBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier orderMsgItemBarrier, View orderMsgItemLine, TextView orderMsgItemPerson,
      TextView orderMsgItemPersonText, TextView orderMsgItemServer, TextView orderMsgItemServerText,
      TextView orderMsgItemServerTime, TextView orderMsgItemServerTimeText,
      TextView orderMsgItemTime, TextView orderMsgItemTips, TextView orderMsgItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.orderMsgItemBarrier = orderMsgItemBarrier;
    this.orderMsgItemLine = orderMsgItemLine;
    this.orderMsgItemPerson = orderMsgItemPerson;
    this.orderMsgItemPersonText = orderMsgItemPersonText;
    this.orderMsgItemServer = orderMsgItemServer;
    this.orderMsgItemServerText = orderMsgItemServerText;
    this.orderMsgItemServerTime = orderMsgItemServerTime;
    this.orderMsgItemServerTimeText = orderMsgItemServerTimeText;
    this.orderMsgItemTime = orderMsgItemTime;
    this.orderMsgItemTips = orderMsgItemTips;
    this.orderMsgItemTitle = orderMsgItemTitle;
  }

  /**
   * The implementation in this package stores the message, sets a dirty bit and schedules a
   * rebind. A null message is accepted.
   */
  public abstract void setOrderMsg(@Nullable OrderMsg orderMsg);

  @Nullable
  public OrderMsg getOrderMsg() {
    return mOrderMsg;
  }

  @NonNull
  public static ItemOrderMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned root view to a container itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOrderMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemOrderMsgBinding>inflateInternal(inflater, R.layout.item_order_msg, root, attachToRoot, component);
  }

  @NonNull
  public static ItemOrderMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOrderMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root view gets no layout parameters
    // from a container.
    return ViewDataBinding.<ItemOrderMsgBinding>inflateInternal(inflater, R.layout.item_order_msg, null, false, component);
  }

  public static ItemOrderMsgBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemOrderMsgBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_order_msg layout. The cast relies on the
    // library returning the binding for that layout id.
    return (ItemOrderMsgBinding)bind(component, view, R.layout.item_order_msg);
  }
}
