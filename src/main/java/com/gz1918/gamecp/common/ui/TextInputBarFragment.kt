/*
 * Builds a chat-style input bar with a text field, a send button and an emoji grid that takes
 * turns with the soft keyboard. onViewCreated wires every listener. Emoji taps edit the field's
 * text. The emoji button and touches on the field call showEmojiPanel or hideEmojiPanel, which
 * switch between the grid and the keyboard and change the button's icon. Send hands the trimmed
 * text to the host's callback; only when that returns true are the field cleared and both the grid
 * and the keyboard closed.
 */
package com.gz1918.gamecp.common.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback

class TextInputBarFragment : BaseFragment() {

    override var TAG = "TextInputBarFragment"
    /**
     * Set by the host; while it is null, pressing send does nothing at all.
     */
    var callback : TextInputBarCallback? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text_input_bar, container, false)
    }

    /**
     * Focus is requested before showSoftInput because the keyboard is shown for the view passed
     * in, which should be the focused field.
     */
    fun riseKeyBoard(){
        val inputManager: InputMethodManager = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        requireView().findViewById<EditText>(R.id.editInput).requestFocus()
        inputManager.showSoftInput(requireView().findViewById<EditText>(R.id.editInput),InputMethodManager.SHOW_FORCED)
    }

    /**
     * Hides the keyboard and drops focus first. The grid is made visible 150 ms later on a Handler
     * tied to the current thread's looper, while the icon switches immediately.
     */
    fun showEmojiPanel() {
        val inputManager: InputMethodManager = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.editInput).windowToken,0)
        requireView().findViewById<EditText>(R.id.editInput).clearFocus()
        Handler().postDelayed(object :Runnable{
            override fun run() {
                requireView().findViewById<RecyclerView>(R.id.emojiRecyclerView).visibility = View.VISIBLE
            }
        },150)
        requireView().findViewById<ImageButton>(R.id.emojiButton).setImageResource(R.drawable.icon_show_keyboard)
    }

    /**
     * Reverses showEmojiPanel: the grid is removed from layout (GONE), the field regains focus,
     * the keyboard is forced up and the icon returns to the emoji one.
     */
    fun hideEmojiPanel() {
        val inputManager: InputMethodManager = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        requireView().findViewById<RecyclerView>(R.id.emojiRecyclerView).visibility=View.GONE
        requireView().findViewById<EditText>(R.id.editInput).requestFocus()
        inputManager.showSoftInput(requireView().findViewById<EditText>(R.id.editInput),InputMethodManager.SHOW_FORCED)
        requireView().findViewById<ImageButton>(R.id.emojiButton).setImageResource(R.drawable.show_emoji_panel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emojiAdapter = InputBarEmojiAdapter(this.activity!!, object : RecyclerViewItemCallback<String> {
            override fun onItemClick(v: View, emoji: String) {
                super.onItemClick(v, emoji)
                // the "x" entry works as a backspace key
                if (emoji == "x"){
                    // A synthetic DEL key down/up pair is fed straight to the EditText, so it
                    // deletes one character before the cursor (or the selection), as a hardware
                    // backspace would.
                    val enter= KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                    val enterUp=KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
                    requireView().findViewById<EditText>(R.id.editInput).onKeyDown(KeyEvent.KEYCODE_DEL,enter)
                    requireView().findViewById<EditText>(R.id.editInput).onKeyUp(KeyEvent.KEYCODE_DEL,enterUp)
                }
                else
                    requireView().findViewById<EditText>(R.id.editInput).text.insert(requireView().findViewById<EditText>(R.id.editInput).selectionStart, emoji)
            }
        })

        requireView().findViewById<EditText>(R.id.editInput).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, p1: Boolean) {
                Toast.makeText(activity,"焦点改变事件",Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.emojiRecyclerView).adapter = emojiAdapter
        // A grid of 8 columns; entries fill rows left to right.
        requireView().findViewById<RecyclerView>(R.id.emojiRecyclerView).layoutManager = GridLayoutManager(this.activity!!, 8)
        // Each hyphen-separated piece of emojiChars becomes one grid item, in order, including the
        // trailing "x" entry.
        emojiAdapter.setEmojis(emojiChars.split("-"))

        requireView().findViewById<ImageButton>(R.id.emojiButton).setOnClickListener{
            // Only GONE counts as closed; VISIBLE or INVISIBLE makes the button close the grid
            // instead.
            if(requireView().findViewById<RecyclerView>(R.id.emojiRecyclerView).visibility == View.GONE)
                showEmojiPanel()
            else
                hideEmojiPanel()
        }

        requireView().findViewById<EditText>(R.id.editInput).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                // Returning true consumes every touch, so the EditText's own touch handling does
                // not run; focus and the keyboard come from hideEmojiPanel instead.
                hideEmojiPanel()
                return true
            }
        })

        requireView().findViewById<TextView>(R.id.send_button).setOnClickListener{
            callback?.let{ listener ->
                val text = requireView().findViewById<EditText>(R.id.editInput).text.toString()
                // Input "  hi " is sent as "hi". If the callback returns false, the text, focus
                // and keyboard are left as they were.
                if (listener.onSendText(text.trim())){
                    requireView().findViewById<EditText>(R.id.editInput).text.clear()
                    requireView().findViewById<EditText>(R.id.editInput).clearFocus()
                    requireView().findViewById<RecyclerView>(R.id.emojiRecyclerView).visibility=View.GONE
                    val inputManager= (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.editInput).windowToken,0)
                    requireView().findViewById<ImageButton>(R.id.emojiButton).setImageResource(R.drawable.show_emoji_panel)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.editInput).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Uses the same trim as sending. "   " leaves send disabled, while " a" enables
                // it.
                requireView().findViewById<TextView>(R.id.send_button).isEnabled = s.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Hyphen-separated emoji list, where each non-ASCII item is written as a UTF-16 surrogate
     * pair. The final "x" is not an emoji but the backspace entry handled in onItemClick.
     */
    val emojiChars = "☺-\uD83D\uDE0B-\uD83D\uDE0C-\uD83D\uDE0D-\uD83D\uDE0F-\uD83D\uDE1C-\uD83D\uDE1D-\uD83D\uDE1E-\uD83D\uDE14-\uD83D\uDE2A-\uD83D\uDE2D-" +
            "\uD83D\uDE01-\uD83D\uDE02-\uD83D\uDE03-\uD83D\uDE05-\uD83D\uDE06-\uD83D\uDC7F-\uD83D\uDE12-\uD83D\uDE13-\uD83D\uDE14-\uD83D\uDE0F-" +
            "\uD83D\uDE16-\uD83D\uDE18-\uD83D\uDE1A-\uD83D\uDE12-\uD83D\uDE21-\uD83D\uDE22-\uD83D\uDE23-\uD83D\uDE24-\uD83D\uDE22-" +
            "\uD83D\uDE28-\uD83D\uDE33-\uD83D\uDE35-\uD83D\uDE37-\uD83D\uDE3B-\uD83D\uDE3D-\uD83D\uDE3F-\uD83D\uDE4B-\uD83D\uDE4F-x"


}
