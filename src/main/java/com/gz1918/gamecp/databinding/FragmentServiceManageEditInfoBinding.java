/*
 * Declares the view fields and factory methods of a data-binding class for the
 * fragment_service_manage_edit_info layout, with a ServiceManageViewModel as its bindable
 * variable. Callers get an instance from inflate, which builds the layout, or from bind, which
 * wraps a view that already exists. Both pass the layout id to ViewDataBinding, and the overloads
 * without a component use DataBindingUtil's default component. setViewModel is abstract, so a
 * subclass decides how the model is stored and when views refresh, while getViewModel returns the
 * stored field.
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

public abstract class FragmentServiceManageEditInfoBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout1;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView serviceManageEditInfoImg;
    @NonNull
    public final TextView serviceManageEditInfoLookSample;
    @NonNull
    public final com.google.android.material.chip.ChipGroup serviceManageEditInfoTagsLayout;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final android.view.View view1;
    @Bindable
    protected com.gz1918.gamecp.me.ServiceManageViewModel mViewModel;

    /**
     * The subclass passes in views it has already located. _localFieldCount is the number of
     * observable slots it will register.
     */
    protected FragmentServiceManageEditInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout1
        , com.facebook.drawee.view.SimpleDraweeView serviceManageEditInfoImg
        , TextView serviceManageEditInfoLookSample
        , com.google.android.material.chip.ChipGroup serviceManageEditInfoTagsLayout
        , TextView textView1
        , TextView textView2
        , TextView textView3
        , android.view.View view1
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.constraintLayout1 = constraintLayout1;
        this.serviceManageEditInfoImg = serviceManageEditInfoImg;
        this.serviceManageEditInfoLookSample = serviceManageEditInfoLookSample;
        this.serviceManageEditInfoTagsLayout = serviceManageEditInfoTagsLayout;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.view1 = view1;
    }

    public abstract void setViewModel(@Nullable com.gz1918.gamecp.me.ServiceManageViewModel ViewModel);

    @Nullable
    public com.gz1918.gamecp.me.ServiceManageViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentServiceManageEditInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentServiceManageEditInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentServiceManageEditInfoBinding)ViewDataBinding.<FragmentServiceManageEditInfoBinding>inflateInternal(inflater, com.gz1918.gamecp.R.layout.fragment_service_manage_edit_info, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentServiceManageEditInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentServiceManageEditInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // This overload always inflates with no parent and attachToRoot false, so the returned
        // layout is not attached to anything.
        return (FragmentServiceManageEditInfoBinding)ViewDataBinding.<FragmentServiceManageEditInfoBinding>inflateInternal(inflater, com.gz1918.gamecp.R.layout.fragment_service_manage_edit_info, null, false, component);
    }
    public static FragmentServiceManageEditInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentServiceManageEditInfoBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding.bind with this layout's id. The view must be the root of
        // that layout for the cast to hold.
        return (FragmentServiceManageEditInfoBinding)bind(component, view, com.gz1918.gamecp.R.layout.fragment_service_manage_edit_info);
    }
}
