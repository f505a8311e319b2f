/*
 * Exposes the two comment text views and the tips text view of the fragment_detail_comments layout
 * as final, non-null fields, with no bindable variable. Every static inflate and bind overload
 * reaches ViewDataBinding with R.layout.fragment_detail_comments. The overloads without a
 * component fill in DataBindingUtil's default component and defer to the deprecated ones.
 */
package com.gz1918.gamecp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gz1918.gamecp.R;

public abstract class FragmentDetailCommentsBinding extends ViewDataBinding {
    @NonNull
    public final TextView comment1;

    @NonNull
    public final TextView comment2;

    @NonNull
    public final TextView commentTips;

    /**
     * _localFieldCount is passed through unchanged; the concrete subclass passes 0.
     */
    protected FragmentDetailCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView comment1, TextView comment2, TextView commentTips) {
        super(_bindingComponent, _root, _localFieldCount);
        this.comment1 = comment1;
        this.comment2 = comment2;
        this.commentTips = commentTips;
    }

    @NonNull
    public static FragmentDetailCommentsBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentDetailCommentsBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the inflated root is added to the given parent before it is
        // returned.
        return (FragmentDetailCommentsBinding)ViewDataBinding.<FragmentDetailCommentsBinding>inflateInternal(inflater, R.layout.fragment_detail_comments, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentDetailCommentsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentDetailCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with false returns the root detached.
        return (FragmentDetailCommentsBinding)ViewDataBinding.<FragmentDetailCommentsBinding>inflateInternal(inflater, R.layout.fragment_detail_comments, null, false, component);
    }

    public static FragmentDetailCommentsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDetailCommentsBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view of this layout rather than inflating one.
        return (FragmentDetailCommentsBinding)bind(component, view, R.layout.fragment_detail_comments);
    }
}
