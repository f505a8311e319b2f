/*
 * Keeps the views of a service edit-info screen in step with a ServiceManageViewModel. It watches
 * six observable holders on the model: image URL, grade text, tag list, config, detail and tips.
 * Each change sets one bit in mDirtyFlags and asks for a rebind. executeBindings later takes and
 * clears those bits, re-reads only the model values whose bits are set, and pushes them into the
 * image view, the chip group, three section visibilities, the grade text, three tip texts and the
 * grade click listener. Setting a new model sets bit 0x40 and invalidateAll sets 0x80; every group
 * mask includes both, so everything is re-read. mDirtyFlags is read and written only under the
 * instance lock.
 */
package com.gz1918.gamecp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gz1918.gamecp.R;

public class FragmentServiceManageEditInfoBindingImpl extends FragmentServiceManageEditInfoBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The table maps view ids to slots in the bindings array; the two views found here (slots
        // 10 and 11) are handed to the base class but are never bound to any model value.
        sViewsWithIds = new android.util.SparseIntArray();
        // A raw resource id is mapped to slot 10, the TextView passed third to the base
        // constructor.
        sViewsWithIds.put(2131231712, 10);
        sViewsWithIds.put(R.id.view1, 11);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView9;
    // variables
    private OnClickListenerImpl mViewModelOnChooseGameGradeAndroidViewViewOnClickListener;

    /**
     * Scans root into a 12-element array (slots 0 to 11) using the id table, then hands that array
     * to the private constructor.
     */
    public FragmentServiceManageEditInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentServiceManageEditInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, matching local ids 0 to 5 in onFieldChange. The
        // view arguments must follow the base constructor's parameter order, not slot order.
        super(bindingComponent, root, 6
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (com.google.android.material.chip.ChipGroup) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[11]
            );
        this.constraintLayout1.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.serviceManageEditInfoImg.setTag(null);
        this.serviceManageEditInfoTagsLayout.setTag(null);
        this.textView1.setTag(null);
        this.textView2.setTag(null);
        this.textView3.setTag(null);
        setRootTag(root);
        // This runs after the field initializer has set mDirtyFlags to all ones, so it narrows the
        // flags to 0x80 and schedules the first full pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. 0x80 alone passes every group mask in
                // executeBindings, so one pass redraws all views.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set, that is, between a change and the next
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is routed to setViewModel. Any other id changes nothing and returns false,
        // so the caller knows it was not accepted.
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
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 makes the next pass re-read every model value and re-register all six
            // observables against the new model.
            mDirtyFlags |= 0x40L;
        }
        // Notifies id 2, the same id setVariable accepts, before scheduling the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to the registration calls in executeBindings: 0
        // img, 1 gameGradeText, 2 allTags, 3 config, 4 detailField, 5 configTips. An unknown slot
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelImg((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelGameGradeText((androidx.lifecycle.MediatorLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelAllTags((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>>) object, fieldId);
            case 3 :
                return onChangeViewModelConfig((androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig>) object, fieldId);
            case 4 :
                return onChangeViewModelDetailField((androidx.databinding.ObservableField<com.gz1918.gamecp.me.ServiceDetail>) object, fieldId);
            case 5 :
                return onChangeViewModelConfigTips((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChange method ORs its slot's bit (1 << slot) and returns true only when fieldId is 0;
     * any other field id leaves the flags alone and returns false. Example: slot 3 (config) sets
     * 0x8.
     */
    private boolean onChangeViewModelImg(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelImg, int fieldId) {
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
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAllTags(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> ViewModelAllTags, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfig(androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig> ViewModelConfig, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDetailField(androidx.databinding.ObservableField<com.gz1918.gamecp.me.ServiceDetail> ViewModelDetailField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConfigTips(androidx.databinding.ObservableField<java.util.List<java.lang.String>> ViewModelConfigTips, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during binding sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.gz1918.gamecp.me.ServiceManageViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelImg = null;
        java.lang.String viewModelImgGetValue = null;
        androidx.lifecycle.MediatorLiveData<java.lang.String> viewModelGameGradeText = null;
        java.lang.String viewModelGameGradeTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> viewModelAllTags = null;
        java.util.List<java.lang.String> viewModelAllTagsGetValue = null;
        android.widget.CompoundButton.OnCheckedChangeListener viewModelOnCheckedChangeListener = null;
        androidx.databinding.ObservableField<com.gz1918.gamecp.me.ServiceDetail> viewModelDetailField = null;
        com.gz1918.gamecp.me.ServiceDetail viewModelDetailFieldGet = null;
        java.util.List<java.lang.String> viewModelDetailFieldGetTags = null;
        android.view.View.OnClickListener viewModelOnChooseGameGradeAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableField<com.gz1918.gamecp.service.app_config.GameTypeConfig> viewModelConfig = null;
        com.gz1918.gamecp.service.app_config.GameTypeConfig viewModelConfigGet = null;
        int viewModelConfigGameGrade = 0;
        int viewModelConfigImg = 0;
        int viewModelConfigTags = 0;
        int viewModelConfigGameGradeInt1ViewVISIBLEViewGONE = 0;
        int viewModelConfigImgInt1ViewVISIBLEViewGONE = 0;
        int viewModelConfigTagsInt1ViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.util.List<java.lang.String>> viewModelConfigTips = null;
        java.util.List<java.lang.String> viewModelConfigTipsGet = null;
        java.lang.String viewModelConfigTipsGet0 = null;
        java.lang.String viewModelConfigTipsGet1 = null;
        java.lang.String viewModelConfigTipsGet2 = null;

        // 0xff is the union of the eight tracked bits; when none is set, nothing is read from the
        // model.
        if ((dirtyFlags & 0xffL) != 0) {


            // Mask 0xc1 is img's bit 0x1 plus 0x40 and 0x80. Example: if only detailField changed,
            // the flags are 0x10; 0x10 & 0xc1 is 0, so the image is neither re-read nor reloaded.
            if ((dirtyFlags & 0xc1L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.img
                        viewModelImg = viewModel.getImg();
                    }
                    // Registering before reading means a later change to this LiveData comes back
                    // as slot 0 in onFieldChange. The call sits outside the null check, so it runs
                    // with null when there is no model.
                    updateLiveDataRegistration(0, viewModelImg);


                    if (viewModelImg != null) {
                        // read viewModel.img.getValue()
                        viewModelImgGetValue = viewModelImg.getValue();
                    }
            }
            // Mask 0xc2 ties the grade text to bit 0x2.
            if ((dirtyFlags & 0xc2L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.gameGradeText
                        viewModelGameGradeText = viewModel.getGameGradeText();
                    }
                    updateLiveDataRegistration(1, viewModelGameGradeText);


                    if (viewModelGameGradeText != null) {
                        // read viewModel.gameGradeText.getValue()
                        viewModelGameGradeTextGetValue = viewModelGameGradeText.getValue();
                    }
            }
            // Mask 0xd4 groups allTags (0x4) and detailField (0x10). The chip group needs the full
            // tag list, the selected tags and the check listener together, so a change to either
            // one re-reads all three.
            if ((dirtyFlags & 0xd4L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.allTags
                        viewModelAllTags = viewModel.getAllTags();
                        // read viewModel.getOnCheckedChangeListener()
                        viewModelOnCheckedChangeListener = viewModel.getOnCheckedChangeListener();
                        // read viewModel.detailField
                        viewModelDetailField = viewModel.getDetailField();
                    }
                    updateLiveDataRegistration(2, viewModelAllTags);
                    updateRegistration(4, viewModelDetailField);


                    if (viewModelAllTags != null) {
                        // read viewModel.allTags.getValue()
                        viewModelAllTagsGetValue = viewModelAllTags.getValue();
                    }


                    if (viewModelDetailField != null) {
                        // read viewModel.detailField.get()
                        viewModelDetailFieldGet = viewModelDetailField.get();
                    }
                    // The selected tags stay null when the model, its detailField or the held
                    // ServiceDetail is null.
                    if (viewModelDetailFieldGet != null) {
                        // read viewModel.detailField.get().getTags()
                        viewModelDetailFieldGetTags = viewModelDetailFieldGet.getTags();
                    }
            }
            // The click listener depends only on which model is bound, so only 0x40 or 0x80
            // rebuilds it.
            if ((dirtyFlags & 0xc0L) != 0) {



                    // One OnClickListenerImpl is created lazily and reused, and setValue points it
                    // at the current model. With no model, the local stays null and textView1 gets
                    // a null listener.
                    if (viewModel != null) {
                        // read (viewModel::onChooseGameGrade)
                        viewModelOnChooseGameGradeAndroidViewViewOnClickListener = (((mViewModelOnChooseGameGradeAndroidViewViewOnClickListener == null) ? (mViewModelOnChooseGameGradeAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnChooseGameGradeAndroidViewViewOnClickListener).setValue(viewModel));
                    }
            }
            // Mask 0xc8 ties all three visibility switches to config bit 0x8.
            if ((dirtyFlags & 0xc8L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.config
                        viewModelConfig = viewModel.getConfig();
                    }
                    updateRegistration(3, viewModelConfig);


                    if (viewModelConfig != null) {
                        // read viewModel.config.get()
                        viewModelConfigGet = viewModelConfig.get();
                    }


                    // With no config, all three values stay 0, so all three sections end up GONE.
                    if (viewModelConfigGet != null) {
                        // read viewModel.config.get().gameGrade
                        viewModelConfigGameGrade = viewModelConfigGet.getGameGrade();
                        // read viewModel.config.get().img
                        viewModelConfigImg = viewModelConfigGet.getImg();
                        // read viewModel.config.get().tags
                        viewModelConfigTags = viewModelConfigGet.getTags();
                    }
                    // These bits go only into the local copy; they record which branch each test
                    // took, following the mapping at the end of the class.
                    if (viewModelConfigGameGrade == 1) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                    if (viewModelConfigImg == 1) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                    if (viewModelConfigTags == 1) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }


                    // read viewModel.config.get().gameGrade == 1 ? View.VISIBLE : View.GONE
                    viewModelConfigGameGradeInt1ViewVISIBLEViewGONE = ((viewModelConfigGameGrade == 1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.config.get().img == 1 ? View.VISIBLE : View.GONE
                    viewModelConfigImgInt1ViewVISIBLEViewGONE = ((viewModelConfigImg == 1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.config.get().tags == 1 ? View.VISIBLE : View.GONE
                    viewModelConfigTagsInt1ViewVISIBLEViewGONE = ((viewModelConfigTags == 1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0xe0L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.configTips
                        viewModelConfigTips = viewModel.getConfigTips();
                    }
                    // Registered as slot 5, so a replaced tips list comes back through
                    // onChangeViewModelConfigTips.
                    updateRegistration(5, viewModelConfigTips);


                    if (viewModelConfigTips != null) {
                        // read viewModel.configTips.get()
                        viewModelConfigTipsGet = viewModelConfigTips.get();
                    }


                    // A null list, or one with fewer than three entries, leaves all three tip
                    // texts null.
                    if (viewModelConfigTipsGet != null && viewModelConfigTipsGet.size() > 2) {
                        // read viewModel.configTips.get().get(1)
                        viewModelConfigTipsGet1 = viewModelConfigTipsGet.get(1);
                        // read viewModel.configTips.get().get(0)
                        viewModelConfigTipsGet0 = viewModelConfigTipsGet.get(0);
                        // read viewModel.configTips.get().get(2)
                        viewModelConfigTipsGet2 = viewModelConfigTipsGet.get(2);
                    }
            }
        }
        // Uses the same mask as the read block, so addChip only runs on values read in this pass.
        // It passes null for its Integer parameter.
        if ((dirtyFlags & 0xd4L) != 0) {

            com.gz1918.gamecp.common.BindingAdapters.addChip(this.serviceManageEditInfoTagsLayout, viewModelAllTagsGetValue, viewModelDetailFieldGetTags, viewModelOnCheckedChangeListener, (java.lang.Integer) null);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // Passes null for both the Integer and the Long parameter; the URL is null when there
            // is no model or no value.
            com.gz1918.gamecp.common.BindingAdapters.setImageURI(this.serviceManageEditInfoImg, viewModelImgGetValue, (java.lang.Integer) null, (java.lang.Long) null);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // The chip group and textView2 share one visibility. Config tags equal to 1 shows
            // both; 0 or 2 hides both.
            this.serviceManageEditInfoTagsLayout.setVisibility(viewModelConfigTagsInt1ViewVISIBLEViewGONE);
            this.textView2.setVisibility(viewModelConfigTagsInt1ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            this.textView1.setOnClickListener(viewModelOnChooseGameGradeAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // textView1 is shown only when config gameGrade is exactly 1.
            this.textView1.setVisibility(viewModelConfigGameGradeInt1ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // constraintLayout1 is shown only when config img is exactly 1.
            this.constraintLayout1.setVisibility(viewModelConfigImgInt1ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // mboundView2 shows the gameGradeText value read above, which is null when there is no
            // model or no LiveData.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelGameGradeTextGetValue);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // Tip 0 goes to textView3, tip 1 to mboundView7 and tip 2 to mboundView9. Entries
            // after index 2 are never shown.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelConfigTipsGet1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, viewModelConfigTipsGet2);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView3, viewModelConfigTipsGet0);
        }
    }

    /**
     * Wraps the model as a View.OnClickListener, so one instance can be retargeted on each bind.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.gz1918.gamecp.me.ServiceManageViewModel value;
        public OnClickListenerImpl setValue(com.gz1918.gamecp.me.ServiceManageViewModel value) {
            this.value = value;
            // Returning null for a null model lets a caller pass the result straight to
            // setOnClickListener.
            return value == null ? null : this;
        }
        @Override
        @Instrumented
        public void onClick(View arg0) {
            // VdsAgent.onClick is called first. value is non-null whenever this instance was
            // installed by executeBindings, which only installs it after setValue with a non-null
            // model.
            VdsAgent.onClick(this,arg0);
            this.value.onChooseGameGrade(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.img
        flag 1 (0x2L): viewModel.gameGradeText
        flag 2 (0x4L): viewModel.allTags
        flag 3 (0x8L): viewModel.config
        flag 4 (0x10L): viewModel.detailField
        flag 5 (0x20L): viewModel.configTips
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
        flag 8 (0x100L): viewModel.config.get().gameGrade == 1 ? View.VISIBLE : View.GONE
        flag 9 (0x200L): viewModel.config.get().gameGrade == 1 ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.config.get().img == 1 ? View.VISIBLE : View.GONE
        flag 11 (0x800L): viewModel.config.get().img == 1 ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): viewModel.config.get().tags == 1 ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): viewModel.config.get().tags == 1 ? View.VISIBLE : View.GONE
    flag mapping end*/
}
