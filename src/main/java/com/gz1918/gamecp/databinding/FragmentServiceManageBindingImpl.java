/*
 * Binds a ServiceManageViewModel to the service-management screen by reading eight observable
 * view-model properties (image, game grade text, description, tags, type config, voice, service
 * detail and config tips) and pushing them into text, image, chips and visibility. Each property
 * owns one dirty bit (0x1 to 0x80), the view model itself owns 0x100 and a full refresh owns
 * 0x200. setViewModel, invalidateAll and onFieldChange only set bits and request a rebind.
 * executeBindings later takes a snapshot of the bits and re-reads only the affected properties.
 * Section visibility comes from GameTypeConfig, where a value of exactly 1 shows a section and
 * anything else hides it.
 */
package com.gz1918.gamecp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.common.BindingAdapters;
import com.gz1918.gamecp.me.ServiceDetail;
import com.gz1918.gamecp.me.ServiceManageViewModel;
import com.gz1918.gamecp.me.VoiceObject;
import com.gz1918.gamecp.service.app_config.GameTypeConfig;

import java.util.List;

public class FragmentServiceManageBindingImpl extends FragmentServiceManageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have no binding expression are found by id instead; textView2 goes into slot
        // 17, the last of the 18 slots that mapBindings fills.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textView2, 17);
    }
    /**
     * Root scroll view at slot 0; it receives no values, only a cleared tag.
     */
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Horizontal scroller around the tag chips; its visibility follows config.tags, the same as
     * textView23.
     */
    @NonNull
    private final android.widget.HorizontalScrollView mboundView7;
    /**
     * Chip group at slot 8, which receives the tag list through BindingAdapters.addChip.
     */
    @NonNull
    private final com.google.android.material.chip.ChipGroup mboundView8;

    public FragmentServiceManageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns an 18-entry array indexed by each view's
        // binding slot; the private constructor then picks views out of that array by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentServiceManageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observable slots, matching registration ids 0 to 7 used in
        // executeBindings and dispatched in onFieldChange; each cast assumes the layout puts that
        // view type at that index.
        super(bindingComponent, root, 8
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[10]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Once a view is captured in the array, its layout tag is cleared so the tag slot is free
        // again.
        this.mboundView0.setTag(null);
        this.mboundView7 = (android.widget.HorizontalScrollView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (com.google.android.material.chip.ChipGroup) bindings[8];
        this.mboundView8.setTag(null);
        this.serviceDan.setTag(null);
        this.serviceDescText.setTag(null);
        this.serviceEditDesc.setTag(null);
        this.serviceEditInfo.setTag(null);
        this.serviceImg.setTag(null);
        this.serviceManageVoiceObject.setTag(null);
        this.servicePrice.setTag(null);
        this.textView19.setTag(null);
        this.textView22.setTag(null);
        this.textView23.setTag(null);
        this.textView24.setTag(null);
        this.textView25.setTag(null);
        this.textView28.setTag(null);
        this.textView29.setTag(null);
        // setRootTag links the root view back to this binding before the first rebind is
        // requested.
        setRootTag(root);
        // The first pass is scheduled here, so every section is bound once even before a view
        // model is set; with a null view model all config values read 0 and every config-driven
        // section is GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is part of every section mask (0x3ff, and 0x301 through 0x380), so the
                // next pass re-reads every property; plain assignment is enough because this bit
                // already covers all the others.
                mDirtyFlags = 0x200L;
        }
        // requestRebind only schedules executeBindings; nothing is pushed to the views here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left by setViewModel, a field change or invalidateAll means executeBindings
            // has not consumed it yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable, the same id setViewModel reports through
        // notifyPropertyChanged; any other id returns false, so the caller learns that this layout
        // has no such variable.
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
        // The reference is written before the bit is set, so the pass that sees 0x100 reads the
        // new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in every section mask, so a new model re-reads all eight properties and
            // moves each observer registration from the old model's fields to the new model's.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot index passed to updateRegistration or
        // updateLiveDataRegistration in executeBindings, so slot 0 is the img LiveData, slot 4 the
        // config field and so on; an unknown slot returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelImg((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelGameGradeText((androidx.lifecycle.MediatorLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelDesc((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelTags((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>>) object, fieldId);
            case 4 :
                return onChangeViewModelConfig((androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig>) object, fieldId);
            case 5 :
                return onChangeViewModelVoice((androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.me.VoiceObject>) object, fieldId);
            case 6 :
                return onChangeViewModelDetailField((androidx.databinding.ObservableField<com.gz1918.gamecp.me.ServiceDetail>) object, fieldId);
            case 7 :
                return onChangeViewModelConfigTips((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelImg(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelImg, int fieldId) {
        // fieldId 0 means the whole value changed, and only then is the bit set and true returned
        // so a rebind follows; other field ids are ignored, in this handler and in the seven that
        // follow.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGameGradeText(androidx.lifecycle.MediatorLiveData<java.lang.String> ViewModelGameGradeText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 makes the next pass re-read gameGradeText and reset serviceDan's
                    // text.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDesc(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 makes the next pass re-read desc for serviceDescText.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTags(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> ViewModelTags, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x8 makes the next pass re-read tags and hand them to the chip group
                    // again.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfig(androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig> ViewModelConfig, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x10 makes the next pass re-read the config and recompute every
                    // config-driven visibility, including the two combined editor sections.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVoice(androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.me.VoiceObject> ViewModelVoice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x20 refreshes the voice label's visibility and its seconds text.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDetailField(androidx.databinding.ObservableField<com.gz1918.gamecp.me.ServiceDetail> ViewModelDetailField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x40 refreshes the price text.
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfigTips(androidx.databinding.ObservableField<java.util.List<java.lang.String>> ViewModelConfigTips, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x80 refreshes textView24's text from the first tip.
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets a fresh bit and schedules another pass instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once, so every section of this pass uses the same model.
        ServiceManageViewModel viewModel = mViewModel;
        String ViewModelImgGetValue = null;
        String ViewModelGameGradeTextGetValue = null;
        String ViewModelDescGetValue = null;
        List<String> ViewModelTagsGetValue = null;
        boolean configVoiceEqual1 = false;
        boolean configDescEqual1 = false;
        boolean configGameGradeEqual1 = false;
        boolean configImgEqual1 = false;
        boolean configTagsEqual1 = false;
        // These locals default to 0, which equals View.VISIBLE; they reach the views only under
        // the same 0x310 mask that computes them.
        int configVoiceVisibility = 0;
        int configDescVisibility = 0;
        int configGameGradeVisibility = 0;
        int configImgVisibility = 0;
        int configTagsVisibility = 0;
        boolean configTagsOrGameGrade = false;
        boolean configVoiceOrDesc = false;
        boolean configImgOrTagsOrGameGrade = false;
        int configVoiceOrDescVisibility = 0;
        int configImgOrTagsOrGameGradeVisibility = 0;
        int ViewModelVoiceVisibility = 0;
        String ViewModelVoiceObjectSecondsSs = null;
        String ViewModelDetailFieldGetPriceEmptyVi = null;
        String ViewModelConfigTipsGetValueOneViewModelTips = null;

        // 0x3ff covers the eight property bits plus 0x100 and 0x200; if none of them is set,
        // nothing is re-read.
        if ((dirtyFlags & 0x3ffL) != 0) {


                // Mask 0x301 is the img bit plus the view-model bit plus the full-refresh bit;
                // every section below is gated by the same pattern of 0x300 plus its own bit.
                if ((dirtyFlags & 0x301L) != 0) {
                        // read viewModel.img
                        MutableLiveData<String> ViewModelImg = null;
                    if (viewModel != null) {
                        // read viewModel.img
                        ViewModelImg = viewModel.getImg();
                    }
                    // This is called even when the LiveData is null, so slot 0 always tracks the
                    // current model's object rather than one from an earlier model.
                    updateLiveDataRegistration(0, ViewModelImg);


                    // A null LiveData leaves the image URL null for setImageURI.
                    if (ViewModelImg != null) {
                        // read viewModel.img.getValue()
                        ViewModelImgGetValue = ViewModelImg.getValue();
                    }
                }
                if ((dirtyFlags & 0x302L) != 0) {
                        // read viewModel.gameGradeText
                        MediatorLiveData<String> ViewModelGameGradeText = null;
                    if (viewModel != null) {
                        // read viewModel.gameGradeText
                        ViewModelGameGradeText = viewModel.getGameGradeText();
                    }
                    updateLiveDataRegistration(1, ViewModelGameGradeText);


                    if (ViewModelGameGradeText != null) {
                        // read viewModel.gameGradeText.getValue()
                        ViewModelGameGradeTextGetValue = ViewModelGameGradeText.getValue();
                    }
                }
                if ((dirtyFlags & 0x304L) != 0) {
                        // read viewModel.desc
                        MutableLiveData<String> ViewModelDesc = null;
                    if (viewModel != null) {
                        // read viewModel.desc
                        ViewModelDesc = viewModel.getDesc();
                    }
                    updateLiveDataRegistration(2, ViewModelDesc);


                    if (ViewModelDesc != null) {
                        // read viewModel.desc.getValue()
                        ViewModelDescGetValue = ViewModelDesc.getValue();
                    }
                }
                if ((dirtyFlags & 0x308L) != 0) {
                        // read viewModel.tags
                        MutableLiveData<List<String>> ViewModelTags = null;
                    if (viewModel != null) {
                        // read viewModel.tags
                        ViewModelTags = viewModel.getTags();
                    }
                    updateLiveDataRegistration(3, ViewModelTags);


                    if (ViewModelTags != null) {
                        // read viewModel.tags.getValue()
                        ViewModelTagsGetValue = ViewModelTags.getValue();
                    }
                }
                // Defaults of 0 mean that a missing model, config field or config value hides
                // every config-driven section.
                if ((dirtyFlags & 0x310L) != 0) {
                        // read viewModel.config
                        ObservableField<GameTypeConfig> ViewModelConfig = null;
                        GameTypeConfig ViewModelConfigGet = null;
                        int ViewModelConfigVoice = 0;
                        int ViewModelConfigDesc = 0;
                        int ViewModelConfigGameGrade = 0;
                        int ViewModelConfigImg = 0;
                        int ViewModelConfigTags = 0;
                    if (viewModel != null) {
                        // read viewModel.config
                        ViewModelConfig = viewModel.getConfig();
                    }
                    // ObservableField uses updateRegistration instead of the LiveData variant;
                    // both report back through onFieldChange with the same slot number.
                    updateRegistration(4, ViewModelConfig);


                    if (ViewModelConfig != null) {
                        // read viewModel.config.get()
                        ViewModelConfigGet = ViewModelConfig.get();
                    }


                    if (ViewModelConfigGet != null) {
                        // read viewModel.config.get().voice
                        ViewModelConfigVoice = ViewModelConfigGet.getVoice();
                        // read viewModel.config.get().desc
                        ViewModelConfigDesc = ViewModelConfigGet.getDesc();
                        // read viewModel.config.get().gameGrade
                        ViewModelConfigGameGrade = ViewModelConfigGet.getGameGrade();
                        // read viewModel.config.get().img
                        ViewModelConfigImg = ViewModelConfigGet.getImg();
                        // read viewModel.config.get().tags
                        ViewModelConfigTags = ViewModelConfigGet.getTags();
                    }


                    // read (viewModelConfigVoice) == (1)
                    configVoiceEqual1 = ViewModelConfigVoice == 1;
                    // read (viewModelConfigDesc) == (1)
                    configDescEqual1 = ViewModelConfigDesc == 1;
                    // read (viewModelConfigGameGrade) == (1)
                    configGameGradeEqual1 = ViewModelConfigGameGrade == 1;
                    // read (viewModelConfigImg) == (1)
                    configImgEqual1 = ViewModelConfigImg == 1;
                    // read (viewModelConfigTags) == (1)
                    configTagsEqual1 = ViewModelConfigTags == 1;
                if((dirtyFlags & 0x310L) != 0) {
                        if(configVoiceEqual1) {
                                dirtyFlags |= 0x20000L;
                        }
                        else {
                                dirtyFlags |= 0x10000L;
                        }
                }
                if((dirtyFlags & 0x310L) != 0) {
                    if(configDescEqual1) {
                            dirtyFlags |= 0x2000000L;
                                                dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                                                dirtyFlags |= 0x10000000L;
                    }
                }
                if((dirtyFlags & 0x310L) != 0) {
                    if(configGameGradeEqual1) {
                            dirtyFlags |= 0x2000L;
                                                dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                                                dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0x310L) != 0) {
                        if(configImgEqual1) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                }
                if((dirtyFlags & 0x310L) != 0) {
                        if(configTagsEqual1) {
                                dirtyFlags |= 0x80000000L;
                        }
                        else {
                                dirtyFlags |= 0x40000000L;
                        }
                }


                    // Example: img=1, tags=0, gameGrade=1, desc=0, voice=1 shows serviceImg and
                    // serviceDan but hides the chip scroller and serviceDescText; only an exact 1
                    // counts, so a value of 2 also hides.
                    configVoiceVisibility = configVoiceEqual1 ? View.VISIBLE : View.GONE;
                    configDescVisibility = configDescEqual1 ? View.VISIBLE : View.GONE;
                    configGameGradeVisibility = configGameGradeEqual1 ? View.VISIBLE : View.GONE;
                    configImgVisibility = configImgEqual1 ? View.VISIBLE : View.GONE;
                    configTagsVisibility = configTagsEqual1 ? View.VISIBLE : View.GONE;
                }
                if ((dirtyFlags & 0x320L) != 0) {
                        // read viewModel.voice
                        MutableLiveData<VoiceObject> ViewModelVoice = null;
                        VoiceObject ViewModelVoiceGetValue = null;
                        int ViewModelVoiceGetValueSeconds = 0;
                    if (viewModel != null) {
                        // read viewModel.voice
                        ViewModelVoice = viewModel.getVoice();
                    }
                    updateLiveDataRegistration(5, ViewModelVoice);


                    if (ViewModelVoice != null) {
                        // read viewModel.voice.getValue()
                        ViewModelVoiceGetValue = ViewModelVoice.getValue();
                    }


                        // read viewModel.voice.getValue() != null
                        boolean ViewModelVoiceValueInt1 = ViewModelVoiceGetValue != null;
                    if((dirtyFlags & 0x320L) != 0) {
                        if(ViewModelVoiceValueInt1) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }
                    if (ViewModelVoiceGetValue != null) {
                        // read viewModel.voice.getValue().seconds
                        ViewModelVoiceGetValueSeconds = ViewModelVoiceGetValue.getSeconds();
                    }
                    // The voice label is visible whenever a VoiceObject is present, independent of
                    // config.voice, which drives only textView29; 12 seconds gives "12s", and with
                    // no VoiceObject the label is GONE with the text "0s".
                    ViewModelVoiceVisibility = ViewModelVoiceValueInt1 ? View.VISIBLE : View.GONE;
                    // read viewModel.voice.getValue().seconds + "s"
                    ViewModelVoiceObjectSecondsSs = (ViewModelVoiceGetValueSeconds) + ("s");
                }
                if ((dirtyFlags & 0x340L) != 0) {
                        // read viewModel.DetailField
                        ObservableField<ServiceDetail> ViewModelDetailField = null;
                        ServiceDetail ViewModelDetailFieldGet = null;
                        String ViewModelDetailFieldGetProductUnit = null;
                        long ViewModelDetailFieldGetPrice = 0;
                    if (viewModel != null) {
                        // read viewModel.DetailField
                        ViewModelDetailField = viewModel.getDetailField();
                    }
                    updateRegistration(6, ViewModelDetailField);


                    if (ViewModelDetailField != null) {
                        // read viewModel.DetailField.get()
                        ViewModelDetailFieldGet = ViewModelDetailField.get();
                    }


                    // Without a detail, the price stays 0; otherwise price 30 with productUnit
                    // "hour" yields "30 币/hour", and the long price is printed without formatting.
                    if (ViewModelDetailFieldGet != null) {
                        // read viewModel.DetailField.get().productUnit
                        ViewModelDetailFieldGetProductUnit = ViewModelDetailFieldGet.getProductUnit();
                        // read viewModel.DetailField.get().price
                        ViewModelDetailFieldGetPrice = ViewModelDetailFieldGet.getPrice();
                    }


                    // read (viewModelDetailFieldGetPrice) +(" 币/")
                    String ViewModelDetailFieldGetPriceEmptyViewModelDetailField = (ViewModelDetailFieldGetPrice) + (" 币/");
                    // read ((viewModelDetailFieldGetPrice) +(" 币/")) + (viewModelDetailFieldGetProductUnit)
                    ViewModelDetailFieldGetPriceEmptyVi = (((ViewModelDetailFieldGetPriceEmptyViewModelDetailField)) + (ViewModelDetailFieldGetProductUnit));
                }
                if ((dirtyFlags & 0x380L) != 0) {
                        // read viewModel.configTips
                        ObservableField<List<String>> ViewModelConfigTips = null;
                        List<String> ViewModelConfigTipsGet = null;
                    if (viewModel != null) {
                        // read viewModel.configTips
                        ViewModelConfigTips = viewModel.getConfigTips();
                    }
                    updateRegistration(7, ViewModelConfigTips);


                    if (ViewModelConfigTips != null) {
                        // read viewModel.configTips.get()
                        ViewModelConfigTipsGet = ViewModelConfigTips.get();
                    }


                    // Only the first tip is shown. A null or empty list sets textView24's text to
                    // null.
                    if (ViewModelConfigTipsGet != null && !ViewModelConfigTipsGet.isEmpty()) {
                        // read viewModel.configTips.get().get(0)
                        ViewModelConfigTipsGetValueOneViewModelTips = ViewModelConfigTipsGet.get(0);
                    }
                }
        }
        // This block and the next run outside the 0x3ff guard but use the same 0x310 mask, so they
        // only ever combine config flags computed in this pass.
        if ((dirtyFlags & 0x310L) != 0) {
                // the desc editor shows for desc or voice
                configTagsOrGameGrade = configTagsEqual1 || configGameGradeEqual1;
                configVoiceOrDesc = configVoiceEqual1 || configDescEqual1;
                if((dirtyFlags & 0x310L) != 0) {
                        if(configTagsOrGameGrade) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                }
                if((dirtyFlags & 0x310L) != 0) {
                        if(configVoiceOrDesc) {
                                dirtyFlags |= 0x800000L;
                        }
                        else {
                                dirtyFlags |= 0x400000L;
                        }
                }
                // Example: voice=1 and desc=0 make serviceEditDesc and textView25 VISIBLE.
                configVoiceOrDescVisibility = configVoiceOrDesc ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x310L) != 0) {
                // the info editor shows for img, tags or game grade
                configImgOrTagsOrGameGrade = configImgEqual1 || configTagsOrGameGrade;
                if((dirtyFlags & 0x310L) != 0) {
                        if(configImgOrTagsOrGameGrade) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                }
                // This reuses configTagsOrGameGrade from the block above, so it must run after
                // that block; img=0, tags=0, gameGrade=1 still shows serviceEditInfo and
                // textView19.
                configImgOrTagsOrGameGradeVisibility = configImgOrTagsOrGameGrade ? View.VISIBLE : View.GONE;
        }
        // batch finished
        if ((dirtyFlags & 0x310L) != 0) {
            // api target 1

            this.mboundView7.setVisibility(configTagsVisibility);
            // Each label follows its section: serviceDan and textView22 follow gameGrade,
            // serviceDescText and textView28 follow desc, and serviceImg and textView24 follow
            // img.
            this.serviceDan.setVisibility(configGameGradeVisibility);
            this.serviceDescText.setVisibility(configDescVisibility);
            this.serviceEditDesc.setVisibility(configVoiceOrDescVisibility);
            this.serviceEditInfo.setVisibility(configImgOrTagsOrGameGradeVisibility);
            this.serviceImg.setVisibility(configImgVisibility);
            // textView19 shares serviceEditInfo's combined img/tags/gameGrade visibility, and
            // textView25 shares serviceEditDesc's voice-or-desc visibility.
            this.textView19.setVisibility(configImgOrTagsOrGameGradeVisibility);
            this.textView22.setVisibility(configGameGradeVisibility);
            this.textView23.setVisibility(configTagsVisibility);
            this.textView24.setVisibility(configImgVisibility);
            this.textView25.setVisibility(configVoiceOrDescVisibility);
            this.textView28.setVisibility(configDescVisibility);
            this.textView29.setVisibility(configVoiceVisibility);
        }
        // Only the tag list is passed, and the other three arguments are null; because the chip
        // group sits inside mboundView7, chips are handed over even while config.tags hides the
        // scroller.
        if ((dirtyFlags & 0x308L) != 0) {
            // api target 1

            BindingAdapters.addChip(this.mboundView8, ViewModelTagsGetValue, (java.util.List) null, (android.widget.CompoundButton.OnCheckedChangeListener) null, (java.lang.Integer) null);
        }
        // serviceDan's text is driven by bit 0x2, while its visibility comes from config.gameGrade
        // through bit 0x10.
        if ((dirtyFlags & 0x302L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.serviceDan, ViewModelGameGradeTextGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.serviceDescText, ViewModelDescGetValue);
        }
        // setImageURI receives only the URL; its Integer and Long arguments are null.
        if ((dirtyFlags & 0x301L) != 0) {
            // api target 1

            com.gz1918.gamecp.common.BindingAdapters.setImageURI(this.serviceImg, ViewModelImgGetValue, (java.lang.Integer) null, (java.lang.Long) null);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            // api target 1

            this.serviceManageVoiceObject.setVisibility(ViewModelVoiceVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.serviceManageVoiceObject, ViewModelVoiceObjectSecondsSs);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.servicePrice, ViewModelDetailFieldGetPriceEmptyVi);
        }
        // textView24 shows the first config tip, but its visibility is tied to config.img, so the
        // tip appears only when the image section is on.
        if ((dirtyFlags & 0x380L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView24, ViewModelConfigTipsGetValueOneViewModelTips);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

}
