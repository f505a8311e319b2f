package com.gz1918.gamecp.session

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.protobuf.util.JsonFormat
import com.gz1918.gamecp.Common
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.timestamp
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.file.UploaderListener

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Server error code that fetchMessages reports to its caller as -1, the same value it gives on a
 * network failure, and for which it skips the default invalid-response handling.
 */
private const val SESSION_NOT_EXIST = 6

/**
 * Holds the in-memory conversation with one peer and republishes the same list object to
 * messagesLiveData after each change; init must run before any fetch, send or incoming event,
 * since they all read peerUid.
 */
class ChatViewModel(application: Application): AndroidViewModel(application) {
    var TAG = "ChatViewModel"
    private lateinit var peerUid: String
    val messagesLiveData = MutableLiveData<List<ChatMessage>>()
    /**
     * Ordered oldest first, with time separator entries interleaved; messagesLiveData is given
     * this same reference, not a copy.
     */
    private var messages: MutableList<ChatMessage> = mutableListOf()
    val batch_count = 20
    val unreadCount = MutableLiveData<Int>()
    /**
     * The published count adds the shared list's IM unread count, so 2 here and 5 there gives
     * unreadCount 7; unreadCount only changes when this field is assigned.
     */
    private var newUnreadCount: Int = 0
        set(value) {
            field = value
            unreadCount.value = value + MsgListViewModel.shared.imUnreadCount
        }

    fun init(peerUid: String) {
        this.peerUid = peerUid
        // Registration is what lets onNewImMsg receive events until uninit unregisters.
        EventBus.getDefault().register(this)
    }

