/*
 * Makes the direct CheckBox children of a LinearLayout act like radio buttons that can also be
 * unchecked. Checking one box unchecks the box that was checked before, and unchecking the current
 * box leaves the group with none checked. A pass-through hierarchy listener attaches the shared
 * tracker to each CheckBox child when it is added and detaches it on removal. mCheckedId holds the
 * one checked id, and the group's listener receives each change as an id plus its new state.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.annotation.IdRes

import com.gz1918.gamecp.common.Log

class CheckBoxGroup@JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {


    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: CheckBoxGroup, @IdRes checkedId: Int, checked: Boolean)
    }

    private val TAG = "CheckBoxGroup"



    /**
     * View.NO_ID means no box is checked, and the checked property tests for it.
     */
    private var mCheckedId = View.NO_ID

    // Suppresses reacting to check changes made by the group itself
    private var mProtectFromCheckedChange = false
    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * One instance is shared by every child CheckBox, so all check events pass through the same
     * group state.
     */
    private var mChildOnCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = CheckedStateTracker()
    private var mPassThroughListener = PassThroughHierarchyChangeListener()

    init {
        // This calls super directly because the overridden setOnHierarchyChangeListener only
        // stores the caller's listener inside the pass-through one.
        super.setOnHierarchyChangeListener(mPassThroughListener)
    }

    // Keeps at most one child checkbox checked at a time
    private inner class CheckedStateTracker : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val id = buttonView.id
            Log.d(TAG, "checkbox $id change to $isChecked")
            // This returns early while the group unchecks the previous box itself, so that uncheck
            // neither clears mCheckedId nor reaches the listener.
            if (mProtectFromCheckedChange) {
                return
            }
            if (isChecked) {
                mProtectFromCheckedChange = true
                // Example: box 5 is checked and the user checks 7. Box 5 is unchecked silently,
                // then only (7, true) is reported, with no (5, false).
                if (checked) {
                    setCheckedStateForView(mCheckedId,false)
                }
                mProtectFromCheckedChange = false
                setCheckedId(id)
            }else {
                // Only the box that is currently checked can be unchecked this way, so clearing to
                // NO_ID leaves nothing checked.
                mCheckedId = View.NO_ID
                mOnCheckedChangeListener?.onCheckedChanged(this@CheckBoxGroup,id,false)
            }
        }
    }

    private inner class PassThroughHierarchyChangeListener : OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            if (parent == this@CheckBoxGroup && child is CheckBox) {
                if (child.id == View.NO_ID) {
                    // A generated id lets findViewById locate this box later through mCheckedId.
                    child.id = View.generateViewId()
                }
                child.setOnCheckedChangeListener(mChildOnCheckedChangeListener)
            }

            mOnHierarchyChangeListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent == this@CheckBoxGroup && child is CheckBox) {
                child.setOnCheckedChangeListener(null)
            }

            mOnHierarchyChangeListener?.onChildViewRemoved(parent, child)
        }

        var mOnHierarchyChangeListener: OnHierarchyChangeListener? = null
    }

    override fun addView(child: View, index:Int, params: ViewGroup.LayoutParams) {
        // An already-checked child is recorded before super.addView, so the tracker is attached
        // only after its state is set, and the listener hears about it before the child is laid
        // out.
        if (child is CheckBox && child.isChecked) {
            if (child.id == View.NO_ID) {
                child.id = View.generateViewId()
            }
            mProtectFromCheckedChange = true
            if (checked) {
                setCheckedStateForView(mCheckedId,false)
            }
            mProtectFromCheckedChange = false
            setCheckedId(child.id)
        }
        super.addView(child, index, params)
    }

    fun setOnCheckedChangeListener(listener:OnCheckedChangeListener){
        mOnCheckedChangeListener = listener
    }

    fun setOnCheckedChangeListener(callback:(group:CheckBoxGroup,checkedId:Int,checked:Boolean)->Unit){
        setOnCheckedChangeListener(object :OnCheckedChangeListener{
            override fun onCheckedChanged(group: CheckBoxGroup,checkedId: Int, checked: Boolean) {
                callback(group,checkedId,checked)
            }
        })
    }

    private fun setCheckedStateForView(viewId:Int,checked: Boolean){
        // findViewById searches this view and its descendants, and an id with no match is ignored.
        findViewById<CheckBox>(viewId)?.apply {
            isChecked = checked
        }
    }

    private fun setCheckedId(@IdRes id:Int){
        mCheckedId = id

        mOnCheckedChangeListener?.onCheckedChanged(this,mCheckedId,true)
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener) {
        // The caller's listener is chained behind the group's own attach and detach handling
        // instead of replacing it.
        mPassThroughListener.mOnHierarchyChangeListener = listener
    }

    /**
     * This returns null when nothing is checked, or when the id no longer matches a view.
     */
    fun getCheckedBox():CheckBox? {
        if (checked){
            return findViewById<CheckBox>(mCheckedId)
        }
        return null
    }

    private val checked: Boolean
        get() = mCheckedId != View.NO_ID

    fun getCheckedId():Int?{
        if (checked) {
            return mCheckedId
        }
        return null
    }
}
