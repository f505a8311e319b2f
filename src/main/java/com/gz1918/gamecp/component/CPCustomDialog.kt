/*
 * Shows a dialog fragment with a title, a message and either one OK button or a cancel/confirm
 * pair. Callers set the text fields, type and listeners before showing it, because onCreateView
 * reads them only once when it builds the view.
 */
package com.gz1918.gamecp.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.gz1918.gamecp.R

/**
 * 自定义弹出框，可单确定，或确定取消组合
 */
class CPCustomDialog: DialogFragment() {

    var title: String = "title"
    var message: String = "message"
    var cancelBtnText: String = "Cancel"
    var confirmBtnText: String = "Confirm"
    var okBtnText: String = "OK"

    // 1 : confirm cancel, 0: only ok button
    var type: Int = 0

    var confirmClickListener: View.OnClickListener? = null
    var cancelClickListener: View.OnClickListener? = null
    var okClickListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_confirm_layout, container, false)
        val txtTitle = root.findViewById<TextView>(R.id.txt_title)
        val txtMsg = root.findViewById<TextView>(R.id.txt_message)
        // A transparent window background lets the layout's own background show, and the rest of
        // the screen is dimmed to 0.6.
        requireDialog().window.setBackgroundDrawableResource(android.R.color.transparent)
        requireDialog().window.setDimAmount(0.6f)
        txtTitle.text = title
        txtMsg.text = message
        // Any type other than 1 takes the single OK button path.
        if (type == 1) {
            root.findViewById<View>(R.id.btn_ok).visibility = View.GONE
            root.findViewById<TextView>(R.id.btn_cancel).text = cancelBtnText
            root.findViewById<TextView>(R.id.btn_confirm).text = confirmBtnText
            root.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                // Each button runs its listener, if one is set, then dismisses, so a null listener
                // still closes the dialog.
                cancelClickListener?.onClick(it)
                dismiss()
            }
            root.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
                confirmClickListener?.onClick(it)
                dismiss()
            }
        } else {
            root.findViewById<LinearLayout>(R.id.btn_cancel_or_confirm).visibility = View.GONE
            root.findViewById<TextView>(R.id.txt_ok).text = okBtnText
            root.findViewById<View>(R.id.btn_ok).setOnClickListener {
                okClickListener?.onClick(it)
                dismiss()
            }
        }
        return root
    }

    fun show(manager: FragmentManager) {
        // Uses one fixed tag for every dialog shown this way.
        show(manager, "tips none")
    }

}
