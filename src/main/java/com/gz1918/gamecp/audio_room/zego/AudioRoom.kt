/*
 * Creates and releases ZegoAudioRoom instances. initAudioRoomSdk sets global user and environment
 * options and builds a room. It then runs the caller's configTask, initializes the room with the
 * app id and sign key, and attaches the logging delegates.
 */
package com.gz1918.gamecp.audio_room.zego

import android.content.Context

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.service.ServiceFactory
import com.zego.zegoaudioroom.ZegoAudioRoom
import com.zego.zegoliveroom.entity.ZegoUserState

const val ZEGO_APPID = 0L

val ZEGO_SIGN_KEY: ByteArray = toByteArray(intArrayOf(
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
))

/**
 * Each Int keeps only its low eight bits, so 255 becomes -1.
 */
private fun toByteArray(arr: IntArray): ByteArray = arr.map(Int::toByte).toByteArray()

fun unInitAudioRoomSdk(audioRoom: ZegoAudioRoom?) {
    Log.d("AudioRoom", "unInit audio room sdk")
    // A null room is accepted, and only the log line is written.
    audioRoom?.unInit()
}

/**
 * This function and initLiveRoomSdk both pass an empty configTask, so they produce identically
 * configured rooms.
 */
fun initCallRoomSdk(context: Context): ZegoAudioRoom = initAudioRoomSdk(context) { }

fun initLiveRoomSdk(context: Context): ZegoAudioRoom = initAudioRoomSdk(context) { }

fun initAudioRoomSdk(
        context: Context,
        configTask: (ZegoAudioRoom) -> Unit = {}
): ZegoAudioRoom {
    Log.d("AudioRoom", "init audio room sdk ${ZegoAudioRoom.version()}")
    // The user id is the current account's uid as a string, so account info must be available
    // before this runs.
    ZegoAudioRoom.setUser(ServiceFactory.accountService.getMyUserInfo().u_base_info.uid.toString(), "useless")
    ZegoAudioRoom.setUseTestEnv(false)
    ZegoAudioRoom.setVerbose(false)
    ZegoAudioRoom.setBusinessType(0)

    return ZegoAudioRoom().apply {
        setManualPublish(true)

        // Runs after manual publish is enabled and before initWithAppId, so caller settings can
        // override that default and are applied before initialization.
        configTask(this)

        initWithAppId(ZEGO_APPID, ZEGO_SIGN_KEY, context)

        setUserStateUpdate(true)

        setAudioAVEngineDelegate(AudioAVEngineDelegate())
        setAudioLiveEventDelegate(AudioLiveEventDelegate())
    }
}

fun ZegoUserState.string(): String = objectString(this)
