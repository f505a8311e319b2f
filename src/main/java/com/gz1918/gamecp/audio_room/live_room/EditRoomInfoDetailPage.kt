/*
 * A full-screen sub-page of EditRoomInfoActivity that edits either the room name or the room
 * announcement, chosen by which field of the RoomInfoEditArg given to showPage is non-null.
 * initialize must run first, because it binds the lateinit views and listeners. showPage then
 * fills the matching editor. Submit writes the edited text back into that same arg, hides the page
 * and hands the arg to activity.updateRoomInfo.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.component.ScreenView

class EditRoomInfoDetailPage(val activity: EditRoomInfoActivity): ScreenView() {
    private val TAG = "EditRoomInfoDetailPage"
    private lateinit var titleView: TextView
    private lateinit var nameContainer: View
    private lateinit var nameView: EditText
    private lateinit var nameLengthView: TextView
    private lateinit var descContainer: View
    private lateinit var descView: EditText
    private lateinit var descLengthView: TextView
    private lateinit var submitBtn: TextView
    private lateinit var hintView: TextView
    /**
     * Set by showPage and read with !! by the submit handler, so showPage must run before submit
     * is clicked.
     */
    private var currentArg: RoomInfoEditArg? = null

    override fun initialize() {
        inflateRoot(activity, R.layout.merge_edit_room_info_detail, R.id.screen_view_container)
        titleView = root.findViewById(R.id.editing_title)
        nameContainer = root.findViewById(R.id.name_container)
        nameView = root.findViewById(R.id.edit_room_name)
        nameLengthView = root.findViewById(R.id.room_name_length)
        descContainer = root.findViewById(R.id.desc_container)
        descView = root.findViewById(R.id.editing_desc)
        descLengthView = root.findViewById(R.id.room_desc_length)
        hintView = root.findViewById(R.id.editing_hint)
        submitBtn = root.findViewById(R.id.editing_submit)
        eventInit()
    }

    private fun eventInit() {
        // Consume clicks so they don't reach the views underneath
        root.setOnClickListener {  }
        submitBtn.setOnClickListener {
            // Name is checked before desc, so if both are set only name is overwritten. For
            // example, name "abc" with desc null replaces name with the editor text and leaves
            // desc null.
            currentArg!!.name?.run {
                currentArg!!.name = nameView.text.toString()
            }?:currentArg!!.desc?.run {
                currentArg!!.desc = descView.text.toString()
            }?:let {
                throw IllegalStateException("$TAG: submit should not go into here")
            }
            // The page is hidden before the activity receives the updated arg.
            hide()
            activity.updateRoomInfo(currentArg!!)
        }
        root.findViewById<View>(R.id.detail_page_back).setOnClickListener {
            hide()
        }
        nameView.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only a label of the current length over 12, e.g. "4/12" for four characters;
                // nothing here stops longer input.
                nameLengthView.text = "${s?.length}/12"
                // Submit is enabled only for non-empty text, so clearing the field disables it. A
                // null Editable leaves it enabled.
                submitBtn.isEnabled = s?.run {
                    s.isNotEmpty()
                }?:true
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        descView.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Same scheme with a limit of 500 in the label.
                descLengthView.text = "${s?.length}/500"
                submitBtn.isEnabled = s?.run {
                    s.isNotEmpty()
                }?:true
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    fun showPage(arg: RoomInfoEditArg) {
        show()
        // setText below fires the text watcher, so the button ends up enabled whenever the preset
        // value is non-empty.
        submitBtn.isEnabled = false
        currentArg = arg
        // Name takes precedence over desc; with both null the page throws after already being
        // shown.
        arg.name?.run {
            showView(nameContainer)
            hideView(descContainer)
            titleView.text = "房间名"
            nameView.setText(this)
            hintView.text = ""
        }?:arg.desc?.run {
            hideView(nameContainer)
            showView(descContainer)
            titleView.text = "房间公告"
            descView.setText(this)
            hintView.text = activity.resources.getString(R.string.live_room_desc_hint)
        }?:let {
            throw IllegalStateException("$TAG: show page should not go into here")
        }
    }
}
