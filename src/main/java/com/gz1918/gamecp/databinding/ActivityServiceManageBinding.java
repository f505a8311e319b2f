/*
 * Holds typed references to the save button and the swipe-disabled pager of the
 * activity_service_manage layout, plus a bindable ServiceManageViewModel slot, and offers static
 * factories to build it. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_service_manage; the overloads differ only in whether a parent is given and
 * whether the new root is attached to it. bind wraps a view that is already inflated. The concrete
 * subclass supplies setViewModel, so getViewModel returns whatever that subclass last stored.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;
import com.gz1918.gamecp.component.SwipeDisableViewPager;
import com.gz1918.gamecp.me.ServiceManageViewModel;

public abstract class ActivityServiceManageBinding extends ViewDataBinding {
    @NonNull
    public final TextView saveBtn;

    @NonNull
    public final SwipeDisableViewPager serviceManageVp;

    @Bindable
    protected ServiceManageViewModel mViewModel;

    /**
     * _localFieldCount is the number of observable slots the subclass may register; it is passed
     * straight to ViewDataBinding.
     */
    protected ActivityServiceManageBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView saveBtn, SwipeDisableViewPager serviceManageVp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.saveBtn = saveBtn;
        this.serviceManageVp = serviceManageVp;
    }

    public abstract void setViewModel(@Nullable ServiceManageViewModel viewModel);

    @Nullable
    public ServiceManageViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityServiceManageBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in DataBindingUtil's default component and defers to the deprecated overload,
        // which does the actual inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityServiceManageBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityServiceManageBinding)ViewDataBinding.<ActivityServiceManageBinding>inflateInternal(inflater, R.layout.activity_service_manage, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityServiceManageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityServiceManageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the root comes back detached, without parent layout
        // params.
        return (ActivityServiceManageBinding)ViewDataBinding.<ActivityServiceManageBinding>inflateInternal(inflater, R.layout.activity_service_manage, null, false, component);
    }

    public static ActivityServiceManageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityServiceManageBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells ViewDataBinding which binding class to build for this view.
        return (ActivityServiceManageBinding)bind(component, view, R.layout.activity_service_manage);
    }
}
