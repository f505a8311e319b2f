/*
 * Base fragment that inflates its layout from layoutId, keeps the inflated root view, and calls
 * initView only once per fragment instance. When the view is created again, the same root is
 * returned and initView is skipped. The foreground flag changes only through onShow and onHide, so
 * callers must invoke those; none of the lifecycle overrides here touch it.
 */
package com.gz1918.gamecp.common.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gz1918.gamecp.common.TAGObject

abstract class BaseFragment : Fragment(), TAGObject {
    var foreground = false
    protected var viewInited = false
    /**
     * Kept after onCreateView, so a later onCreateView returns this same View instead of inflating
     * a new one.
     */
    protected var root: View? = null

    /**
     * Null by default; inflate then returns null and the fragment has no view.
     */
    protected open var layoutId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = root ?: inflate(inflater, container)
        return root
    }

    open fun inflate(inflater: LayoutInflater, container: ViewGroup?): View? {
        return layoutId?.let { inflater.inflate(it, container, false) }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewInited is never reset, so a reused root is not initialised twice.
        if (!viewInited) {
            initView()
            viewInited = true
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    open fun onShow() {
        foreground = true
    }

    open fun onHide() {
        foreground = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    open fun initView() {
    }

    open fun reset() {

    }

    /**
     * Returns false unless a subclass overrides it.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

}
