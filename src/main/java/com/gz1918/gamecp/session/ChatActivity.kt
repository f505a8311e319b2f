/*
 * Runs a one-to-one chat screen. It reads the peer id from the launching intent and binds
 * ChatViewModel's message LiveData to a RecyclerView. It offers text, emoji, album-image and
 * hold-to-record voice input. The voice and emoji panels are mutually exclusive through
 * showInputPanel, which also hides the soft keyboard. Recording state is shared by the touch
 * listener, startRecord, stopRecord and autoUpdateTime: mRecorder is non-null only while a
 * recording runs, and voiceDelete decides whether the result is discarded. Voice bubbles toggle a
 * single mMediaPlayer, and onPause and onDestroy stop playback, recording and the view model.
 */
package com.gz1918.gamecp.session

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.InputBarEmojiAdapter
import com.gz1918.gamecp.component.album.AlbumSelectorParameter
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.file.DownloadCallback
import com.gz1918.gamecp.service.file.downloadFile
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import kotlinx.android.synthetic.main.activity_chat.*

import java.io.File

class ChatActivity: BaseActivity() {
    
    override var TAG = "ChatActivity"

    /**
     * Assigned in onCreate before any init call, and every later method reads it, so nothing may
     * run before that assignment.
     */
    private lateinit var peerUid: String

    private lateinit var viewModel: ChatViewModel
    private lateinit var adapter: ChatMessageAdapter

    /**
     * Lazy so that findViewById runs only after setContentView. Only the voice and emoji panels
     * have views here; the Keyboard and NonePanel states have no entry.
     */
    private val panelMap: Map<PanelState, ViewGroup> by lazy {
        mapOf(
                PanelState.VoicePanel to findViewById<ConstraintLayout>(R.id.voice_container),
                PanelState.EmojiPanel to findViewById<RecyclerView>(R.id.emojiRecyclerview)
        )
    }