    fun uninit() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Loads the next older batch. complete receives the number of messages returned, 0 on other
     * invalid responses, and -1 when the session does not exist or the request fails.
     */
    fun fetchMessages(complete: (Int) -> Unit) {
        // oldest loaded message that is not a time separator (type 0)
        val msg_id = this.messages.firstOrNull {
            it.type != MessgageTypeTime
        }?.msg_id ?: ""

        ApiRequest().
        path("/api2/im_v2/user/messages").
        addParam("from_uid", peerUid).
        addParam("last_id", msg_id).
        addParam("count", batch_count).
        get(object : ApiCallback<MessagesResponse> {
            override fun onResponse(response: MessagesResponse) {
                response.im_msgs?.let {im_msgs->
                    if (msg_id.isEmpty() && im_msgs.isNotEmpty()) {
                        readMessage(im_msgs[0])
                    }

                    // idx starts at 0 so the batch goes in front of the already loaded messages.
                    // Each separator check compares with messages[idx-1], the entry just inserted
                    // from this batch. For example, [c, b, a] becomes a, b, c at positions 0, 1,
                    // 2, plus any separators.
                    var idx = 0
                    im_msgs.reversed().forEach {
                        dateTimeIfNeeded(idx, it)?.let {dm->
                            messages.add(idx, dm)
                            idx += 1
                        }
                        messages.add(idx, it)
                        idx += 1
                    }

                    messagesLiveData.value = messages

                }

                // A missing im_msgs counts as 0 messages.
                complete(response.im_msgs?.size ?: 0)
            }

            override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                when(code) {
                    SESSION_NOT_EXIST -> complete(-1)
                    else -> {
                        super.onInvalidResponse(call, code, msg, subMsg)
                        complete(0)
                    }
                }
            }

            override fun onFailure(call: Call, e: Exception) {
                super.onFailure(call, e)
                complete(-1)
            }
        }, MessagesResponse::class.java)

    }

    /**
     * Builds the local user's IM identity from the account service, turning the numeric uid into a
     * string.
     */
    fun myImUserInfo(): ImUserInfo {
        ServiceFactory.accountService.getMyUserInfo().let {
            it.u_base_info.let {base_info->
                return ImUserInfo(base_info.uid.toString(), base_info.sex, base_info.nick, base_info.head_img, 0)
            }
        }
    }

    /**
     * Posts the message's current type and content. On success the server's timestamp and msg_id
     * replace the local ones. Only the message's own sendStatus changes; messagesLiveData is not
     * republished.
     */
    private fun sendMessage(message: ChatMessage) {
        ApiRequest().path("/api2/im_v2/users/$peerUid").addParam("toUid", peerUid)
            .addParam("meet_source", 0)
            .addParam("type", message.type)
            .addParam("content", message.content)
            .post(object: ApiCallback<SendMessageResponse> {
                override fun onResponse(response: SendMessageResponse) {
                    message.date = response.timestamp
                    message.msg_id = response.msg_id

                    message.sendStatus!!.value = SendStatus.Success
                }

                override fun onFailure(call: Call, e: Exception) {
                    super.onFailure(call, e)

                    message.sendStatus!!.value = SendStatus.FailedSend
                }

                override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                    super.onInvalidResponse(call, code, msg, subMsg)

                    message.sendStatus!!.value = SendStatus.FailedSend
                }
            }, SendMessageResponse::class.java)
    }

    /**
     * Fire-and-forget: no callback, so the outcome is not observed.
     */
    fun createSession() {
        ApiRequest().path("/api2/im_v2/users/$peerUid/session").
        addParam("source", 3).post()
    }

    /**
     * Moves a failed message to the end of the list with a fresh timestamp and retries the step
     * that failed. A message not in the list is only logged. Statuses other than the two failures
     * are moved without a retry.
     */
    fun resendMessage(message: ChatMessage) {
        if (!messages.remove(message)) {
            Log.e(TAG, "message not exist")
            return
        }

        message.sendStatus!!.value?.let {sstatus->
            when(sstatus) {
                SendStatus.FailedUpload -> {
                    // Goes back through upload, because content may not yet hold the uploaded URL.
                    message.sendStatus!!.value = SendStatus.Uploading
                    when(message.type) {
                        MessgageTypeImage -> sendImageMessage(message)
                        MessgageTypeVoice -> sendVoiceMessage(message)
                    }
                }

                SendStatus.FailedSend -> {
                    message.sendStatus!!.value = SendStatus.Sending
                    sendMessage(message)
                }
                else -> {}
            }
        }
        // A fresh date makes the separator decision in appendMessage compare against the current
        // last entry, not the original send time.
        message.date = timestamp()
        appendMessage(message)
    }

    /**
     * Returns a separator for position 0, or when the gap to messages[pos-1] exceeds 5*60. With a
     * previous date of 1000, a date of 1301 gives a separator, while 1300 gives null. The
     * separator carries the message's date and an empty content.
     */
    private fun dateTimeIfNeeded(pos: Int, message: ChatMessage): ChatMessage? {
        if (pos!=0 && message.date - messages[pos-1].date <= 5*60) {
            return null
        }
        return ChatMessage("", message.date, myImUserInfo(), "", MessgageTypeTime)
    }

    /**
     * Passing messages.size makes the check compare with the current last entry.
     */
    private fun appendMessage(message: ChatMessage) {
        dateTimeIfNeeded(messages.size, message)?.let {
            messages.add(it)
        }
        messages.add(message)
        messagesLiveData.value = messages
    }

    /**
     * The message is shown as Sending before the request starts, and sendMessage later updates it
     * in place.
     */
    fun sendTextMessage(content: String) {
        val message = ChatMessage(content, timestamp(), myImUserInfo(), "", MessgageTypeText)
        message.sendStatus!!.value = SendStatus.Sending
        appendMessage(message)
        sendMessage(message)
    }

    fun sendImageMessage(imageFile: AlbumFile) {
        // Requires a non-null path; the dimensions are converted to Int for the cached info.
        val imageInfo = ImageMessageInfo(imageFile.path!!, imageFile.height.toInt(), imageFile.width.toInt())
        val message = ChatMessage("", timestamp(), myImUserInfo(), "", MessgageTypeImage)
        message.setCacheImageInfo(imageInfo)
        message.sendStatus!!.value = SendStatus.Uploading
        appendMessage(message)

        sendImageMessage(message)
    }

    /**
     * Uploads the local file, then replaces content with JSON of the download URL and the cached
     * dimensions before sending. An upload failure leaves the status at FailedUpload, so
     * resendMessage restarts from the upload.
     */
    private fun sendImageMessage(message: ChatMessage) {
        ServiceFactory.uploaderService.uploadImg(message.imageInfo.path, object : UploaderListener {
            override fun onSuccess(downloadUrl: String) {
                Log.d(TAG, "upload ${message.imageInfo.path} success: $downloadUrl")
                val newImageInfo = ImageMessageInfo(downloadUrl, message.imageInfo.height, message.imageInfo.width)
                message.content = Gson().toJson(newImageInfo)
                message.sendStatus!!.value = SendStatus.Sending
                sendMessage(message)
            }

            override fun onProgress(complete: Long, target: Long) {
                Log.d(TAG, "upload ${message.imageInfo.path}: $complete")
            }

            override fun onFail(error_code: Int, error_msg: String) {
                Log.e(TAG, "$error_code: $error_msg")
                message.sendStatus!!.value = SendStatus.FailedUpload
            }
        })

    }

    /**
     * Same flow as images: cache the local info, show the message as Uploading, then upload.
     */
    fun sendVoiceMessage(voiceFile: String, seconds: Int) {
        val voiceInfo = VoiceMessageInfo(voiceFile, seconds)
        val message = ChatMessage("", timestamp(), myImUserInfo(), "", MessgageTypeVoice)
        message.setCacheVoiceInfo(voiceInfo)
        message.sendStatus!!.value = SendStatus.Uploading
        appendMessage(message)

        sendVoiceMessage(message)
    }
    /**
     * Same as the image path, but uses uploadFile and keeps the duration in seconds in the sent
     * JSON.
     */
    private fun sendVoiceMessage(message: ChatMessage) {
        ServiceFactory.uploaderService.uploadFile(message.voiceInfo.path, object : UploaderListener {
            override fun onSuccess(downloadUrl: String) {
                Log.d(TAG, "upload ${message.voiceInfo.path} success: $downloadUrl")
                val newVoiceInfo = VoiceMessageInfo(downloadUrl, message.voiceInfo.seconds)
                message.content = Gson().toJson(newVoiceInfo)
                message.sendStatus!!.value = SendStatus.Sending
                sendMessage(message)
            }

            override fun onProgress(complete: Long, target: Long) {
                Log.d(TAG, "upload ${message.voiceInfo.path}: $complete")
            }

            override fun onFail(error_code: Int, error_msg: String) {
                Log.e(TAG, "$error_code: $error_msg")
                message.sendStatus!!.value = SendStatus.FailedUpload
            }
        })

    }

    /**
     * Sets the local flag at once and sends the PUT with no callback, so a server failure does not
     * reset it.
     */
    fun readVoiceMessage(message: ChatMessage) {
        message.vr_status = 1
        ApiRequest().path("/api2/im_v2/user/messages/${message.msg_id}/vr_status").
        addParam("vr_status", 1).PUT()
    }

    /**
     * Incoming protobuf messages are printed as JSON with the proto field names, so Gson can map
     * them onto ChatMessage.
     */
    @Subscribe
    fun onNewImMsg(msg: Common.ImMsg) {
        Log.d(TAG, msg.toString())

        val jsonString = JsonFormat.printer().preservingProtoFieldNames().print(msg.toBuilder())
        val message = Gson().fromJson(jsonString, ChatMessage::class.java)
        // Messages from this peer are appended and marked read, with no separator check. Messages
        // from anyone else only raise newUnreadCount, which also refreshes unreadCount through its
        // setter.
        if (message.from.uid == peerUid) {
            messages.add(message)
            messagesLiveData.value = messages
            readMessage(message)
        } else {
            newUnreadCount++
        }

    }

    /**
     * Marks the message read on the server without handling the response.
     */
    private fun readMessage(message: ChatMessage) {
        ApiRequest().path("/api2/im_v2/user/messages/${message.msg_id}/status").
        addParam("status", 1).PUT()
    }
}
