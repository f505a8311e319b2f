/*
 * Binds an order-detail layout to two variables, an Order and an OrderDetailViewModel, and keeps
 * its views in step with them. Setters and LiveData change callbacks only set bits in mDirtyFlags
 * and ask for a rebind. executeBindings later takes and clears those bits under the instance lock,
 * then reads values and writes them to views, one bit group at a time. Bits 0x1 to 0x800 track the
 * twelve observed LiveData slots, 0x1000 the order, 0x2000 the view model and 0x4000 a full
 * invalidation. Three nested listener classes forward clicks on the two buttons and on the buyer
 * name to the view model.
 */
package com.gz1918.gamecp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Holds the bound views taken from the bindings array. It turns dirty bits into view updates, and
 * every read group in executeBindings is guarded by the same mask as its write group.
 */
public class LayoutOrderDetailBindingImpl extends LayoutOrderDetailBinding {

    /**
     * Both static tables are null, so mapBindings is given no included layouts and no extra id
     * table.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Shows the order's avatar through BindingAdapters.setImageURI, fed from the order's avatar
     * string and sex.
     */
    @NonNull
    private final com.gz1918.gamecp.customview.fresco.AvatarDraweeView mboundView1;
    /**
     * Shows the order total, turned into text with String.valueOf.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Shows the buyer name and also takes the view model's chat click listener.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Shows the order id.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    /**
     * Shows the order status text, and is the only view whose text color is bound (to
     * orderStatusColor).
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    /**
     * Shows the product name.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    /**
     * Shows the view model's priceInfo string.
     */
    @NonNull
    private final android.widget.TextView mboundView7;
    /**
     * Shows the order amount, turned into text with String.valueOf.
     */
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * Shows the order's formatted start date.
     */
    @NonNull
    private final android.widget.TextView mboundView9;
    // variables
    private OnClickListenerImpl mViewModelOnChatAndroidViewViewOnClickListener;
    /**
     * Listener instances are created on the first bind that has a non-null view model. Later binds
     * reuse them and only re-point their target through setValue, so no new listener objects are
     * allocated per rebind.
     */
    private OnClickListenerImpl1 mViewModelOnConfirmAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mViewModelOnCancelAndroidViewViewOnClickListener;

