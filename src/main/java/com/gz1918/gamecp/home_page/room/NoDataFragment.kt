/*
 * Shows a single tips message in the no-data layout. newInstance stores the caller's text in the
 * fragment arguments, onCreate reads it back before any view exists, and onCreateView writes it
 * into the tipsText view.
 */
package com.gz1918.gamecp.home_page.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment

private const val TIPS_CONTENT = "tips"

class NoDataFragment : BaseFragment() {
    override var TAG = "NoDataFragment"
    /**
     * Default text, used only when the fragment is created without arguments.
     */
    private var tips: String? = "没有数据鸭~\n喵"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are set, they replace the default even if the key is absent, in which
        // case Bundle.getString yields null.
        arguments?.let {
            tips = it.getString(TIPS_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_data, container, false).apply {
            findViewById<TextView>(R.id.tipsText).text = tips
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) = NoDataFragment().apply {
            // Arguments survive fragment recreation, so the text is restored in onCreate.
            arguments = Bundle().apply { putString(TIPS_CONTENT, param1) }
        }
    }
}