    /**
     * Non-null exactly while a recording is in progress; stopRecord and the catch in startRecord
     * both reset it to null.
     */
    private var mRecorder: MediaRecorder? = null
    /**
     * Path of the most recent recording, read when the finished clip is sent.
     */
    private var mFilePath: String? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mStartingTimeMillis: Long = 0
    /**
     * True while the finger has been dragged off the record button, meaning the clip is dropped on
     * release.
     */
    private var voiceDelete = false
    /**
     * Setting false does not restore the tip text here; autoUpdateTime rewrites it on its next
     * tick.
     */
    internal fun setVoiceDelete(isDelete: Boolean) {
        voiceDelete = isDelete
        findViewById<ImageView>(R.id.stop_record).isActivated = voiceDelete
        if (voiceDelete) {
            findViewById<TextView>(R.id.record_tip).text = getString(R.string.release_to_delete)
        }
    }
    /**
     * Truncates to whole seconds, so 1999 ms gives 1 and 900 ms gives 0, which ACTION_UP reports
     * as too short.
     */
    private fun getRecordSeconds(): Int {
        return ((System.currentTimeMillis() - mStartingTimeMillis) / 1000).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // A deep-link query parameter "id" takes precedence over the UID_KEY extra; if both are
        // absent the !! throws.
        peerUid = intent.data?.getQueryParameter("id") ?: intent.getStringExtra(UID_KEY)!!
        Log.d(TAG, "peerUid == $peerUid")
        // An empty id shows a toast and closes the screen before any views or the view model are
        // set up.
        if (peerUid.isEmpty()) {
            Toast.makeText(applicationContext, "聊天对象不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // "101" is the system message sender
        if (peerUid == SYSTEM_UID) {
            // The system conversation is read-only: there is no input bar and no link to a
            // profile.
            findViewById<LinearLayout>(R.id.edit_bar).visibility = View.GONE
            findViewById<TextView>(R.id.titleView).text = getString(R.string.system_msg)
            findViewById<ImageView>(R.id.im_more).visibility = View.GONE
        } else {
            // The title is filled in asynchronously with the peer's nickname once the user info
            // arrives.
            ServiceFactory.userService.operationAfterQueryUserInfo(peerUid.toLong()) {
                findViewById<TextView>(R.id.titleView).text = it.u_base_info.nick
            }
        }

        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        initMsgsList()

        findViewById<ImageView>(R.id.sendButton).setOnClickListener {
            // Whitespace-only input is ignored, and the text sent is trimmed.
            if (editText.text.trim().isEmpty()) {
                return@setOnClickListener
            }
            viewModel.sendTextMessage(editText.text.trim().toString())
            editText.text.clear()
        }

        setupInput()
        initImageView()
        initVoiceView()
        initEmojiView()
        
        findViewById<ImageView>(R.id.im_more).setOnClickListener {
            UserHomeActivity.startActivity(this, peerUid.toLong())
        }
        
        // Opening the conversation zeroes its unread count in the shared message list.
        MsgListViewModel.shared.clearUnreadCount(peerUid)
    }

    private fun initMsgsList() {
        // The same ChatViewModel survives configuration changes, but init(peerUid) runs again on
        // every onCreate.
        viewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java).apply {
            init(peerUid)
        }
        adapter = ChatMessageAdapter(this, itemCallback)
        messages_recyclerview.adapter = adapter
        messages_recyclerview.layoutManager = LinearLayoutManager(this)
        viewModel.messagesLiveData.observe(this, Observer {
            it ?: return@Observer
            if (it.isEmpty()) {
                return@Observer
            }
            // Scrolls only when the last message changes. Appending a new message moves to the
            // bottom, while loading older history leaves the last element equal and keeps the
            // position.
            val shouldScroll = adapter.lastMessage != it.last()
            adapter.messages = it
            if (shouldScroll) {
                messages_recyclerview.smoothScrollToPosition(it.size - 1)
            }
        })

        refreshLayout.setBottomView(LoadMoreView(applicationContext))
        refreshLayout.setHeaderView(SinaRefreshView(applicationContext))
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                viewModel.fetchMessages {
                    refreshLayout?.finishRefreshing()
                }
            }
        })

        // Only pull-down is enabled. startRefresh fires onRefresh, which performs the first
        // fetchMessages load.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.startRefresh()

        viewModel.unreadCount.observe(this, Observer {
            it ?: return@Observer
            // The badge is shown only for positive counts; nothing hides it again when the count
            // returns to zero.
            if (it > 0) {
                findViewById<TextView>(R.id.unread_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.unread_view).text = it.toString()
            }
        })

        viewModel.createSession()
    }

    fun setupInput() {
        // Returning false lets the EditText still process the touch for focus and cursor, while
        // ACTION_DOWN closes any open panel.
        editText.setOnTouchListener { _, event ->
            Log.d(TAG, "touch edittext $event")
            if (event.action == MotionEvent.ACTION_DOWN) {
                showInputPanel(PanelState.Keyboard)
            }
            return@setOnTouchListener false
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                // Swaps the album button for the send button as soon as the input holds non-blank
                // text, and back when it is blank.
                if (s.toString().trim().isNotEmpty()) {
                    input_image.visibility = View.GONE
                    sendButton.visibility = View.VISIBLE
                } else {
                    input_image.visibility = View.VISIBLE
                    sendButton.visibility = View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
    /**
     * The chosen panel becomes visible after 100 ms while the others hide at once. The keyboard is
     * hidden for a panel or NonePanel, but not for Keyboard, whose keyboard comes from the
     * EditText touch.
     */
    internal fun showInputPanel(state: PanelState) {
        for ((key, value) in panelMap) {
            if (key == state) {
                Handler().postDelayed({
                    value.visibility = View.VISIBLE
                }, 100)
            } else {
                value.visibility = View.GONE
            }
        }
        if (panelMap.containsKey(state) || state == PanelState.NonePanel) {
            hideSoftInput()
        }
    }

    private fun initImageView() {
        input_image.setOnClickListener {
            // Up to 9 images can be chosen; each is sent as its own message in the returned order.
            selectAlbumForResult(AlbumSelectorParameter(maxSelectableImages = 9)) {
                Log.d(TAG, "file result: ${objectString(it)}")
                for (f in it) {
                    viewModel.sendImageMessage(f)
                }
            }
            // Closes any open panel and the keyboard while the album is open.
            showInputPanel(PanelState.NonePanel)
        }
    }

    private fun initEmojiView() {
        val adapter = InputBarEmojiAdapter(this, object : RecyclerViewItemCallback<String> {
            override fun onItemClick(v: View, item: String) {
                // "x" acts as the delete key
                if (item == "x") {
                    // A DEL down/up pair makes the EditText delete as a hardware backspace would,
                    // removing the character before the cursor.
                    val onKeyDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                    val onKeyUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL, onKeyDown)
                    editText.onKeyUp(KeyEvent.KEYCODE_DEL, onKeyUp)
                } else {
                    // Inserts at selectionStart; with a range selected, the emoji goes before it
                    // and nothing is replaced.
                    editText.text.insert(editText.selectionStart, item)
                }
            }
        })
        adapter.setEmojis("☺-😋-😌-😍-😏-😜-😝-😞-😔-😪-😭-😁-😂-😃-😅-😆-👿-😒-😓-😔-😏-😖-😘-😚-😒-😡-😢-😣-😤-😢-😨-😳-😵-😷-😻-😽-😿-🙋-🙏-x".split("-"))
        emojiRecyclerview.adapter = adapter
        // Eight emojis per row.
        emojiRecyclerview.layoutManager = GridLayoutManager(this, 8)
        input_emoji.setOnClickListener { showInputPanel(PanelState.EmojiPanel) }
    }

    private fun initVoiceView() {
        input_voice.setOnClickListener { showInputPanel(PanelState.VoicePanel) }

        start_record.setOnTouchListener { view, motionEvent ->
            Log.d(TAG, "start record $motionEvent")
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Recording starts only if permission is granted within 1 s of the press. If a
                    // permission dialog takes longer, the press is treated as over and nothing
                    // records.
                    val pressTime = System.currentTimeMillis()
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.d(TAG, "permission $it")
                        if (it && System.currentTimeMillis() - pressTime < 1000) {
                            startRecord()
                            stop_record.visibility = View.VISIBLE
                            start_record.isActivated = true
                            setVoiceDelete(false)
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = motionEvent.x
                    // x is relative to the button, so only dragging past its right edge marks the
                    // clip for deletion; dragging left, up or down does not.
                    setVoiceDelete(x > start_record.width)
                    stop_record.isActivated = voiceDelete
                }
                MotionEvent.ACTION_UP -> {
                    stop_record.visibility = View.GONE
                    start_record.isActivated = false
                    // A null recorder means recording never started, for example when permission
                    // was late or startRecord failed, so release does nothing.
                    if (mRecorder != null) {
                        val seconds = stopRecord()
                        if (voiceDelete) {
                            Log.d(TAG, "voice deleted")
                        } else if (seconds > 0) {
                            viewModel.sendVoiceMessage(mFilePath!!, seconds)
                        } else {
                            Toast.makeText(this@ChatActivity, getString(R.string.voice_too_short), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            // Stops parent views from taking over the gesture. Returning true consumes the DOWN,
            // so the MOVE and UP events keep arriving here.
            view.parent.requestDisallowInterceptTouchEvent(true)
            return@setOnTouchListener true
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus, for example to a dialog or another app, ends recording; the returned
        // length is ignored, so the clip is not sent.
        if (!hasFocus) {
            stop_record.visibility = View.GONE
            start_record.isActivated = false
            stopRecord()
        }
    }

    /**
     * Formats milliseconds as minutes:seconds, for example 75000 gives "01:15".
     */
    fun millsString(mills: Long): String = String.format("%02d:%02d", mills / 1000 / 60, mills / 1000 % 60)
    /**
     * Re-posts itself every 100 ms while recording. At 60 s it stops the recorder and sends the
     * clip with length 60 unless it is marked for deletion.
     */
    private fun autoUpdateTime() {
        if (!voiceDelete) {
            findViewById<TextView>(R.id.record_tip).text = millsString(getRecordSeconds() * 1000L)
        }
        if (mRecorder == null) {
            return
        }
        if (getRecordSeconds() >= 60) {
            stopRecord()
            if (!voiceDelete) {
                viewModel.sendVoiceMessage(mFilePath!!, 60)
            }
            return
        }
        // The captured recorder ends this loop once recording stops or a new recorder replaces it,
        // so two update loops never run together.
        val ref = mRecorder
        Handler().postDelayed({
            // mRecorder may be set to null, check manually
            if (ref === mRecorder) {
                autoUpdateTime()
            }
        }, 100)
    }
    /**
     * Any earlier recorder is stopped first. The setters then follow MediaRecorder's required
     * order: source, format, output file and encoder before prepare. The result is mono 16 kHz AAC
     * at 96 kbps.
     */
    internal fun startRecord() {
        try {
            stopRecord()

            setFileNameAndPath()

            mRecorder = MediaRecorder()
            mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
            mRecorder!!.setOutputFile(mFilePath)
            mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mRecorder!!.setAudioChannels(1)
            mRecorder!!.setAudioSamplingRate(16000)
            mRecorder!!.setAudioEncodingBitRate(1000 * 96)

            // The start time is taken before prepare, so the measured length includes the time
            // prepare takes.
            mStartingTimeMillis = System.currentTimeMillis()

            mRecorder!!.prepare()
            mRecorder!!.start()

            autoUpdateTime()

            findViewById<ImageView>(R.id.record_animate).setBackgroundResource(R.drawable.recording_animation)
            (findViewById<ImageView>(R.id.record_animate).background as AnimationDrawable).start()
        } catch (e: Exception) {
            // On any failure the recorder is released and cleared, so a later ACTION_UP neither
            // stops nor sends anything.
            Log.e(TAG, "prepare() failed " + e)
            mRecorder?.release()
            mRecorder = null
            showToast(applicationContext, "录音失败，可能由于手机的录音权限被系统或者其他软件禁止所致")
        }

    }

    /**
     * Returns the whole seconds elapsed when a recorder was stopped. It returns 0 when none was
     * running or when stop throws, which MediaRecorder does if stopped before valid data was
     * written.
     */
    internal fun stopRecord(): Int {
        try {
            if (mRecorder != null) {
                (findViewById<ImageView>(R.id.record_animate).background as AnimationDrawable).stop()
                findViewById<ImageView>(R.id.record_animate).setBackgroundResource(R.drawable.record_audio_1)
                findViewById<TextView>(R.id.record_tip).text = getString(R.string.press_to_say)
                mRecorder!!.stop()
                mRecorder!!.release()
                mRecorder = null

                return getRecordSeconds()
            }
        } catch (e: Exception) {
            Log.e(TAG, "stopRecord() failed " + e)
            mRecorder?.release()
            mRecorder = null;
        }

        return 0
    }

    /**
     * Creates a new player on each call. The completion listener stops it, releases it and clears
     * the field, so a non-null mMediaPlayer means a clip is loaded.
     */
    fun playAudio(filePath: String) {
        try {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setDataSource(filePath)
            mMediaPlayer!!.prepare()
            mMediaPlayer!!.setOnPreparedListener { it.start() }

            mMediaPlayer!!.setOnCompletionListener {
                it.stop()
                it.release()
                mMediaPlayer = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "prepare() failed");
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
    }

    /**
     * With no player, the calls are skipped and the field simply stays null.
     */
    fun stopAudio() {
        try {
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = null
        } catch (e: Exception) {
            Log.e(TAG, "stopAudio() failed");
        }
    }

    /**
     * Builds a name in external storage from a counter and the current time, for example
     * imvoice_1_<millis>+.aac. It retries with a higher counter while that file already exists.
     */
    fun setFileNameAndPath() {
        var count = 0
        do {
            count++
            val audioFileName = "imvoice_" + count + "_" + System.currentTimeMillis() + "+.aac"
            mFilePath = Environment.getExternalStorageDirectory().absolutePath
            mFilePath += "/" + audioFileName
        } while (File(mFilePath).exists())
    }

    /**
     * Leaving the screen stops any voice playback.
     */
    override fun onPause() {
        super.onPause()
        stopAudio()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers the empty-id path in onCreate, which finishes before initMsgsList
        // assigns the view model.
        if (::viewModel.isInitialized) {
            viewModel.uninit()
        }
        stopRecord()
    }

    override fun onBackPressed() {
        // Back first stops recording, then closes one visible panel per press, and leaves the
        // screen only when no panel is open.
        stopRecord()
        for (v in panelMap.values) {
            if (v.visibility == View.VISIBLE) {
                v.visibility = View.GONE
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Handed to ChatMessageAdapter in initMsgsList; it routes bubble, status and avatar taps by
     * buttonType.
     */
    private val itemCallback = object: RecyclerViewItemCallback<ChatMessage> {
        override fun onItemButtonClick(v: View, item: ChatMessage, buttonType: Int) {
            when(buttonType) {
                // message content: preview the image or play the voice
                kBubbleClickType -> {
                    when(item.type) {
                        MessgageTypeImage -> SelectedImagePreviewActivity.startActivity(this@ChatActivity, item.imageInfo.path)

                        MessgageTypeVoice -> {
                            // Marks the voice message read and redraws it, then toggles playback.
                            // Tapping while any clip is loaded only stops it. Otherwise a local
                            // file plays directly, and a missing file is downloaded first.
                            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                viewModel.readVoiceMessage(item)
                                adapter.refreshItem(item)
                                if (mMediaPlayer != null) {
                                    stopAudio()
                                } else {
                                    if (File(item.voiceInfo.path).exists()) {
                                        playAudio(item.voiceInfo.path)
                                    } else {
                                        downloadFile(item.voiceInfo.path, null, object:DownloadCallback {
                                            override fun onResponse(resultPath: String?) {
                                                if (resultPath != null) {
                                                    playAudio(resultPath)
                                                } else {
                                                    Toast.makeText(this@ChatActivity, "文件下载失败", Toast.LENGTH_LONG).show()
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
                
                // failed message: resend
                kStatusClickType -> {
                    // Only messages whose send or upload failed are resent; taps on other statuses
                    // do nothing.
                    when(item.sendStatus!!.value) {
                        SendStatus.FailedSend, SendStatus.FailedUpload -> {
                            viewModel.resendMessage(item)
                        }
                        else -> {}
                    }
                }

                // avatar: open the sender's home page
                kHeaderClickType -> {
                    if (item.from.uid != SYSTEM_UID) {
                        // The user's own avatar opens their home page with a null uid; any other
                        // sender's page opens by numeric uid.
                        if (item.from.uid == ServiceFactory.accountService.getMyUid()!!.toString()) {
                            UserHomeActivity.startActivity(this@ChatActivity, null)
                        } else {
                            UserHomeActivity.startActivity(this@ChatActivity, item.from.uid.toLong())
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val UID_KEY = "CHAT_ACTIVITY_UID_KEY"

        /**
         * Refuses to open a chat with the current user, comparing the uid as a Long, so a
         * non-numeric uid throws here.
         */
        fun startActivity(context: Context, uid: String) {
            if (uid.toLong() == ServiceFactory.accountService.getMyUserInfo().u_base_info.uid) {
                Toast.makeText(context, "不能给自己发消息哦", Toast.LENGTH_LONG).show()
                return
            }

            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(UID_KEY, uid)
            context.startActivity(intent)
        }
    }
}
