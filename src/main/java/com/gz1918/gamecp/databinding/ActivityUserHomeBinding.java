/*
 * Gives typed, non-null references to the user home screen's views and holds a bindable
 * UserHomeViewModel slot. Those views are the back and more icons, the chat and order texts, the
 * operating bar, the main RecyclerView, a container frame and the toolbar. The static inflate and
 * bind factories all end in ViewDataBinding with R.layout.activity_user_home. The concrete
 * subclass fills the view fields from its binding array and implements setViewModel. Callers use
 * the fields directly, and the view model slot is only read back through getViewModel.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.me.UserHomeViewModel;

public abstract class ActivityUserHomeBinding extends ViewDataBinding {
    @NonNull
    public final ImageView back;

    @NonNull
    public final ImageView btnMore;

    @NonNull
    public final TextView chat;

    @NonNull
    public final LinearLayout operating;

    @NonNull
    public final TextView order;

    @NonNull
    public final RecyclerView rvMain;

    @NonNull
    public final FrameLayout screenViewContainer;

    @NonNull
    public final Toolbar toolbar;

    @Bindable
    protected UserHomeViewModel mViewModel;

    /**
     * The fields are final and assigned only here, so a binding keeps the same view objects for
     * its whole life.
     */
    protected ActivityUserHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView back, ImageView btnMore, TextView chat, LinearLayout operating, TextView order, RecyclerView rvMain, FrameLayout screenViewContainer, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.btnMore = btnMore;
        this.chat = chat;
        this.operating = operating;
        this.order = order;
        this.rvMain = rvMain;
        this.screenViewContainer = screenViewContainer;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@Nullable UserHomeViewModel viewModel);

    @Nullable
    public UserHomeViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityUserHomeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component; the deprecated four-argument overload does the actual
        // inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityUserHomeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot follows LayoutInflater rules: with true, the inflated root becomes a child
        // of the given parent.
        return (ActivityUserHomeBinding)ViewDataBinding.<ActivityUserHomeBinding>inflateInternal(inflater, R.layout.activity_user_home, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityUserHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityUserHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with false returns the root detached.
        return (ActivityUserHomeBinding)ViewDataBinding.<ActivityUserHomeBinding>inflateInternal(inflater, R.layout.activity_user_home, null, false, component);
    }

    public static ActivityUserHomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserHomeBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps an already inflated activity_user_home view instead of inflating a new one.
        return (ActivityUserHomeBinding)bind(component, view, R.layout.activity_user_home);
    }
}
