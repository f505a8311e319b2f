/*
 * Shows one provider row from a ProviderInfo: an avatar chosen with the sex value, the city,
 * nickname, a price line, an order count line and the time text. It also sets the visibility of
 * the grade, online icon and voice views. setInfo and invalidateAll mark mDirtyFlags under the
 * object lock and schedule a rebind, and executeBindings later snapshots and clears the flags and
 * writes every view in one pass. Slots 1 to 9 hold the expression views, slot 10 the barrier found
 * by id, and slot 0 the root.
 */
package com.gz1918.gamecp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.home_page.service.ProviderInfo;

public class ItemProviderListBindingImpl extends ItemProviderListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.barrier, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemProviderListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemProviderListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 1 avatar, 2 time text, 3 online icon, 4 city, 5 nick, 6 game grade, 7 count,
        // 8 price, 9 voice. These casts must match the layout.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[10]
            , (com.gz1918.gamecp.customview.fresco.AvatarDraweeView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the locating tags on the root and on all nine expression views after they have
        // been cast.
        this.mboundView0.setTag(null);
        this.providerAvatar.setTag(null);
        this.providerCity.setTag(null);
        this.providerGameGrade.setTag(null);
        this.providerNick.setTag(null);
        this.providerNum.setTag(null);
        this.providerPrice.setTag(null);
        this.providerTime.setTag(null);
        this.providerTimeOnline.setTag(null);
        this.providerVoice.setTag(null);
        setRootTag(root);
        // Forces the first full pass. Until executeBindings runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites all bits with 0x2, which the 0x3 mask in executeBindings treats as a
                // full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts only id 3, the info variable. Any other id returns false without changing
        // anything.
        boolean variableSet = true;
        // 3 is the variable id of info
        if (3 == variableId) {
            setInfo((ProviderInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable ProviderInfo Info) {
        this.mInfo = Info;
        synchronized(this) {
            // Bit 0x1 marks the info as changed, and executeBindings clears it together with 0x2.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 3 and then schedules the rebind, so the views change on a
        // later pass.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so a setInfo call during binding still leaves a
            // dirty bit behind.
            mDirtyFlags = 0;
        }
        ProviderInfo info = mInfo;
        int infoSex = 0;
        java.lang.String infoCity = null;
        int infoPrice = 0;
        java.lang.String infoGameGradeText = null;
        java.lang.String infoAvator = null;
        int infoGameGradeUseGameGradeGone = 0;
        java.lang.String infoVoice = null;
        boolean useGameGrade = false;
        java.lang.String infoUnit = null;
        java.lang.String infoTime = null;
        java.lang.String infoNick = null;
        int gameGrade = 0;
        int providerVoiceInfoVisible = 0;
        int infoTimeUseTimeGone = 0;
        java.lang.String infoPrice2Info = null;
        boolean infoVoiceIsEmpty = false;
        boolean infoTimeOnline = false;
        java.lang.String infoNumText = null;
        int num = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With null info all reads keep their defaults (ints 0, strings null), and the
                // derived values below are still computed from them.
                if (info != null) {
                    // read info.sex
                    infoSex = info.getSex();
                    // read info.city
                    infoCity = info.getCity();
                    // read info.price
                    infoPrice = info.getPrice();
                    // read info.gameGradeText
                    infoGameGradeText = info.getGameGradeText();
                    // read info.avator
                    infoAvator = info.getAvator();
                    // read info.time
                    infoTime = info.getTime();
                    // read info.gameGrade
                    gameGrade = info.getGameGrade();
                    // read info.voice
                    infoVoice = info.getVoice();
                    // read info.unit
                    infoUnit = info.getUnit();
                    // read info.num
                    num = info.getNum();
                    // read info.nick
                    infoNick = info.getNick();
                }


                // read info.time.equals("在线")
                infoTimeOnline = (infoTime) != null ? (infoTime).equals("在线") : false;
                // read info.gameGrade > 0
                useGameGrade = (gameGrade) > (0);
                // read TextUtils.isEmpty(info.voice)
                infoVoiceIsEmpty = android.text.TextUtils.isEmpty(infoVoice);
                // read info.price + "币/"
                infoPrice2Info = ((infoPrice) + (""))+("币/");
                // read "接单量" + info.num
                infoNumText = ("接单量") + (num);
            if((dirtyFlags & 0x3L) != 0) {
                if(infoTimeOnline) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(useGameGrade) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(infoVoiceIsEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            // read info.time.equals("在线") ? View.VISIBLE : View.GONE
            infoTimeUseTimeGone = ((infoTimeOnline) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read info.gameGrade > 0 ? View.VISIBLE : View.GONE
            infoGameGradeUseGameGradeGone = ((useGameGrade) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read TextUtils.isEmpty(info.voice) ? View.GONE : View.VISIBLE
            providerVoiceInfoVisible = ((infoVoiceIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read info.price + "币/" + info.unit
            infoPrice2Info = (infoPrice2Info) + (infoUnit);
            // read "接单量" + info.num + "次"
            infoNumText = (infoNumText) + ("次");
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Hands the avatar string, the sex value and a null Long to the app's setImageURI
            // adapter.
            com.gz1918.gamecp.common.BindingAdapters.setImageURI(this.providerAvatar, infoAvator, infoSex, (java.lang.Long) null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.providerCity, infoCity);
            // Visibility is set before the text, and the grade text is written even when the view
            // is GONE.
            this.providerGameGrade.setVisibility(infoGameGradeUseGameGradeGone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.providerGameGrade, infoGameGradeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.providerNick, infoNick);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.providerNum, infoNumText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.providerPrice, infoPrice2Info);
            // The raw time string is shown as it is, while the online icon depends on that string
            // being exactly "在线".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.providerTime, infoTime);
            this.providerTimeOnline.setVisibility(infoTimeUseTimeGone);
            // Only the voice view's visibility is bound here, and its text is not set.
            this.providerVoice.setVisibility(providerVoiceInfoVisible);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
