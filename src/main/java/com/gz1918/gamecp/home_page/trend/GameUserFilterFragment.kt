/*
 * Inflates a filter screen and passes submit-button taps on to the hosting context through
 * OnFragmentInteractionListener. onAttach insists that the context implements that interface and
 * throws otherwise. onDetach drops the reference, so a tap after detach does nothing. newInstance
 * writes two strings into the fragment's arguments, and onCreate reads them back into param1 and
 * param2. Because the framework keeps arguments, the values come back when the fragment is
 * recreated. selectedSex logs and toasts the tag of the view it receives.
 */
package com.gz1918.gamecp.home_page.trend

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseFragment

/**
 * newInstance writes these Bundle keys and onCreate reads them, so a change to either key must be
 * made in both places.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [GameUserFilterFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class GameUserFilterFragment : BaseFragment() {
    override var TAG = GameUserFilterFragment::class.java.simpleName;
    /**
     * Stays null when the fragment is created without arguments or the key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the hosting context only between onAttach and onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null

    public interface OnFragmentInteractionListener {
        fun onBtnSubmit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is constructed directly, so this block is skipped
        // and both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_game_user_filter, container, false)
        // The listener is looked up at click time through a safe call, so a tap after onDetach is
        // ignored.
        rootView.findViewById<View>(R.id.submitBtn).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onBtnSubmit()
            }
        })
        return rootView
    }

    fun onButtonPressed(uri: Uri) {
    }

    fun selectedSex(v: View) {
        Log.e(TAG, "selectedSex")
        // The message is "selectedSex" followed by the view's tag, and a null tag prints as
        // "null".
        Toast.makeText(activity, "selectedSex" + " " + v.tag, Toast.LENGTH_SHORT).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails here at attach time, not later at the first click.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment GameUserFilterFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            GameUserFilterFragment().apply {
                // Arguments set before the fragment is attached are what onCreate reads back under
                // the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
