/*
 * Keeps the service-manage save button in step with ServiceManageViewModel: its visibility, click
 * handler and enabled state follow the fragmentIndex, canSaveInfo and canSaveDesc LiveData.
 * Setters and LiveData callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and reapplies only the view
 * properties they touch. Bits 0x1, 0x2 and 0x4 mark the three LiveData slots, 0x8 the view model
 * and 0x10 a full refresh; higher bits are derived inside executeBindings to pick a branch. The
 * two listener classes forward clicks to the view model's onSaveDesc or onSaveInfo.
 */
package com.gz1918.gamecp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gz1918.gamecp.R;

public class ActivityServiceManageBindingImpl extends ActivityServiceManageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the pager is mapped by id, to slot 2; slot 0 is the root, and slot 1, the save
        // button, is found by its binding tag.
        sViewsWithIds.put(R.id.service_manage_vp, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // variables
    private OnClickListenerImpl mViewModelOnSaveDescAndroidViewViewOnClickListener;
    /**
     * Both listener objects are created once and reused; each rebind just points them at the
     * current view model.
     */
    private OnClickListenerImpl1 mViewModelOnSaveInfoAndroidViewViewOnClickListener;
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces this with 0x10.
     */
    private long mDirtyFlags = -1L;

    public ActivityServiceManageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three binding slots: root, save button and pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityServiceManageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This 3 is the number of LiveData slots (0 canSaveInfo, 1 fragmentIndex, 2 canSaveDesc)
        // that onFieldChange and updateLiveDataRegistration use.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (com.gz1918.gamecp.component.SwipeDisableViewPager) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the tags removes the markers mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.saveBtn.setTag(null);
        setRootTag(root);
        // Forces a first full bind; without it the button keeps its layout defaults until some
        // property changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone is enough, because every check in executeBindings masks with 0x1f or
                // 0x1a, and both include it.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, derived or not, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted and routed to setViewModel; any other id returns false.
        if (2 == variableId) {
            setViewModel((com.gz1918.gamecp.me.ServiceManageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.gz1918.gamecp.me.ServiceManageViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 lies in both 0x1a and 0x1f, so a new view model recomputes visibility, listener
            // and enabled state.
            mDirtyFlags |= 0x8L;
        }
        // Tells observers of this binding that property id 2 changed, then schedules the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; an unknown slot returns
        // false and nothing is rebound.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCanSaveInfo((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelFragmentIndex((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelCanSaveDesc((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCanSaveInfo(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelCanSaveInfo, int fieldId) {
        // Only fieldId 0, a change to the whole LiveData value, marks the slot dirty; returning
        // true makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFragmentIndex(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelFragmentIndex, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x2 lies in 0x1a, so an index change redoes visibility and the click
                    // listener as well as enabled state.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanSaveDesc(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelCanSaveDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x4 lies only in 0x1f, so a canSaveDesc change refreshes enabled state but
                    // leaves visibility and listener alone.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means changes that arrive during the bind set
            // fresh bits and cause another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelFragmentIndexValue = 0;
        com.gz1918.gamecp.me.ServiceManageViewModel viewModel = mViewModel;
        boolean saveBtnEnabled = false;
        MutableLiveData<Integer> viewModelFragmentIndex = null;
        MediatorLiveData<Boolean> viewModelCanSaveInfo = null;
        Boolean viewModelCanSaveInfoValue = null;
        int viewModelFragmentIndexInt0ViewGONEViewVISIBLE = 0;
        android.view.View.OnClickListener viewModelOnSaveDescAndroidViewViewOnClickListener = null;
        boolean viewModelFragmentIndexInt0 = false;
        boolean viewModelFragmentIndexInt1 = false;
        MediatorLiveData<Boolean> viewModelCanSaveDesc = null;
        Boolean viewModelCanSaveDescValue = null;
        android.view.View.OnClickListener viewModelOnSaveInfoAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener saveBtnOnClickListener = null;

        // fragmentIndex is read whenever any primary bit is set, because enabled state depends on
        // it even when only canSaveInfo or canSaveDesc changed.
        if ((dirtyFlags & 0x1fL) != 0) {



                if (viewModel != null) {
                    // read viewModel.fragmentIndex
                    viewModelFragmentIndex = viewModel.getFragmentIndex();
                }
                // Registers the observer on slot 1, or replaces it; a null LiveData removes that
                // slot's observer.
                updateLiveDataRegistration(1, viewModelFragmentIndex);


                // read viewModel.fragmentIndex.value
                viewModelFragmentIndexValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFragmentIndex != null ? viewModelFragmentIndex.getValue() : null);
            // Visibility depends only on the index, so it is recomputed only for view model, index
            // or full-refresh changes.
            if((dirtyFlags & 0x1aL) != 0) {

                    // read viewModel.fragmentIndex.value == 0
                    viewModelFragmentIndexInt0 = viewModelFragmentIndexValue == 0;
                if(viewModelFragmentIndexInt0) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }

                    // read viewModel.fragmentIndex.value == 0 ? View.GONE : View.VISIBLE
                    viewModelFragmentIndexInt0ViewGONEViewVISIBLE = ((viewModelFragmentIndexInt0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }

                // read viewModel.fragmentIndex.value == 1
                viewModelFragmentIndexInt1 = viewModelFragmentIndexValue == 1;
        // Bits 0x40 and 0x20 choose which listener to prepare: index 1 prepares the onSaveInfo
        // one, any other index the onSaveDesc one.
        if((dirtyFlags & 0x1aL) != 0) {
            if(viewModelFragmentIndexInt1) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        // Bits 0x100 and 0x80 choose which LiveData feeds enabled state: index 1 sets 0x100 and
        // canSaveInfo is read, while index 0 or 2 sets 0x80 and canSaveDesc is read.
        if((dirtyFlags & 0x1fL) != 0) {
            if(viewModelFragmentIndexInt1) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        }

        if ((dirtyFlags & 0x20L) != 0) {

            // With a null view model the local stays null, so the button ends up with no click
            // listener.
            if (viewModel != null) {
                if (mViewModelOnSaveDescAndroidViewViewOnClickListener == null) {
                    mViewModelOnSaveDescAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                // setValue returns the same reused instance, now pointing at the current view
                // model.
                viewModelOnSaveDescAndroidViewViewOnClickListener = mViewModelOnSaveDescAndroidViewViewOnClickListener.setValue(viewModel);
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {

            if (viewModel != null) {
                if (mViewModelOnSaveInfoAndroidViewViewOnClickListener == null) {
                    mViewModelOnSaveInfoAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                }
                viewModelOnSaveInfoAndroidViewViewOnClickListener = mViewModelOnSaveInfoAndroidViewViewOnClickListener.setValue(viewModel);
            }
        }
        // Example: index 1 picks the onSaveInfo listener; index 0 or 2 picks onSaveDesc.
        if ((dirtyFlags & 0x1aL) != 0) {

            // read viewModel.fragmentIndex.value == 1 ? viewModel::onSaveInfo : viewModel::onSaveDesc
            saveBtnOnClickListener = ((viewModelFragmentIndexInt1) ? (viewModelOnSaveInfoAndroidViewViewOnClickListener) : (viewModelOnSaveDescAndroidViewViewOnClickListener));
        }
        if ((dirtyFlags & 0x100L) != 0) {


                if (viewModel != null) {
                    // read viewModel.canSaveInfo
                    viewModelCanSaveInfo = viewModel.getCanSaveInfo();
                }
                // The observer on slot 0 lets later canSaveInfo changes set bit 0x1.
                updateLiveDataRegistration(0, viewModelCanSaveInfo);


                if (viewModelCanSaveInfo != null) {
                    // read viewModel.canSaveInfo.getValue()
                    viewModelCanSaveInfoValue = viewModelCanSaveInfo.getValue();
                }
        }
        if ((dirtyFlags & 0x80L) != 0) {


                if (viewModel != null) {
                    // read viewModel.canSaveDesc
                    viewModelCanSaveDesc = viewModel.getCanSaveDesc();
                }
                // The observer on slot 2 lets later canSaveDesc changes set bit 0x4.
                updateLiveDataRegistration(2, viewModelCanSaveDesc);


                if (viewModelCanSaveDesc != null) {
                    // read viewModel.canSaveDesc.getValue()
                    viewModelCanSaveDescValue = viewModelCanSaveDesc.getValue();
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.saveBtn.setOnClickListener(saveBtnOnClickListener);
            // Index 0 hides the button, and so does a missing view model or null value, since both
            // unbox to 0; any other index shows it.
            this.saveBtn.setVisibility(viewModelFragmentIndexInt0ViewGONEViewVISIBLE);
        }
        // safeUnbox turns a null Boolean into false. For example, index 1 with canSaveInfo still
        // null leaves the button disabled.
        if ((dirtyFlags & 0x1fL) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.fragmentIndex.value == 1 ? ViewModel.canSaveInfo.getValue() : ViewModel.canSaveDesc.getValue())
                saveBtnEnabled = androidx.databinding.ViewDataBinding.safeUnbox((viewModelFragmentIndexInt1) ? (viewModelCanSaveInfoValue) : (viewModelCanSaveDescValue));
        }
        if ((dirtyFlags & 0x1fL) != 0) {

            this.saveBtn.setEnabled(saveBtnEnabled);
        }
    }
    // callback impls
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model each click is forwarded to; it is replaced on every rebind.
         */
        private com.gz1918.gamecp.me.ServiceManageViewModel value;
        public OnClickListenerImpl setValue(com.gz1918.gamecp.me.ServiceManageViewModel value) {
            this.value = value;
            // Returning null for a null view model makes executeBindings clear the button's
            // listener rather than attach one with no target.
            return value == null ? null : this;
        }
        @Override
        @Instrumented
        public void onClick(View arg0) {
            // The VdsAgent hook sees the click before the view model does.
            VdsAgent.onClick(this, arg0);
            this.value.onSaveDesc(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.gz1918.gamecp.me.ServiceManageViewModel value;
        public OnClickListenerImpl1 setValue(com.gz1918.gamecp.me.ServiceManageViewModel value) {
            this.value = value;
            // Same null rule as the onSaveDesc listener, so the button gets no listener while no
            // view model is set.
            return value == null ? null : this;
        }
        @Override
        @Instrumented
        public void onClick(View arg0) {
            VdsAgent.onClick(this, arg0);
            // Forwards the clicked view to the view model's onSaveInfo.
            this.value.onSaveInfo(arg0); 
        }
    }
}
