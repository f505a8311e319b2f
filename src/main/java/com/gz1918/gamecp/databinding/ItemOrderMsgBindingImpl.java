/*
 * Fills one order message item from an OrderMsg: the nickname, a "name*amount" line and a
 * formatted serve time, and it shows or hides the two serve-time views depending on whether the
 * order status is 0. setOrderMsg and invalidateAll set bits in mDirtyFlags under the object lock
 * and schedule a rebind. A later executeBindings call takes and clears those bits, and if bit 0x1
 * or 0x2 was set it reads every OrderMsg value once and writes it to the views. Views in slots 1
 * to 4 carry expressions, slots 5 to 11 are found by id, and slot 0 is the root layout.
 */
package com.gz1918.gamecp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.order.OrderMsg;

public class ItemOrderMsgBindingImpl extends ItemOrderMsgBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.order_msg_item_time, 5);
        sViewsWithIds.put(R.id.order_msg_item_title, 6);
        sViewsWithIds.put(R.id.order_msg_item_tips, 7);
        sViewsWithIds.put(R.id.order_msg_item_line, 8);
        sViewsWithIds.put(R.id.order_msg_item_person, 9);
        sViewsWithIds.put(R.id.order_msg_item_server, 10);
        sViewsWithIds.put(R.id.order_msg_item_barrier, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemOrderMsgBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 12-entry array indexed by these
        // slot numbers. The private constructor then casts the entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ItemOrderMsgBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order. Slot 1 is the serve time view, 2 the person
        // text, 3 the server text and 4 the serve time text, and these casts must stay in step
        // with the layout.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[11]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags that mapBindings used to find the root and the four expression views
        // once they have been cast.
        this.mboundView0.setTag(null);
        this.orderMsgItemPersonText.setTag(null);
        this.orderMsgItemServerText.setTag(null);
        this.orderMsgItemServerTime.setTag(null);
        this.orderMsgItemServerTimeText.setTag(null);
        // Tags the root with this binding so a later bind on the same view can find it, then
        // invalidateAll forces the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any other bits are dropped. 0x2 alone is enough
                // because executeBindings treats 0x1 and 0x2 alike through the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from a setter or invalidateAll call until the next executeBindings clears
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true only for id 1, the orderMsg variable. Any other id leaves the state
        // unchanged and returns false, and a value for id 1 that is not an OrderMsg throws
        // ClassCastException.
        boolean variableSet = true;
        // 1 is the variable id of orderMsg
        if (1 == variableId) {
            setOrderMsg((OrderMsg) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setOrderMsg(@Nullable OrderMsg OrderMsg) {
        this.mOrderMsg = OrderMsg;
        synchronized(this) {
            // Bit 0x1 marks the message as changed. The lock pairs with executeBindings, which
            // reads and clears the flags under the same lock.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 1 and then schedules a rebind, so the views change on a
        // later pass and not during this call.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change is ever
        // handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step. A setter that runs while the views
            // are being updated therefore marks fresh work instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once, so every value in this pass comes from the same message.
        OrderMsg orderMsg = mOrderMsg;
        java.lang.String orderMsgFormatServeTime = null;
        java.lang.String orderMsgProductName = null;
        int orderStatus = 0;
        java.lang.String orderMsgNick = null;
        int orderMsgAmount = 0;
        java.lang.String orderMsgProductNameAmount = null;
        int orderMsgOrderStatus0ViewVisibleViewGone = 0;
        boolean orderMsgOrderStatus0 = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null message every local keeps its default: status 0 makes both time
                // views VISIBLE, and the server text becomes "null*0".
                if (orderMsg != null) {
                    // read orderMsg.nick
                    orderMsgNick = orderMsg.getNick();
                    // read orderMsg.order_status
                    orderStatus = orderMsg.getOrder_status();
                    // read orderMsg.amount
                    orderMsgAmount = orderMsg.getAmount();
                    // read orderMsg.formatServeTime()
                    orderMsgFormatServeTime = orderMsg.formatServeTime();
                    // read orderMsg.product_name
                    orderMsgProductName = orderMsg.getProduct_name();
                }


                // read orderMsg.order_status == 0
                orderMsgOrderStatus0 = (orderStatus) == (0);
            if((dirtyFlags & 0x3L) != 0) {
                if(orderMsgOrderStatus0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read orderMsg.product_name + "*" + orderMsg.amount
                orderMsgProductNameAmount = ((orderMsgProductName) + ("*")) + (orderMsgAmount);
                // read orderMsg.order_status == 0 ? View.VISIBLE : View.GONE
                orderMsgOrderStatus0ViewVisibleViewGone = ((orderMsgOrderStatus0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Only the person text, the server text and the serve-time pair are written. The other
        // views have no expressions.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orderMsgItemPersonText, orderMsgNick);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orderMsgItemServerText, orderMsgProductNameAmount);
            this.orderMsgItemServerTime.setVisibility(orderMsgOrderStatus0ViewVisibleViewGone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orderMsgItemServerTimeText, orderMsgFormatServeTime);
            this.orderMsgItemServerTimeText.setVisibility(orderMsgOrderStatus0ViewVisibleViewGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
