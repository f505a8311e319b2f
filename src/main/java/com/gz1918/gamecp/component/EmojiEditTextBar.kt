/*
 * Builds a chat-style input bar with an EditText, a send button, an emoji grid, an optional round
 * avatar and a mask behind the open panel. Taps on the field, the emoji button and the mask all go
 * through changeState. It moves between the hidden, keyboard and emoji states and shows or hides
 * the keyboard, panel and mask to match. Send hands the trimmed text to listener, and onHidden is
 * reported when the keyboard or panel closes into the hidden state. Emoji taps either insert text
 * at the cursor or simulate a backspace.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.ui.InputBarEmojiAdapter

class EmojiEditTextBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attributeSet, defStyleAttr) {
    enum class DisplayState { HIDDEN, KEYBOARD, EMOJI }

    companion object {
        /**
         * Entries are separated by "-" and split in initEmojiAdapter; the final "x" entry acts as
         * the delete key, not as an emoji.
         */
        private const val emojiChars = "☺-\uD83D\uDE0B-\uD83D\uDE0C-\uD83D\uDE0D-\uD83D\uDE0F-\uD83D\uDE1C-\uD83D\uDE1D-\uD83D\uDE1E-\uD83D\uDE14-\uD83D\uDE2A-\uD83D\uDE2D-\uD83D\uDE01-\uD83D\uDE02-\uD83D\uDE03-\uD83D\uDE05-\uD83D\uDE06-\uD83D\uDC7F-\uD83D\uDE12-\uD83D\uDE13-\uD83D\uDE14-\uD83D\uDE0F-\uD83D\uDE16-\uD83D\uDE18-\uD83D\uDE1A-\uD83D\uDE12-\uD83D\uDE21-\uD83D\uDE22-\uD83D\uDE23-\uD83D\uDE24-\uD83D\uDE22-\uD83D\uDE28-\uD83D\uDE33-\uD83D\uDE35-\uD83D\uDE37-\uD83D\uDE3B-\uD83D\uDE3D-\uD83D\uDE3F-\uD83D\uDE4B-\uD83D\uDE4F-x"
    }

    private val TAG = "EmojiEditTextBar"

    /**
     * Both callbacks have defaults, so implementers override only what they need; returning false
     * from onSendButtonClick leaves the text and the panel as they are.
     */
    open interface Listener {
        fun onSendButtonClick(text: String): Boolean {
            return false
        }

        fun onHidden() {

        }
    }

    private val mask: View
    private val container: View
    private val editInput: EditText
    private val emojiPanel: RecyclerView
    /**
     * These are lateinit because listeners set up earlier in init read emojiBtn and sendBtn; those
     * callbacks only run after init has assigned them.
     */
    private lateinit var emojiBtn: View
    private lateinit var sendBtn: View
    private val headImg: SimpleDraweeView
    private var keyboardManager: InputMethodManager
    /**
     * The surface that is currently open; changeState is the only method here that moves it off
     * HIDDEN.
     */
    private var state = DisplayState.HIDDEN

    var listener: Listener? = null

    init {
        container = View.inflate(context, R.layout.layout_emoji_edit_bar, null)
        addView(container)

        editInput = findViewById(R.id.editInput)
        // Tapping the field always switches to the keyboard and clears the emoji toggle, so a
        // later showPanel also picks the keyboard.
        editInput.setOnClickListener {
            emojiBtn.isActivated = false
            changeState(DisplayState.KEYBOARD)
        }
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.EmojiEditTextBar, 0, 0)
        // Index 0 is the first attribute declared in the EmojiEditTextBar styleable; an empty or
        // missing value leaves the hint unchanged.
        val hint = array.getString(0)
        array.recycle()
        if (!TextUtils.isEmpty(hint)) {
            setEditHint(hint!!)
        }
        editInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, start: Int, p3: Int, p4: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Whitespace-only text keeps send disabled, e.g. "  " trims to empty.
                sendBtn.isEnabled = p0?.trim()?.isNotEmpty() ?: false
            }

        })
        // Returning true for Enter key events consumes them, so Enter does not trigger the
        // editor's default action.
        editInput.setOnEditorActionListener { _, _, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }
        emojiPanel = findViewById(R.id.emojiRecyclerView)
        emojiBtn = findViewById(R.id.emojiButton)
        emojiBtn.setOnClickListener {
            emojiBtn.isActivated = !emojiBtn.isActivated
            showPanel()
        }
        sendBtn = findViewById(R.id.send_button)
        sendBtn.setOnClickListener {
            // The text is cleared and the bar hidden only when a listener exists and returns true;
            // with no listener the send tap does nothing.
            if (listener?.onSendButtonClick(editInput.text.trim().toString()) == true) {
                editInput.text.clear()
                hidePanel()
            }
        }
        mask = findViewById(R.id.panelMask)
        mask.setOnClickListener {
            hidePanel()
        }
        headImg = findViewById(R.id.head_img)

        initEmojiAdapter()

        keyboardManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private fun initEmojiAdapter() {
        val adapter = InputBarEmojiAdapter(context, object : RecyclerViewItemCallback<String> {
            override fun onItemClick(view: View, item: String) {
                // Sending a DEL down/up pair lets the EditText delete the same way a hardware
                // backspace key would.
                if (item == "x") {
                    val backDownEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                    val backUpEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
                    editInput.onKeyDown(KeyEvent.KEYCODE_DEL, backDownEvent)
                    editInput.onKeyUp(KeyEvent.KEYCODE_DEL, backUpEvent)
                } else {
                    editInput.text.insert(editInput.selectionStart, item)
                }
            }
        })
        adapter.setEmojis(emojiChars.split("-"))
        emojiPanel.adapter = adapter
        // Eight emoji per row.
        emojiPanel.layoutManager = GridLayoutManager(context, 8)
    }

    fun hidePanel() {
        changeState(DisplayState.HIDDEN)
    }

    fun showPanel() {
        changeState(if (emojiBtn.isActivated) DisplayState.EMOJI else DisplayState.KEYBOARD)
    }

    fun isHiddenPanel() = state == DisplayState.HIDDEN

    fun setEditHint(s: String) {
        editInput.hint = s
    }

    fun setHeadImg(url: String) {
        // Runs only while the avatar is GONE, so the first call loads and shows it and any later
        // call is ignored.
        if (headImg.visibility != View.GONE) return

        val cicleParams = RoundingParams.asCircle()
        headImg.hierarchy.roundingParams = cicleParams
        headImg.setImageURI(url)
        headImg.visibility = View.VISIBLE
    }

    /**
     * The state is updated before any side effects so that the delayed check below sees the latest
     * value. For example, KEYBOARD to EMOJI hides the keyboard, then 100 ms later shows the panel
     * only if the state is still EMOJI. EMOJI to KEYBOARD hides the panel and shows the keyboard.
     * KEYBOARD or EMOJI to HIDDEN reports onHidden.
     */
    private fun changeState(newState: DisplayState) {
        if (state == newState) return

        val oldState = state
        this.state = newState

        when (oldState) {
            DisplayState.HIDDEN -> {
                if (state == DisplayState.EMOJI) {
                    showEmojiPanel()
                } else {
                    showSoftKeyboard()
                }
            }
            DisplayState.KEYBOARD -> {
                hideSoftKeyboard()
                if (state == DisplayState.EMOJI) {
                    postDelayMainExecute(100) {
                        if (state == DisplayState.EMOJI) {
                            showEmojiPanel()
                        }
                    }
                } else {
                    listener?.onHidden()
                }
            }
            DisplayState.EMOJI -> {
                hideEmojiPanel()
                if (state == DisplayState.KEYBOARD) {
                    showSoftKeyboard()
                } else {
                    listener?.onHidden()
                }
            }
        }

        Log.d(TAG, "change state to: $state")
    }

    private fun onKeyboardHidden() {
        Log.d(TAG, "on keyboard hidden")

        if (state == DisplayState.EMOJI) {
            showEmojiPanel()
        } else {
            state = DisplayState.HIDDEN
            listener?.onHidden()
        }
    }

    private fun showSoftKeyboard() {
        Log.v(TAG, "show keyboard")

        // The mask is shown with either surface, so a tap outside closes it through hidePanel.
        showMask()
        editInput.requestFocus()
        keyboardManager.showSoftInput(editInput, InputMethodManager.SHOW_FORCED)
    }

    private fun hideSoftKeyboard() {
        Log.v(TAG, "hide keyboard")

        hideMask()
        keyboardManager.hideSoftInputFromWindow(editInput.windowToken, 0)
    }

    private fun showEmojiPanel() {
        Log.v(TAG, "show emoji")

        showMask()
        // Focus stays on the field so that emoji inserts use its cursor position.
        editInput.requestFocus()
        emojiPanel.visibility = View.VISIBLE
    }

    private fun hideEmojiPanel() {
        Log.v(TAG, "hide emoji")

        hideMask()
        emojiPanel.visibility = View.GONE
    }

    private fun showMask() {
        Log.v(TAG, "show mask")
        mask.visibility = View.VISIBLE
    }

    private fun hideMask() {
        Log.v(TAG, "hide mask")
        mask.visibility = View.GONE
    }
}
