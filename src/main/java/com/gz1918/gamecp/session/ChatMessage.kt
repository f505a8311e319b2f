/*
 * Holds one chat message whose integer type selects how the JSON content string is read: image and
 * voice payloads are parsed by Gson on first access and cached per instance. A nullable observable
 * send status tracks delivery, and isMe compares the sender against the logged-in account.
 */
package com.gz1918.gamecp.session

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.gz1918.gamecp.service.ServiceFactory

/**
 * Values for the type field.
 */
const val MessgageTypeTime = 0
const val MessgageTypeText = 1
const val MessgageTypeVoice = 2
const val MessgageTypeImage = 3

data class ChatMessage(
    var content: String,
    var date: Int,
    val from: ImUserInfo,
    var msg_id: String,
    val type: Int,
    val to: ImUserInfo? = null,
    val read_status: Int = 0,
    val session_id: String = "",
    val tips: String = "",
    val from_channel: Int = 0,
    var vr_status: Int = 0,
    val warn_type: Int = 0
) {
    var sendStatus: MutableLiveData<SendStatus>? = MutableLiveData()


    /**
     * The account uid is converted with toString, so a numeric uid 42 matches from.uid "42"; it is
     * recomputed on every read.
     */
    val isMe: Boolean get() = from.uid == ServiceFactory.accountService.getMyUserInfo().u_base_info.uid.toString()

    private var cacheImageInfo: ImageMessageInfo? = null

    /**
     * Later changes to content are not re-parsed until the cache is cleared; the !! throws if
     * parsing yields null.
     */
    val imageInfo: ImageMessageInfo get() {
        if (cacheImageInfo == null){
            cacheImageInfo = Gson().fromJson(content, ImageMessageInfo::class.java)
        }
        return cacheImageInfo!!
    }

    private var cacheVoiceInfo: VoiceMessageInfo? = null

    /**
     * Cached separately from the image payload, so each kind is parsed at most once while cached.
     */
    val voiceInfo: VoiceMessageInfo get() {
        if (cacheVoiceInfo == null){
            cacheVoiceInfo = Gson().fromJson(content, VoiceMessageInfo::class.java)
        }
        return cacheVoiceInfo!!
    }

    fun getCacheImageInfo(): ImageMessageInfo? {
        return cacheImageInfo
    }

    /**
     * Passing null clears the cache and forces imageInfo to parse content again.
     */
    fun setCacheImageInfo(cacheImageInfo: ImageMessageInfo?) {
        this.cacheImageInfo = cacheImageInfo
    }

    fun getCacheVoiceInfo(): VoiceMessageInfo? {
        return cacheVoiceInfo
    }

    fun setCacheVoiceInfo(cacheVoiceInfo: VoiceMessageInfo?) {
        this.cacheVoiceInfo = cacheVoiceInfo
    }
}
