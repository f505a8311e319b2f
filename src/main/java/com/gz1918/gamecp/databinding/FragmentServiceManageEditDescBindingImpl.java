/*
 * Keeps a description editor with voice-note controls in step with a ServiceManageViewModel by way
 * of a bitmask of dirty flags. Setters and the LiveData/ObservableField callbacks set bits in
 * mDirtyFlags and request a rebind. executeBindings later snapshots and clears the mask,
 * recomputes only the expressions whose bits are set, and pushes the resulting text and visibility
 * into the views. The edit text is two-way: the inverse listener copies typed text back into
 * viewModel.desc, which re-marks bit 0x1 and refreshes the character counter. Bit 0x40 means a
 * full refresh and is part of every mask tested, so invalidateAll, run from the constructor, makes
 * every view get written once.
 */
package com.gz1918.gamecp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentServiceManageEditDescBindingImpl extends FragmentServiceManageEditDescBinding {

    /**
     * Both stay null, so mapBindings gets no included layouts and no id-only view table to map.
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
    private final androidx.core.widget.NestedScrollView mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener editText1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.desc
            java.lang.String editText1Text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText1);
            // If the view model or its desc LiveData is null, the typed text is dropped rather
            // than stored anywhere.
            com.gz1918.gamecp.me.ServiceManageViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDesc = viewModel.getDesc();
                if (viewModelDesc != null) {
                    viewModelDesc.setValue(editText1Text);
                }
            }
        }
    };

    /**
     * Public entry point: it maps the root's views into an 11-slot array (indices 0 to 10) and
     * hands that array to the private constructor.
     */
    public FragmentServiceManageEditDescBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentServiceManageEditDescBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed slots, matching registration slots 0 to 4 in
        // executeBindings. The array indices must line up with the order mapBindings filled, or
        // the casts fail.
        super(bindingComponent, root, 5
            , (android.widget.EditText) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[4]
            );
        // The views are now held in fields, so their tags are cleared.
        this.editText1.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.serviceManageEditDescVoiceBtn.setTag(null);
        this.serviceManageEditDescVoiceDelete.setTag(null);
        this.serviceManageEditDescVoiceObject.setTag(null);
        this.textView1.setTag(null);
        this.textView2.setTag(null);
        this.textView3.setTag(null);
        this.textView4.setTag(null);
        this.textView5.setTag(null);
        this.view1.setTag(null);
        // setRootTag links the root view back to this binding, and invalidateAll then queues the
        // first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The mask is assigned rather than ORed. 0x40 alone is enough because every mask tested in
        // executeBindings contains it, for example 0x61, 0x6c and 0x70.
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a rebind is still owed.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2 is accepted. Any other id returns false, telling the caller the variable does
        // not belong to this binding.
        if (2 == variableId) {
            setViewModel((com.gz1918.gamecp.me.ServiceManageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.gz1918.gamecp.me.ServiceManageViewModel ViewModel) {
        // Bit 0x20 dirties every view-model-derived expression, since each mask from 0x61 to 0x70
        // contains it. notifyPropertyChanged(2) reports the same id that setVariable accepts.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration/updateRegistration in
        // executeBindings: 0 desc, 1 voiceRecordTips, 2 voiceRecordStatus, 3 config, 4 voice. An
        // unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDesc((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelVoiceRecordTips((androidx.lifecycle.MediatorLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelVoiceRecordStatus((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelConfig((androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig>) object, fieldId);
            case 4 :
                return onChangeViewModelVoice((androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.me.VoiceObject>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets one bit (desc 0x1, tips 0x2, status 0x4, config 0x8, voice 0x10) and
     * returns true so that a rebind follows. Any fieldId other than 0 is ignored and returns
     * false.
     */
    private boolean onChangeViewModelDesc(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVoiceRecordTips(androidx.lifecycle.MediatorLiveData<java.lang.String> ViewModelVoiceRecordTips, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVoiceRecordStatus(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelVoiceRecordStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * config is an ObservableField rather than LiveData, so it is registered through
     * updateRegistration, but it marks its bit 0x8 the same way.
     */
    private boolean onChangeViewModelConfig(androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig> ViewModelConfig, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVoice(androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.me.VoiceObject> ViewModelVoice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being written sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All locals start as null, false or 0. A block skipped by its mask leaves them that way,
        // and the view write that uses them is skipped by the same mask, so these defaults are not
        // pushed to views.
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDesc = null;
        java.lang.String viewModelDescGetValue = null;
        java.lang.String viewModelDescGetValueLengthJavaLangString50 = null;
        androidx.lifecycle.MediatorLiveData<java.lang.String> viewModelVoiceRecordTips = null;
        java.lang.String viewModelVoiceRecordTipsGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelVoiceRecordStatus = null;
        java.lang.Integer viewModelVoiceRecordStatusGetValue = null;
        boolean viewModelVoiceRecordStatusInt3 = false;
        int viewModelVoiceRecordStatusInt3ViewVISIBLEViewGONE = 0;
        boolean viewModelVoiceRecordStatusIntNot3 = false;
        androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig> viewModelConfig = null;
        com.gz1918.gamecp.service.app_config.GameTypeConfig viewModelConfigGet = null;
        boolean viewModelConfigGetVoiceBoolean = false;
        boolean viewModelConfigGetDescBoolean = false;
        int viewModelConfigGetVoiceViewVISIBLEViewGONE = 0;
        int viewModelConfigGetDescViewVISIBLEViewGONE = 0;
        boolean viewModelConfigGetVoiceBooleanViewModelVoiceRecordStatusIntNot3BooleanFalse = false;
        int viewModelConfigGetVoiceBooleanViewVISIBLEViewINVISIBLE = 0;
        androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.me.VoiceObject> viewModelVoice = null;
        com.gz1918.gamecp.me.VoiceObject viewModelVoiceGetValue = null;
        java.lang.String viewModelVoiceGetValueJavaLangStringS = null;
        com.gz1918.gamecp.me.ServiceManageViewModel viewModel = mViewModel;

        // Mask 0x61 is desc (0x1), view model (0x20) and full refresh (0x40).
        if ((dirtyFlags & 0x61L) != 0) {

                if (viewModel != null) {
                    // read viewModel.desc
                    viewModelDesc = viewModel.getDesc();
                }
                // Slot 0 is registered again on each pass, so a new view model's desc LiveData
                // becomes the one observed.
                updateLiveDataRegistration(0, viewModelDesc);


                // Null text counts as length 0: "hello" gives "5/50" and null gives "0/50".
                if (viewModelDesc != null) {
                    // read viewModel.desc.getValue()
                    viewModelDescGetValue = viewModelDesc.getValue();
                }


                // read (viewModel.desc.getValue().length()) + ("/50")
                viewModelDescGetValueLengthJavaLangString50 = ((viewModelDescGetValue != null) ? (viewModelDescGetValue.length()) : (0)) + ("/50");
        }
        // Mask 0x62 adds the tips bit 0x2. A null tips value is handed to setText unchanged.
        if ((dirtyFlags & 0x62L) != 0) {

                if (viewModel != null) {
                    // read viewModel.voiceRecordTips
                    viewModelVoiceRecordTips = viewModel.getVoiceRecordTips();
                }
                updateLiveDataRegistration(1, viewModelVoiceRecordTips);


                if (viewModelVoiceRecordTips != null) {
                    // read viewModel.voiceRecordTips.getValue()
                    viewModelVoiceRecordTipsGetValue = viewModelVoiceRecordTips.getValue();
                }
        }
        // Mask 0x64 covers record status. safeUnbox turns a null status into 0, so only an
        // explicit 3 matches.
        if ((dirtyFlags & 0x64L) != 0) {

                if (viewModel != null) {
                    // read viewModel.voiceRecordStatus
                    viewModelVoiceRecordStatus = viewModel.getVoiceRecordStatus();
                }
                updateLiveDataRegistration(2, viewModelVoiceRecordStatus);


                if (viewModelVoiceRecordStatus != null) {
                    // read viewModel.voiceRecordStatus.getValue()
                    viewModelVoiceRecordStatusGetValue = viewModelVoiceRecordStatus.getValue();
                }


                // read safeUnbox(viewModel.voiceRecordStatus.getValue()) == 3
                viewModelVoiceRecordStatusInt3 = (androidx.databinding.ViewDataBinding.safeUnbox(viewModelVoiceRecordStatusGetValue)) == (3);
            // A status of 3 makes the delete button and the voice object visible. Any other value,
            // null included, makes both GONE.
            if((dirtyFlags & 0x64L) != 0) {
                if(viewModelVoiceRecordStatusInt3) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }


                // read safeUnbox(viewModel.voiceRecordStatus.getValue()) == 3 ? View.VISIBLE : View.GONE
                viewModelVoiceRecordStatusInt3ViewVISIBLEViewGONE = ((viewModelVoiceRecordStatusInt3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Mask 0x6c holds both config (0x8) and status (0x4) because the voice button depends on
        // both, so the config reads run when either one changes.
        if ((dirtyFlags & 0x6cL) != 0) {

                if (viewModel != null) {
                    // read viewModel.config
                    viewModelConfig = viewModel.getConfig();
                }
                updateRegistration(3, viewModelConfig);


                // A null config yields 0 for getVoice, so voice counts as enabled only when it
                // equals exactly 1.
                if (viewModelConfig != null) {
                    // read viewModel.config.get()
                    viewModelConfigGet = viewModelConfig.get();
                }


                // read (viewModel.config.get().getVoice()) == (1)
                viewModelConfigGetVoiceBoolean = ((viewModelConfigGet != null) ? (viewModelConfigGet.getVoice()) : (0)) == (1);
            if((dirtyFlags & 0x68L) != 0) {
                if(viewModelConfigGetVoiceBoolean) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // Bit 0x1000 is set only on the local copy and only when voice is enabled. It gates
            // the status read further down, so the button looks at status only in that case.
            if((dirtyFlags & 0x6cL) != 0) {
                if(viewModelConfigGetVoiceBoolean) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            // The section visibilities are recomputed only when config, the view model or a full
            // refresh is dirty (0x68), not when status alone changed.
            if((dirtyFlags & 0x68L) != 0) {


                // read viewModelConfigGetVoiceBoolean ? View.VISIBLE : View.GONE
                viewModelConfigGetVoiceViewVISIBLEViewGONE = ((viewModelConfigGetVoiceBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read (viewModel.config.get().getDesc()) == (1)
                viewModelConfigGetDescBoolean = ((viewModelConfigGet != null) ? (viewModelConfigGet.getDesc()) : (0)) == (1);
                // getDesc() equal to 1 shows the edit text, textView1, textView2 and view1. A
                // value of 0 or a null config hides them with GONE, which frees their space.
                if(viewModelConfigGetDescBoolean) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }


                // read viewModelConfigGetDescBoolean ? View.VISIBLE : View.GONE
                viewModelConfigGetDescViewVISIBLEViewGONE = ((viewModelConfigGetDescBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Mask 0x70 is voice (0x10) plus the view-model and full bits. A null voice object gives
        // "0s", and seconds 12 gives "12s".
        if ((dirtyFlags & 0x70L) != 0) {

                if (viewModel != null) {
                    // read viewModel.voice
                    viewModelVoice = viewModel.getVoice();
                }
                updateLiveDataRegistration(4, viewModelVoice);


                if (viewModelVoice != null) {
                    // read viewModel.voice.getValue()
                    viewModelVoiceGetValue = viewModelVoice.getValue();
                }


                // read (viewModel.voice.getValue().seconds) + ("s")
                viewModelVoiceGetValueJavaLangStringS = ((viewModelVoiceGetValue != null) ? (viewModelVoiceGetValue.getSeconds()) : (0)) + ("s");
        }
        // the record button only depends on the record status while voice is enabled
        if ((dirtyFlags & 0x1000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.voiceRecordStatus
                    viewModelVoiceRecordStatus = viewModel.getVoiceRecordStatus();
                }
                // This uses the same slot 2 as the 0x64 block, so both status reads refer to one
                // registration.
                updateLiveDataRegistration(2, viewModelVoiceRecordStatus);


                if (viewModelVoiceRecordStatus != null) {
                    // read viewModel.voiceRecordStatus.getValue()
                    viewModelVoiceRecordStatusGetValue = viewModelVoiceRecordStatus.getValue();
                }


                // read safeUnbox(viewModel.voiceRecordStatus.getValue()) != 3
                viewModelVoiceRecordStatusIntNot3 = (androidx.databinding.ViewDataBinding.safeUnbox(viewModelVoiceRecordStatusGetValue)) != (3);
        }
        // When voice is off, status is not read and the result is false. For example, voice 1 with
        // status 2 gives VISIBLE, while voice 1 with status 3, or voice 0, gives INVISIBLE.
        if ((dirtyFlags & 0x6cL) != 0) {

                // read viewModelConfigGetVoiceBoolean ? safeUnbox(viewModel.voiceRecordStatus.getValue()) != 3 : false
                viewModelConfigGetVoiceBooleanViewModelVoiceRecordStatusIntNot3BooleanFalse = ((viewModelConfigGetVoiceBoolean) ? (viewModelVoiceRecordStatusIntNot3) : (false));
                if(viewModelConfigGetVoiceBooleanViewModelVoiceRecordStatusIntNot3BooleanFalse) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }


                // INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
                viewModelConfigGetVoiceBooleanViewVISIBLEViewINVISIBLE = ((viewModelConfigGetVoiceBooleanViewModelVoiceRecordStatusIntNot3BooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Each view write below is guarded by the same mask that computed its value above.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText1, viewModelDescGetValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView2, viewModelDescGetValueLengthJavaLangString50);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.serviceManageEditDescVoiceDelete.setVisibility(viewModelVoiceRecordStatusInt3ViewVISIBLEViewGONE);
            this.serviceManageEditDescVoiceObject.setVisibility(viewModelVoiceRecordStatusInt3ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // The description views share the desc visibility, while textView3, textView4 and
            // textView5 follow the voice visibility.
            this.editText1.setVisibility(viewModelConfigGetDescViewVISIBLEViewGONE);
            this.textView1.setVisibility(viewModelConfigGetDescViewVISIBLEViewGONE);
            this.textView2.setVisibility(viewModelConfigGetDescViewVISIBLEViewGONE);
            this.textView3.setVisibility(viewModelConfigGetVoiceViewVISIBLEViewGONE);
            this.textView4.setVisibility(viewModelConfigGetVoiceViewVISIBLEViewGONE);
            this.textView5.setVisibility(viewModelConfigGetVoiceViewVISIBLEViewGONE);
            this.view1.setVisibility(viewModelConfigGetDescViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x6cL) != 0) {

            this.serviceManageEditDescVoiceBtn.setVisibility(viewModelConfigGetVoiceBooleanViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.serviceManageEditDescVoiceObject, viewModelVoiceGetValueJavaLangStringS);
        }
        // The text watcher that feeds the inverse listener is attached only on a full refresh
        // (0x40), not on every data change.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText1androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView4, viewModelVoiceRecordTipsGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
