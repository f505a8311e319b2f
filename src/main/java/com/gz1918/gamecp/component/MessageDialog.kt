/*
 * Shows a translucent, undimmed tips dialog whose text comes from the tag passed to show(). The
 * message is written to the saved state and read back in onCreateView, so it survives recreation.
 * The layout's progress arc is hidden so that only the text shows.
 */
package com.gz1918.gamecp.component

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.gz1918.gamecp.R

open class MessageDialog : DialogFragment() {

    var message: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_tips, container)
        savedInstanceState?.getString("message")?.let { message = it }

        val messageView = view.findViewById<TextView>(R.id.message)
        messageView.text = message

        //去掉对话框的标题
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        requireDialog().window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme)
        //去掉背景变暗
        requireDialog().window.setDimAmount(0.0f)
        // Makes the whole content 80% opaque over the transparent window background.
        view.alpha = 0.8f
        val pr = view.findViewById<ArcView>(R.id.progress_bar)
        pr.visibility = View.GONE
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("message", message)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The tag doubles as the message, so the same string also becomes the fragment tag; a null
        // tag gives an empty message.
        message = tag ?: ""
        super.show(manager, tag)
    }
}