    /**
     * mapBindings walks the root view and fills a 14-slot array, indices 0 to 13. The private
     * constructor then casts each slot to its view type.
     */
    public LayoutOrderDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * Slots 3, 11, 12 and 13 go to the superclass, which holds acceptCount, bottomBtnContainer and
     * the two BindingTextView buttons. The other slots become the mboundView fields, whose numeric
     * suffix equals their slot index.
     */
    private LayoutOrderDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 passed here is the number of local observable slots. It matches ids 0 to 11
        // handled by onFieldChange and used with updateLiveDataRegistration.
        super(bindingComponent, root, 12
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[11]
            , (com.gz1918.gamecp.component.BindingTextView) bindings[12]
            , (com.gz1918.gamecp.component.BindingTextView) bindings[13]
            );
        // Each bound view's tag is set to null once the view has been found, so the tag no longer
        // carries binding data after mapping.
        this.acceptCount.setTag(null);
        this.bottomBtnContainer.setTag(null);
        this.cancelOrderBtn.setTag(null);
        this.completeOrderBtn.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.gz1918.gamecp.customview.fresco.AvatarDraweeView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // At this point mDirtyFlags still holds its all-ones initial value. invalidateAll narrows
        // it to 0x4000, which every mask in executeBindings includes, so the first pass writes
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs. Any pending bits are dropped because 0x4000 alone already
        // selects every read and write block.
        synchronized(this) {
                mDirtyFlags = 0x4000L;
        }
        // Only schedules the work; views change when executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the setters and change callbacks use, so a bit set
        // on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 4 maps to the order and id 2 maps to the view model. Any other id returns false
     * so the caller knows this layout has no such variable.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setOrder((com.gz1918.gamecp.service.product.Order) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.gz1918.gamecp.order.OrderDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets only bit 0x1000. Among the masks, only 0x5000 covers it, so an order change rewrites
     * the avatar and the six order text views, leaving buttons, LiveData registrations and
     * listeners untouched.
     */
    public void setOrder(@Nullable com.gz1918.gamecp.service.product.Order Order) {
        this.mOrder = Order;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        // Notifies observers of this binding object that property id 4 changed, separately from
        // the rebind request that follows.
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2000, which every 0x6xxx mask contains. A new view model therefore re-reads and
     * re-registers all twelve LiveData slots and rebuilds the three click listeners.
     */
    public void setViewModel(@Nullable com.gz1918.gamecp.order.OrderDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelBtnContainerVisibility((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelCancelBtnText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelCancelBtnVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelConfirmBtnActivated((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelConfirmBtnVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelConfirmBtnText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelAcceptCountVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeViewModelAcceptCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 8 :
                return onChangeViewModelPriceInfo((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelOrderStatusColor((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeViewModelCancelBtnActivated((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModelOrderStatus((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // Slot ids outside 0 to 11 report no change, so no rebind is requested.
        return false;
    }
    /**
     * fieldId 0 means the whole value changed. The callback then marks bit 0x1 and returns true so
     * a rebind is requested; any other field id is ignored.
     */
    private boolean onChangeViewModelBtnContainerVisibility(androidx.lifecycle.MediatorLiveData<java.lang.Integer> ViewModelBtnContainerVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, the cancel button text, marks 0x2. Only the 0x6002 blocks test that bit, so just the
     * cancel button text is re-read and rewritten.
     */
    private boolean onChangeViewModelCancelBtnText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCancelBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 observes a plain LiveData, not a mutable one, and marks 0x4 for the cancel button
     * visibility blocks.
     */
    private boolean onChangeViewModelCancelBtnVisibility(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelCancelBtnVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 marks 0x8, so the confirm button's activated state is re-read and passed to
     * setBindingActivated.
     */
    private boolean onChangeViewModelConfirmBtnActivated(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelConfirmBtnActivated, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, the confirm button visibility, marks 0x10. Like slot 2, it observes a read-only
     * LiveData.
     */
    private boolean onChangeViewModelConfirmBtnVisibility(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelConfirmBtnVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 marks 0x20, which drives the confirm button text only.
     */
    private boolean onChangeViewModelConfirmBtnText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelConfirmBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 marks 0x40 for the acceptCount view's visibility, kept apart from its text at 0x80.
     */
    private boolean onChangeViewModelAcceptCountVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelAcceptCountVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 marks 0x80. That rebuilds the whole accept-count sentence, not just the number.
     */
    private boolean onChangeViewModelAcceptCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelAcceptCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 marks 0x100 for the priceInfo text shown in mboundView7.
     */
    private boolean onChangeViewModelPriceInfo(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPriceInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9 marks 0x200. Only mboundView5's text color is rewritten, its text staying as it is.
     */
    private boolean onChangeViewModelOrderStatusColor(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelOrderStatusColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 marks 0x400 for the cancel button's activated state.
     */
    private boolean onChangeViewModelCancelBtnActivated(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelCancelBtnActivated, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 11 marks 0x800 for the status text, tracked apart from its color at 0x200.
     */
    private boolean onChangeViewModelOrderStatus(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelOrderStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the flags and zeroes them in one locked step. A change that arrives
        // during the pass sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read once into locals, so a setter running mid-pass cannot mix old
        // and new values within this pass.
        com.gz1918.gamecp.service.product.Order order = mOrder;
        com.gz1918.gamecp.order.OrderDetailViewModel viewModel = mViewModel;
        // Every local starts as null, 0 or false. A value is only written to a view under the same
        // mask that computed it, so these defaults reach a view only when their block ran with
        // missing data.
        java.lang.String orderStartDateFormat = null;
        java.lang.String viewModelCancelBtnText = null;
        android.view.View.OnClickListener viewModelOnChatAndroidViewViewOnClickListener = null;
        int order1StatusViewModelCancelBtnVisibility = 0;
        boolean viewModelConfirmBtnActivated = false;
        int viewModelOrderStatusColor = 0;
        java.lang.String order1OrderId = null;
        android.view.View.OnClickListener viewModelOnConfirmAndroidViewViewOnClickListener = null;
        java.lang.String strJavaLangStringValueOfOrder1Amount = null;
        java.lang.String order1BuyerName = null;
        java.lang.String viewModelOrderStatus = null;
        int viewModelConfirmBtnVisibility = 0;
        java.lang.String order1PdName = null;
        int order1Price = 0;
        int order1Amount = 0;
        int order1BuyerSex = 0;
        java.lang.String priceInfoTvText = null;
        int btnContainerVisibility = 0;
        java.lang.String acceptCountTvTextJavaLangStringValueOfAcceptCountOrderCountExt = null;
        android.view.View.OnClickListener viewModelOnCancelAndroidViewViewOnClickListener = null;
        java.lang.String order1Avatar = null;
        java.lang.String viewModelAcceptCountJavaLangStringValueOfOrderCountExt = null;
        java.lang.String strJavaLangStringValueOfOrder1Total = null;
        int viewModelAcceptCountVisibility = 0;
        java.lang.String viewModelConfirmBtnText = null;
        boolean viewModelCancelBtnActivated = false;

        // Runs for an order change (0x1000) or a full invalidation (0x4000).
        if ((dirtyFlags & 0x5000L) != 0) {

                // With a null order the strings stay null and the ints stay 0. The amount and
                // total views then show "0", not blank, because String.valueOf(0) is "0".
                if (order != null) {
                    // read order.start_date_format
                    orderStartDateFormat = order.getStartDateFormat();
                    // read order.sex
                    order1BuyerSex = order.getSex();
                    // read order.order_id
                    order1OrderId = order.getOrder_id();
                    // read order.amount
                    order1Amount = order.getAmount();
                    // read order.total
                    order1Price = order.getTotal();
                    // read order.nick
                    order1BuyerName = order.getNick();
                    // read order.avator
                    order1Avatar = order.getAvator();
                    // read order.product_name
                    order1PdName = order.getProduct_name();
                }


                // read String.valueOf(order.amount)
                strJavaLangStringValueOfOrder1Amount = String.valueOf(order1Amount);
                // read String.valueOf(order.total)
                strJavaLangStringValueOfOrder1Total = String.valueOf(order1Price);
        }

        // 0x6fff covers the view model, the full invalidation and all twelve LiveData bits. A pass
        // caused only by setOrder (flags 0x1000) skips this whole section.
        if ((dirtyFlags & 0x6fffL) != 0) {

            // For example, if only slot 0 fired, the flags are 0x1. This block runs, and every
            // other block in the section fails its mask.
            if ((dirtyFlags & 0x6001L) != 0) {
                        androidx.lifecycle.MediatorLiveData<java.lang.Integer> viewModelBtnContainerVisibility = null;
                        java.lang.Integer viewModelBtnContainerVisibilityGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.btnContainerVisibility
                            viewModelBtnContainerVisibility = viewModel.getBtnContainerVisibility();
                        }
                        // Re-registers slot 0 on every pass that reaches here. A new view model's
                        // LiveData replaces the old one in the slot, and a null view model passes
                        // null, which drops the observation.
                        updateLiveDataRegistration(0, viewModelBtnContainerVisibility);


                        // safeUnbox turns a missing Integer into 0, and 0 is View.VISIBLE. An
                        // unset or absent visibility LiveData therefore leaves the container
                        // shown.
                        if (viewModelBtnContainerVisibility != null) {
                            // read viewModel.btnContainerVisibility.getValue()
                            viewModelBtnContainerVisibilityGetValue = viewModelBtnContainerVisibility.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.btnContainerVisibility.getValue())
                        btnContainerVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelBtnContainerVisibilityGetValue);
            }

            // A missing view model or an empty LiveData leaves the text null, which then clears
            // the cancel button text.
            if ((dirtyFlags & 0x6002L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCancelBtnText1 = null;

                        if (viewModel != null) {
                            // read viewModel.cancelBtnText
                            viewModelCancelBtnText1 = viewModel.getCancelBtnText();
                        }
                        updateLiveDataRegistration(1, viewModelCancelBtnText1);


                        if (viewModelCancelBtnText1 != null) {
                            // read viewModel.cancelBtnText.getValue()
                            viewModelCancelBtnText = viewModelCancelBtnText1.getValue();
                        }
            }

            // Listeners depend only on which view model is bound, so only 0x2000 and 0x4000 reach
            // this block.
            if ((dirtyFlags & 0x6000L) != 0) {



                            // setValue returns the listener itself for a non-null view model. With
                            // a null view model the block is skipped, the locals stay null, and
                            // the click listeners are removed when they are written out.
                            if (viewModel != null) {
                                // read viewModel::onConfirm
                                viewModelOnConfirmAndroidViewViewOnClickListener = (((mViewModelOnConfirmAndroidViewViewOnClickListener == null) ? (mViewModelOnConfirmAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewModelOnConfirmAndroidViewViewOnClickListener).setValue(viewModel));
                                // read viewModel::onCancel
                                viewModelOnCancelAndroidViewViewOnClickListener = (((mViewModelOnCancelAndroidViewViewOnClickListener == null) ? (mViewModelOnCancelAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mViewModelOnCancelAndroidViewViewOnClickListener).setValue(viewModel));
                                // read viewModel::onChat
                                viewModelOnChatAndroidViewViewOnClickListener = (((mViewModelOnChatAndroidViewViewOnClickListener == null) ? (mViewModelOnChatAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnChatAndroidViewViewOnClickListener).setValue(viewModel));
                            }
            }

            // Same unboxing rule as the container: a null value yields 0, making the cancel button
            // visible.
            if ((dirtyFlags & 0x6004L) != 0) {
                        androidx.lifecycle.LiveData<java.lang.Integer> viewModelCancelBtnVisibility = null;
                        java.lang.Integer viewModelCancelBtnVisibilityGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.cancelBtnVisibility
                            viewModelCancelBtnVisibility = viewModel.getCancelBtnVisibility();
                        }
                        updateLiveDataRegistration(2, viewModelCancelBtnVisibility);


                        if (viewModelCancelBtnVisibility != null) {
                            // read viewModel.cancelBtnVisibility.getValue()
                            viewModelCancelBtnVisibilityGetValue = viewModelCancelBtnVisibility.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.cancelBtnVisibility.getValue())
                        order1StatusViewModelCancelBtnVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCancelBtnVisibilityGetValue);
            }

            // safeUnbox maps a null Boolean to false, so the confirm button is passed false for
            // activated when no value is set.
            if ((dirtyFlags & 0x6008L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelConfirmBtnActivated1 = null;
                        java.lang.Boolean viewModelConfirmBtnActivatedGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.confirmBtnActivated
                            viewModelConfirmBtnActivated1 = viewModel.getConfirmBtnActivated();
                        }
                        updateLiveDataRegistration(3, viewModelConfirmBtnActivated1);


                        if (viewModelConfirmBtnActivated1 != null) {
                            // read viewModel.confirmBtnActivated.getValue()
                            viewModelConfirmBtnActivatedGetValue = viewModelConfirmBtnActivated1.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.confirmBtnActivated.getValue())
                        viewModelConfirmBtnActivated = androidx.databinding.ViewDataBinding.safeUnbox(viewModelConfirmBtnActivatedGetValue);
            }

            // A null confirm visibility unboxes to 0, so the button is shown.
            if ((dirtyFlags & 0x6010L) != 0) {
                        androidx.lifecycle.LiveData<java.lang.Integer> viewModelConfirmBtnVisibility1 = null;
                        java.lang.Integer viewModelConfirmBtnVisibilityGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.confirmBtnVisibility
                            viewModelConfirmBtnVisibility1 = viewModel.getConfirmBtnVisibility();
                        }
                        updateLiveDataRegistration(4, viewModelConfirmBtnVisibility1);


                        if (viewModelConfirmBtnVisibility1 != null) {
                            // read viewModel.confirmBtnVisibility.getValue()
                            viewModelConfirmBtnVisibilityGetValue = viewModelConfirmBtnVisibility1.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.confirmBtnVisibility.getValue())
                        viewModelConfirmBtnVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelConfirmBtnVisibilityGetValue);
            }

            // As with the cancel text, a missing value writes null to the confirm button.
            if ((dirtyFlags & 0x6020L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelConfirmBtnText1 = null;

                        if (viewModel != null) {
                            // read viewModel.confirmBtnText
                            viewModelConfirmBtnText1 = viewModel.getConfirmBtnText();
                        }
                        updateLiveDataRegistration(5, viewModelConfirmBtnText1);


                        if (viewModelConfirmBtnText1 != null) {
                            // read viewModel.confirmBtnText.getValue()
                            viewModelConfirmBtnText = viewModelConfirmBtnText1.getValue();
                        }
            }

            // A null value unboxes to 0, leaving acceptCount visible.
            if ((dirtyFlags & 0x6040L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelAcceptCountVisibility1 = null;
                        java.lang.Integer viewModelAcceptCountVisibilityGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.acceptCountVisibility
                            viewModelAcceptCountVisibility1 = viewModel.getAcceptCountVisibility();
                        }
                        updateLiveDataRegistration(6, viewModelAcceptCountVisibility1);


                        if (viewModelAcceptCountVisibility1 != null) {
                            // read viewModel.acceptCountVisibility.getValue()
                            viewModelAcceptCountVisibilityGetValue = viewModelAcceptCountVisibility1.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.acceptCountVisibility.getValue())
                        viewModelAcceptCountVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelAcceptCountVisibilityGetValue);
            }

            // The count passes through String.valueOf(Object). A value of 5 gives "5", which is
            // wrapped in a fixed prefix and suffix. A missing value gives the four-letter word
            // null between the same prefix and suffix.
            if ((dirtyFlags & 0x6080L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelAcceptCount = null;
                        java.lang.Integer viewModelAcceptCountGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.acceptCount
                            viewModelAcceptCount = viewModel.getAcceptCount();
                        }
                        updateLiveDataRegistration(7, viewModelAcceptCount);


                        if (viewModelAcceptCount != null) {
                            // read viewModel.acceptCount.getValue()
                            viewModelAcceptCountGetValue = viewModelAcceptCount.getValue();
                        }


                        // read String.valueOf(viewModel.acceptCount.getValue())
                        viewModelAcceptCountJavaLangStringValueOfOrderCountExt = String.valueOf(viewModelAcceptCountGetValue);


                        // read ("已接 " + String.valueOf(viewModel.acceptCount.getValue()))
                        acceptCountTvTextJavaLangStringValueOfAcceptCountOrderCountExt = ("已接 " + viewModelAcceptCountJavaLangStringValueOfOrderCountExt);


                        // read ("已接 " + String.valueOf(viewModel.acceptCount.getValue()) + "单")
                        acceptCountTvTextJavaLangStringValueOfAcceptCountOrderCountExt = (acceptCountTvTextJavaLangStringValueOfAcceptCountOrderCountExt + "单");
            }

            // priceInfo is passed through as is, with no formatting; null clears mboundView7.
            if ((dirtyFlags & 0x6100L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPriceInfo = null;

                        if (viewModel != null) {
                            // read viewModel.priceInfo
                            viewModelPriceInfo = viewModel.getPriceInfo();
                        }
                        updateLiveDataRegistration(8, viewModelPriceInfo);


                        if (viewModelPriceInfo != null) {
                            // read viewModel.priceInfo.getValue()
                            priceInfoTvText = viewModelPriceInfo.getValue();
                        }
            }

            // A null color unboxes to 0, which as an ARGB color int is fully transparent. The
            // status text would then not be visible.
            if ((dirtyFlags & 0x6200L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelOrderStatusColor1 = null;
                        java.lang.Integer viewModelOrderStatusColorGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.orderStatusColor
                            viewModelOrderStatusColor1 = viewModel.getOrderStatusColor();
                        }
                        updateLiveDataRegistration(9, viewModelOrderStatusColor1);


                        if (viewModelOrderStatusColor1 != null) {
                            // read viewModel.orderStatusColor.getValue()
                            viewModelOrderStatusColorGetValue = viewModelOrderStatusColor1.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.orderStatusColor.getValue())
                        viewModelOrderStatusColor = androidx.databinding.ViewDataBinding.safeUnbox(viewModelOrderStatusColorGetValue);
            }

            // A null Boolean becomes false before it is passed to setBindingActivated on the
            // cancel button.
            if ((dirtyFlags & 0x6400L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelCancelBtnActivated1 = null;
                        java.lang.Boolean viewModelCancelBtnActivatedGetValue = null;

                        if (viewModel != null) {
                            // read viewModel.cancelBtnActivated
                            viewModelCancelBtnActivated1 = viewModel.getCancelBtnActivated();
                        }
                        updateLiveDataRegistration(10, viewModelCancelBtnActivated1);


                        if (viewModelCancelBtnActivated1 != null) {
                            // read viewModel.cancelBtnActivated.getValue()
                            viewModelCancelBtnActivatedGetValue = viewModelCancelBtnActivated1.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.cancelBtnActivated.getValue())
                        viewModelCancelBtnActivated = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCancelBtnActivatedGetValue);
            }

            // The status string is shown as is; null clears mboundView5.
            if ((dirtyFlags & 0x6800L) != 0) {
                        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelOrderStatus1 = null;

                        if (viewModel != null) {
                            // read viewModel.orderStatus
                            viewModelOrderStatus1 = viewModel.getOrderStatus();
                        }
                        updateLiveDataRegistration(11, viewModelOrderStatus1);


                        if (viewModelOrderStatus1 != null) {
                            // read viewModel.orderStatus.getValue()
                            viewModelOrderStatus = viewModelOrderStatus1.getValue();
                        }
            }
        }
        // The write phase starts here. Each view setter runs only under the mask of the read block
        // that produced its value.
        if ((dirtyFlags & 0x6001L) != 0) {

            this.bottomBtnContainer.setVisibility(btnContainerVisibility);
        }
        if ((dirtyFlags & 0x5000L) != 0) {

            // The avatar string and sex go to the project's setImageURI adapter, with a null Long
            // as the last argument.
            com.gz1918.gamecp.common.BindingAdapters.setImageURI(this.mboundView1, order1Avatar, order1BuyerSex, (java.lang.Long) null);
            // The order-derived text views are all written together because they share the single
            // 0x5000 mask.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, strJavaLangStringValueOfOrder1Total);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, order1BuyerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, order1OrderId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, order1PdName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, strJavaLangStringValueOfOrder1Amount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, orderStartDateFormat);
        }
        if ((dirtyFlags & 0x6002L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cancelOrderBtn, viewModelCancelBtnText);
        }
        // The activated state and the text of the cancel button are written by separate blocks. A
        // change to one does not rewrite the other.
        if ((dirtyFlags & 0x6400L) != 0) {

            this.cancelOrderBtn.setBindingActivated(viewModelCancelBtnActivated);
        }
        if ((dirtyFlags & 0x6004L) != 0) {

            this.cancelOrderBtn.setVisibility(order1StatusViewModelCancelBtnVisibility);
        }
        if ((dirtyFlags & 0x6020L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.completeOrderBtn, viewModelConfirmBtnText);
        }
        if ((dirtyFlags & 0x6008L) != 0) {

            this.completeOrderBtn.setBindingActivated(viewModelConfirmBtnActivated);
        }
        if ((dirtyFlags & 0x6010L) != 0) {

            this.completeOrderBtn.setVisibility(viewModelConfirmBtnVisibility);
        }
        // All three listeners are replaced together, including with null when no view model is
        // bound.
        if ((dirtyFlags & 0x6000L) != 0) {

            this.cancelOrderBtn.setOnClickListener(viewModelOnCancelAndroidViewViewOnClickListener);
            this.completeOrderBtn.setOnClickListener(viewModelOnConfirmAndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(viewModelOnChatAndroidViewViewOnClickListener);
        }
        // Color and text of mboundView5 come from different LiveData slots and are applied
        // independently.
        if ((dirtyFlags & 0x6200L) != 0) {

            this.mboundView5.setTextColor(viewModelOrderStatusColor);
        }
        if ((dirtyFlags & 0x6800L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelOrderStatus);
        }
        if ((dirtyFlags & 0x6100L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, priceInfoTvText);
        }
        // Visibility and text of acceptCount are also independent: 0x40 drives visibility and 0x80
        // drives text.
        if ((dirtyFlags & 0x6040L) != 0) {

            this.acceptCount.setVisibility(viewModelAcceptCountVisibility);
        }
        if ((dirtyFlags & 0x6080L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.acceptCount, acceptCountTvTextJavaLangStringValueOfAcceptCountOrderCountExt);
        }
    }
    // Listener Stub Implementations
    // callback impl #0
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model that clicks are forwarded to. It is replaced on each bind that passes a
         * non-null view model.
         */
        private com.gz1918.gamecp.order.OrderDetailViewModel value;
        /**
         * Returning null for a null view model lets the caller hand that result straight to
         * setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.gz1918.gamecp.order.OrderDetailViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        @Instrumented
        public void onClick(android.view.View arg0) {
            // VdsAgent.onClick receives the listener and the view before the click is delegated.
            VdsAgent.onClick(this,arg0);
            // Forwards the clicked view to onChat. A listener is only installed after setValue got
            // a non-null view model.
            this.value.onChat(arg0); 
        }
    }
    // callback impl #1
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.gz1918.gamecp.order.OrderDetailViewModel value;
        /**
         * Same pattern as the chat listener: it stores the target and yields null for a null view
         * model.
         */
        public OnClickListenerImpl1 setValue(com.gz1918.gamecp.order.OrderDetailViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        @Instrumented
        public void onClick(android.view.View arg0) {
            VdsAgent.onClick(this,arg0);
            // The confirm button's clicks land in onConfirm with the clicked view.
            this.value.onConfirm(arg0); 
        }
    }
    // callback impl #2
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.gz1918.gamecp.order.OrderDetailViewModel value;
        /**
         * Stores the target for cancel clicks, returning null when there is none.
         */
        public OnClickListenerImpl2 setValue(com.gz1918.gamecp.order.OrderDetailViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        @Instrumented
        public void onClick(android.view.View arg0) {
            VdsAgent.onClick(this,arg0);
            // The cancel button's clicks are passed to onCancel once VdsAgent.onClick has run.
            this.value.onCancel(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
