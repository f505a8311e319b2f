/*
 * Connects the login screen's views to a LoginViewModel in both directions. When a watched
 * LiveData changes, onFieldChange sets its bit in mDirtyFlags and asks for a rebind.
 * executeBindings then takes and clears those bits, re-reads only the affected LiveData,
 * re-registers observers and pushes the values into the views. Edits to the check box and the two
 * edit texts travel back through the three inverse listeners, which write into the view model's
 * MutableLiveData. Bit 0x200 (set by invalidateAll) installs those listeners; bit 0x100 (a new
 * view model) makes every expression read again.
 */
package com.gz1918.gamecp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gz1918.gamecp.login.LoginViewModel;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids that carry no binding expression to their slots in the bindings array; the
        // two ids here land in slots 8 and 9, which the constructor casts to ImageView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131231543, 8);
        sViewsWithIds.put(2131232014, 9);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    /**
     * Slot 5; its checked state is bound two-way to viewModel.privacyCheck.
     */
    @NonNull
    private final android.widget.CheckBox privacyCheckBox;
    /**
     * Slot 6; it only receives the click listener that forwards to viewModel.onPrivacy.
     */
    @NonNull
    private final android.widget.TextView privacyText;
    // variables
    private OnClickListenerImpl viewModelOnPrivacyClickListener;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener privacyCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the user toggles the box and copies the new checked state into privacyCheck.
        // If there is no view model, or it returns a null LiveData, the change is dropped and only
        // the view holds it.
        @Override
        public void onChange() {
            // Inverse of viewModel.privacyCheck.getValue()
            //         is privacyCheckBox.isChecked()
            boolean newPrivacyCheck = privacyCheckBox.isChecked();
            // ViewModel
            LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.privacyCheck != null
            boolean viewModelPrivacyCheck = false;
            // viewModel.privacyCheck
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelPrivacyCheck1 = null;



            // The view model may be unset at event time, because the listener reads mViewModel
            // when the event fires, not when it was installed.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPrivacyCheck1 = viewModel.getPrivacyCheck();

                viewModelPrivacyCheck = (viewModelPrivacyCheck1) != (null);
                if (viewModelPrivacyCheck) {




                    // Setting the value triggers the observer in slot 4, then flag 0x10, then a
                    // rebind that calls CompoundButtonBindingAdapter.setChecked; that adapter
                    // skips a state that is already equal, so the round trip stops there.
                    viewModelPrivacyCheck1.setValue(((boolean) (newPrivacyCheck)));
                }
            }
        }
    };
    /**
     * Copies each text edit in phoneEdit into viewModel.phoneNumber, with the same null guards as
     * the check box listener.
     */
    private androidx.databinding.InverseBindingListener phoneEditTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.phoneNumber.getValue()
            //         is ((android.widget.EditText)phoneEdit).getText()
            java.lang.String phoneNumber = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEdit);
            // ViewModel
            LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.phoneNumber != null
            boolean viewModelPhoneNumber = false;
            // viewModel.phoneNumber
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhoneNumber1 = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPhoneNumber1 = viewModel.getPhoneNumber();

                viewModelPhoneNumber = (viewModelPhoneNumber1) != (null);
                if (viewModelPhoneNumber) {




                    // The write raises flag 0x8, and the rebind hands the same string back to
                    // TextViewBindingAdapter.setText, which leaves unchanged text alone, so typing
                    // does not reset the cursor.
                    viewModelPhoneNumber1.setValue(((java.lang.String) (phoneNumber)));
                }
            }
        }
    };
    /**
     * Copies each text edit in verificationCodeEdit into viewModel.verificationCode; it is dropped
     * when the view model or its LiveData is null.
     */
    private androidx.databinding.InverseBindingListener verificationCodeEditTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.verificationCode.getValue()
            //         is ((android.widget.EditText)verificationCodeEdit).getText()
            java.lang.String verificationCode = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(verificationCodeEdit);
            // ViewModel
            LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.verificationCode != null
            boolean viewModelVerificationCode = false;
            // viewModel.verificationCode
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelVerificationCode1 = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelVerificationCode1 = viewModel.getVerificationCode();

                viewModelVerificationCode = (viewModelVerificationCode1) != (null);
                if (viewModelVerificationCode) {




                    // Raises flag 0x80 through the slot 7 observer, which echoes the text back
                    // into the same field on the next pass.
                    viewModelVerificationCode1.setValue(((java.lang.String) (verificationCode)));
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the inflated tree once and fills a 10-entry array: slot 0 is the root, and
     * the other slots come from layout tags or sViewsWithIds.
     */
    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observer slots (0 to 7). onFieldChange and
        // updateLiveDataRegistration use them, and each maps to dirty bit 1 << slot.
        super(bindingComponent, root, 8
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[9]
            );
        // Clears the binding tags that mapBindings used to find each view, so the views keep no
        // leftover tag values.
        this.fetchVfCodeBtn.setTag(null);
        this.loginBtn.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.privacyCheckBox = (android.widget.CheckBox) bindings[5];
        this.privacyCheckBox.setTag(null);
        this.privacyText = (android.widget.TextView) bindings[6];
        this.privacyText.setTag(null);
        this.phoneEdit.setTag(null);
        this.phoneLoginContainer.setTag(null);
        this.verificationCodeEdit.setTag(null);
        // Tags the root view with this binding so a later lookup on the same view finds this
        // instance.
        setRootTag(root);
        // Sets flag 0x200 and schedules the first pass; until it runs, no view shows model data
        // and no inverse listener is attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask in executeBindings includes 0x200 (for
                // example 0x200 & 0x304 = 0x200), so this single bit refreshes every view.
                mDirtyFlags = 0x200L;
        }
        // The pass is deferred to the next frame, so several invalidations before then merge into
        // one executeBindings call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit at all, including 0x200 before the first pass, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            // The cast throws ClassCastException if a non-LoginViewModel object is passed under id
            // 2.
            setViewModel((LoginViewModel) variable);
        }
        else {
            // Other ids return false so the caller can tell that this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        // The field is written before the flag. All ten masks contain 0x100, so the next pass
        // reads every LiveData from the new model and moves all eight observers onto it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Notifies callbacks registered on this binding that its bindable viewModel property
        // changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration. Each case sets bit 1 <<
        // slot; for example, a phoneNumber change arrives as slot 3 and sets 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVerificationCodeBtnText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelLoginBtnText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelLoginBtnEnable((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelPhoneNumber((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelPrivacyCheck((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelVerificationCodeColor((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewModelCanFetchVerificationCode((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelVerificationCode((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // An unknown slot returns false, and the base class then schedules no rebind.
        return false;
    }
    private boolean onChangeViewModelVerificationCodeBtnText(androidx.lifecycle.LiveData<java.lang.String> ViewModelVerificationCodeBtnText, int fieldId) {
        // For LiveData observers fieldId is 0, meaning the whole value changed. Returning true is
        // what makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoginBtnText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelLoginBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoginBtnEnable(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelLoginBtnEnable, int fieldId) {
        // The login button's enabled state is watched as a MediatorLiveData; its change sets 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneNumber(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPhoneNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPrivacyCheck(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelPrivacyCheck, int fieldId) {
        // Fires for changes from the model and also for the inverse listener's own write, which is
        // how the box and the LiveData stay in step.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVerificationCodeColor(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelVerificationCodeColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanFetchVerificationCode(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelCanFetchVerificationCode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVerificationCode(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelVerificationCode, int fieldId) {
        // Fires on every keystroke echoed back from verificationCodeEditTextAttrChanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under the lock means a change that lands during this pass
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what views get when the model or a LiveData is null: null text, false
        // for Booleans and 0 for the color.
        java.lang.String viewModelVerificationCodeBtnTextGetValue = null;
        boolean viewModelLoginBtnEnableGetValue = false;
        boolean viewModelPrivacyCheckGetValue = false;
        int viewModelVerificationCodeColorGetValue = 0;
        boolean viewModelCanFetchVerificationCodeGetValue = false;
        com.gz1918.gamecp.login.LoginViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelCanFetchVerificationCode = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelCanFetchVerificationCode1 = null;
        com.gz1918.gamecp.databinding.ActivityLoginBindingImpl.OnClickListenerImpl viewModelOnPrivacyClickListener = null;
        java.lang.Integer viewModelVerificationCodeColor1 = null;
        java.lang.Boolean viewModelLoginBtnEnable1 = null;
        androidx.lifecycle.MediatorLiveData<java.lang.Boolean> viewModelLoginBtnEnable2 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelLoginBtnText1 = null;
        java.lang.String viewModelPhoneNumberGetValue1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPhoneNumber1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelPrivacyCheck1 = null;
        java.lang.String viewModelVerificationCodeGetValue1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelVerificationCode1 = null;
        java.lang.Boolean viewModelPrivacyCheckGetValue1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelVerificationCodeColor2 = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelVerificationCodeBtnText1 = null;
        java.lang.String viewModelLoginBtnTextGetValue1 = null;

        // 0x3ff covers all ten bits, so this skips every read when nothing is dirty.
        if ((dirtyFlags & 0x3ffL) != 0) {


            if ((dirtyFlags & 0x300L) != 0) {


                    // Reuses one OnClickListenerImpl instance. Its setValue returns null for a
                    // null model, so privacyText ends up with no click listener in that case.
                    if (viewModel != null) {
                        // read viewModel::onPrivacy
                        viewModelOnPrivacyClickListener = ((this.viewModelOnPrivacyClickListener == null) ? (this.viewModelOnPrivacyClickListener = new OnClickListenerImpl()) : this.viewModelOnPrivacyClickListener).setValue(viewModel);
                    }
            }
            // The mask 0x301 combines this expression's own bit 0x1 with 0x100 (new model) and
            // 0x200 (full refresh); every later mask follows the same pattern.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.verificationCodeBtnText
                        viewModelVerificationCodeBtnText1 = viewModel.getVerificationCodeBtnText();
                    }
                    // Runs even when the model is null. Passing null drops the old observer in
                    // slot 0, and a non-null LiveData gets a new one, so only the current model's
                    // data triggers rebinds.
                    updateLiveDataRegistration(0, viewModelVerificationCodeBtnText1);


                    if (viewModelVerificationCodeBtnText1 != null) {
                        // read viewModel.verificationCodeBtnText.getValue()
                        viewModelVerificationCodeBtnTextGetValue = viewModelVerificationCodeBtnText1.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loginBtnText
                        viewModelLoginBtnText1 = viewModel.getLoginBtnText();
                    }
                    updateLiveDataRegistration(1, viewModelLoginBtnText1);


                    if (viewModelLoginBtnText1 != null) {
                        // read viewModel.loginBtnText.getValue()
                        viewModelLoginBtnTextGetValue1 = viewModelLoginBtnText1.getValue();
                    }
            }
            // The login button's enabled state comes from a MediatorLiveData and unboxes through
            // safeUnbox. Before it holds a value, null becomes false and the button stays
            // disabled.
            if ((dirtyFlags & 0x304L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loginBtnEnable
                        viewModelLoginBtnEnable2 = viewModel.getLoginBtnEnable();
                    }
                    updateLiveDataRegistration(2, viewModelLoginBtnEnable2);


                    if (viewModelLoginBtnEnable2 != null) {
                        // read viewModel.loginBtnEnable.getValue()
                        viewModelLoginBtnEnable1 = viewModelLoginBtnEnable2.getValue();
                    }
                // read safeUnbox(viewModel.loginBtnEnable.getValue())
                viewModelLoginBtnEnableGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoginBtnEnable1);
            }
            // The phone number is kept as a String with no unboxing, so a null value reaches
            // setText as null.
            if ((dirtyFlags & 0x308L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneNumber
                        viewModelPhoneNumber1 = viewModel.getPhoneNumber();
                    }
                    updateLiveDataRegistration(3, viewModelPhoneNumber1);


                    if (viewModelPhoneNumber1 != null) {
                        // read viewModel.phoneNumber.getValue()
                        viewModelPhoneNumberGetValue1 = viewModelPhoneNumber1.getValue();
                    }
            }
            // A privacyCheck that is unset or null unboxes to false, which leaves the box
            // unchecked.
            if ((dirtyFlags & 0x310L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.privacyCheck
                        viewModelPrivacyCheck1 = viewModel.getPrivacyCheck();
                    }
                    updateLiveDataRegistration(4, viewModelPrivacyCheck1);


                    if (viewModelPrivacyCheck1 != null) {
                        // read viewModel.privacyCheck.getValue()
                        viewModelPrivacyCheckGetValue1 = viewModelPrivacyCheck1.getValue();
                    }
                // read safeUnbox(viewModel.privacyCheck.getValue())
                viewModelPrivacyCheckGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPrivacyCheckGetValue1);
            }
            // An unset color unboxes to 0, which as an ARGB int is fully transparent.
            if ((dirtyFlags & 0x320L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.verificationCodeColor
                        viewModelVerificationCodeColor2 = viewModel.getVerificationCodeColor();
                    }
                    updateLiveDataRegistration(5, viewModelVerificationCodeColor2);


                    if (viewModelVerificationCodeColor2 != null) {
                        // read viewModel.verificationCodeColor.getValue()
                        viewModelVerificationCodeColor1 = viewModelVerificationCodeColor2.getValue();
                    }
                // read safeUnbox(viewModel.verificationCodeColor.getValue())
                viewModelVerificationCodeColorGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVerificationCodeColor1);
            }
            // The fetch-code button is disabled whenever canFetchVerificationCode is null or
            // false.
            if ((dirtyFlags & 0x340L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.canFetchVerificationCode
                        viewModelCanFetchVerificationCode1 = viewModel.getCanFetchVerificationCode();
                    }
                    updateLiveDataRegistration(6, viewModelCanFetchVerificationCode1);


                    if (viewModelCanFetchVerificationCode1 != null) {
                        // read viewModel.canFetchVerificationCode.getValue()
                        viewModelCanFetchVerificationCode = viewModelCanFetchVerificationCode1.getValue();
                    }
                // read safeUnbox(viewModel.canFetchVerificationCode.getValue())
                viewModelCanFetchVerificationCodeGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCanFetchVerificationCode);
            }
            if ((dirtyFlags & 0x380L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.verificationCode
                        viewModelVerificationCode1 = viewModel.getVerificationCode();
                    }
                    updateLiveDataRegistration(7, viewModelVerificationCode1);


                    if (viewModelVerificationCode1 != null) {
                        // read viewModel.verificationCode.getValue()
                        viewModelVerificationCodeGetValue1 = viewModelVerificationCode1.getValue();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x301L) != 0) {

            // View writes happen only after every read above is done, each behind the same mask as
            // its read.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fetchVfCodeBtn, viewModelVerificationCodeBtnTextGetValue);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // Receives 0 when verificationCodeColor is unset, following the unboxing above.
            this.fetchVfCodeBtn.setTextColor(viewModelVerificationCodeColorGetValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            this.fetchVfCodeBtn.setEnabled(viewModelCanFetchVerificationCodeGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginBtn, viewModelLoginBtnTextGetValue1);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            this.loginBtn.setEnabled(viewModelLoginBtnEnableGetValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // The adapter compares against the current state, so echoing the value the inverse
            // listener just wrote does not toggle the box again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.privacyCheckBox, viewModelPrivacyCheckGetValue);
        }
        // Only a full refresh installs the two-way listeners, so they are attached once and
        // survive view model swaps, because they read mViewModel at event time.
        if ((dirtyFlags & 0x200L) != 0) {

            // No user OnCheckedChangeListener is attached; only the inverse listener that writes
            // back to privacyCheck is.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.privacyCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, privacyCheckedAttrChanged);
            // Only the after-change notification is wired to phoneEditTextAttrChanged; the other
            // text callbacks are left null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneEditTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.verificationCodeEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, verificationCodeEditTextAttrChanged);
        }
        if ((dirtyFlags & 0x300L) != 0) {

            // A null listener here removes click handling from privacyText when there is no view
            // model.
            this.privacyText.setOnClickListener(viewModelOnPrivacyClickListener);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            // TextViewBindingAdapter.setText skips text equal to the current contents, which keeps
            // the cursor in place during typing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEdit, viewModelPhoneNumberGetValue1);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.verificationCodeEdit, viewModelVerificationCodeGetValue1);
        }
    }
    // Listener Stub Implementations
        public static class OnClickListenerImpl implements android.view.View.OnClickListener{
            /**
             * Holds the view model that clicks are forwarded to; setValue replaces it on each
             * model change.
             */
            private com.gz1918.gamecp.login.LoginViewModel value;
            /**
             * Returns null for a null model, so the binding installs no listener rather than one
             * that would dereference null in onClick.
             */
            public OnClickListenerImpl setValue(com.gz1918.gamecp.login.LoginViewModel value) {
                this.value = value;
                return value == null ? null : this;
            }
            @Instrumented
            @Override
            public void onClick(android.view.View view) {
                // Passes the click and view to VdsAgent.onClick before forwarding it to the view
                // model.
                VdsAgent.onClick(this, view);
                value.onPrivacy(view); 
            }
        }
    /* flag mapping
        flag 0 (0x1L): viewModel.verificationCodeBtnText
        flag 1 (0x2L): viewModel.loginBtnText
        flag 2 (0x4L): viewModel.loginBtnEnable
        flag 3 (0x8L): viewModel.phoneNumber
        flag 4 (0x10L): viewModel.privacyCheck
        flag 5 (0x20L): viewModel.verificationCodeColor
        flag 6 (0x40L): viewModel.canFetchVerificationCode
        flag 7 (0x80L): viewModel.verificationCode
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
