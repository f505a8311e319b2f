/*
 * Binds the self-profile layout to a UserInfoViewModel and shows the user's nickname and short ID
 * in two TextViews. Dirty bits in mDirtyFlags record what changed. The constructor, setViewModel
 * and the myInfo LiveData callback set bits and request a rebind. executeBindings then takes and
 * clears the bits under a lock, reads viewModel.myInfo, registers that LiveData as local field 0
 * so its changes come back through onFieldChange, and writes both texts.
 */
package com.gz1918.gamecp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.common.NickUtil;
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView;
import com.gz1918.gamecp.me.UserInfoViewModel;
import com.gz1918.gamecp.service.user.UserBaseInfo;
import com.gz1918.gamecp.service.user.UserInfo;

public class FragmentSelfBindingImpl extends FragmentSelfBinding  {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array that mapBindings fills; slots 3 to
        // 12 are views reached only by id, and slots 0 to 2 are the root and the two bound
        // TextViews.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131231728, 3);
        sViewsWithIds.put(R.id.self_small_avatar, 4);
        sViewsWithIds.put(R.id.btn_edit, 5);
        sViewsWithIds.put(R.id.bg_oval, 6);
        sViewsWithIds.put(R.id.self_center_line, 7);
        sViewsWithIds.put(R.id.order_center_area, 8);
        sViewsWithIds.put(R.id.order_center, 9);
        sViewsWithIds.put(R.id.red_point, 10);
        sViewsWithIds.put(R.id.wallet_area, 11);
        sViewsWithIds.put(R.id.wallet_icon, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.TextView idText;

    public FragmentSelfBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count, indexes 0 through 12 as read by the private constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentSelfBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: the single observable slot, index 0, used for
        // viewModel.myInfo.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (com.gz1918.gamecp.customview.fresco.AvatarDraweeView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageView) bindings[12]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used to find this view, so the tag no longer carries binding
        // data.
        this.rootLayout.setTag(null);
        this.idText = (android.widget.TextView) bindings[2];
        this.idText.setTag(null);
        this.selfNick.setTag(null);
        // Tags the root with this binding so it can be found from the view.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills the texts even before a view
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2, the catch-all bit, and it falls inside the 0x7 mask that
                // executeBindings tests.
                mDirtyFlags = 0x4L;
        }
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings clears the bits; the field starts at all ones, so it is
            // true from construction.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 2, telling the caller this layout has no such
        // variable.
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.gz1918.gamecp.me.UserInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.gz1918.gamecp.me.UserInfoViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Sets the viewModel bit before notifying, so the rebind sees the new model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the myInfo LiveData registered in executeBindings; other ids are
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMyInfo((androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.service.user.UserBaseInfo>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMyInfo(androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.service.user.UserBaseInfo> viewModelMyInfo, int fieldId) {
        // Field id 0 means the LiveData value changed; returning true makes the framework schedule
        // a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits in one locked step, so a change that arrives while binding
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.gz1918.gamecp.me.UserInfoViewModel viewModel = mViewModel;
        java.lang.String nick = null;
        long shortUid = 0;
        java.lang.String idString = null;

        // 0x7 covers all three flags, so a change to the model, to myInfo or a full invalidation
        // recomputes both texts.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.lifecycle.MutableLiveData<com.gz1918.gamecp.service.user.UserBaseInfo> viewModelMyInfo = null;
            if (viewModel != null) {
                viewModelMyInfo = viewModel.getMyInfo();
            }
            // Re-registers on every pass: a new model's LiveData replaces the old one's observer,
            // and null stops observing.
            updateLiveDataRegistration(0, viewModelMyInfo);

            com.gz1918.gamecp.service.user.UserBaseInfo viewModelMyInfoValue = null;
            if (viewModelMyInfo != null) {
                viewModelMyInfoValue = viewModelMyInfo.getValue();
            }

            com.gz1918.gamecp.service.user.UserInfo baseInfo = null;
            if (viewModelMyInfoValue != null) {
                baseInfo = viewModelMyInfoValue.getU_base_info();
            }

            // Any null along viewModel, myInfo, its value or the base info leaves nick null and
            // shortUid 0.
            if (baseInfo != null) {
                nick = baseInfo.getNick();
                shortUid = baseInfo.getShort_uid();
            }
            // Passes the nick with a limit of 8 through NickUtil, even when nick is null.
            nick = com.gz1918.gamecp.common.NickUtil.maxLengthNick(nick, 8);
            // For example, shortUid 12345 gives "ID: 12345"; with no user info the text is "ID:
            // 0".
            idString = "ID: " + shortUid;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.idText, idString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.selfNick, nick);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.myInfo
        flag 1 (0x2L): viewModel
        flag 2 (0x3L): null
    flag mapping end*/
}
