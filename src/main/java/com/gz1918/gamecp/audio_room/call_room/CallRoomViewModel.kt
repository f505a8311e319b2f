/*
 * Drives the call state for CallRoomActivity through the status LiveData. On the caller side,
 * call() posts a PeerAcceptEvent on EventBus after a one-second timer, and onPeerAccept then
 * either enters the room or marks the call rejected. enterAudioRoom logs into the SDK room and
 * turns the peer's join and leave updates into CONNECTED or PEER_HANG. The instance registers with
 * EventBus when it is created, so closeRoom must run to unregister it and log out.
 */
package com.gz1918.gamecp.audio_room.call_room

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.audio_room.zego.AudioRoomDelegate
import com.gz1918.gamecp.audio_room.zego.initCallRoomSdk
import com.gz1918.gamecp.common.Log
import com.zego.zegoaudioroom.ZegoAudioRoom
import com.zego.zegoaudioroom.ZegoLoginAudioRoomCallback
import com.zego.zegoliveroom.entity.ZegoUserState

import java.util.Random
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CallRoomViewModel(application: Application): AndroidViewModel(application) {
    /**
     * onUserUpdate compares this as text with SDK user ids, so it must be set before
     * enterAudioRoom.
     */
    var peerUid: Long? = null
    private val TAG = "CallRoomViewModel"
    var roomId: String = ""
    val status = MutableLiveData<Status>()

    enum class Status {
        CALLING, BUSY, REJECTED, CONNECTING, CONNECTED, SELF_HANG, PEER_HANG, ERROR
    }

    /**
     * enterAudioRoom sets this and closeRoom clears it; the ?. lets closeRoom run before any room
     * was entered.
     */
    private var audioRoom: ZegoAudioRoom? = null

    init {
        EventBus.getDefault().register(this)
    }

    fun closeRoom() {
        EventBus.getDefault().unregister(this)
        audioRoom?.logoutRoom()
        audioRoom = null
    }

    // Simulates the peer's answer after a delay.
    fun call() {
        // CALLING is set at once. The timer task runs on a Timer thread, so the answer moves to
        // the main dispatcher, because LiveData setValue must run on the main thread.
        status.value = Status.CALLING
        Timer().schedule(object: TimerTask() {
            override fun run() {
                GlobalScope.launch(Dispatchers.Main) {
                    when(Random().nextInt(3)) {
                        3 -> {
                            EventBus.getDefault().post(PeerAcceptEvent(false))
                        }
                        4->{
                            status.value = Status.ERROR
                        }
                        else -> {
                            EventBus.getDefault().post(PeerAcceptEvent(true))
                        }
                    }

                }

            }
        }, 1000)
    }

    fun hang() {
        status.value = Status.SELF_HANG
    }

    /**
     * EventBus's default posting mode runs this on the thread that posted, which is the main
     * thread for the event from call(). A refusal sets REJECTED, and the activity then finishes.
     */
    @Subscribe
    fun onPeerAccept(event: PeerAcceptEvent) {
        if (event.accept) {
            enterAudioRoom()
        } else {
            status.value = Status.REJECTED
        }
    }

    @Subscribe
    fun onPeerHang(event: PeerHangEvent) {

    }

    fun enterAudioRoom() {
        Log.d(TAG, "login in sdk room: $roomId")
        // CONNECTING holds until the peer shows up in a user update or the login fails.
        status.value = Status.CONNECTING
        audioRoom = initCallRoomSdk(getApplication()).apply {
            setAudioRoomDelegate(object: AudioRoomDelegate() {
                override fun onUserUpdate(userList: Array<out ZegoUserState>, updateType: Int) {
                    super.onUserUpdate(userList, updateType)
                    userList.forEach {
                        // Only the entry whose userID equals the peer uid as text matters. For
                        // example, peerUid 42 matches "42"; flag 1 gives CONNECTED, and flag 2
                        // gives PEER_HANG, which closes the screen.
                        if (it.userID == peerUid.toString()) {
                            when(it.updateFlag) { // 1: peer joined, 2: peer left
                                1 -> status.value = Status.CONNECTED
                                2 -> status.value = Status.PEER_HANG
                                else -> status.value = Status.ERROR
                            }
                            // This returns from onUserUpdate itself, so entries after the first
                            // peer match in the same batch are skipped.
                            return
                        }
                    }
                }
            })

            loginRoom(roomId, object : ZegoLoginAudioRoomCallback {
                override fun onLoginCompletion(errorCode: Int) {
                    Log.d(TAG, "login room code: $errorCode")
                    // Zero leaves the status at CONNECTING; any other code gives ERROR, and the
                    // activity finishes.
                    if (errorCode != 0) {
                        status.value = Status.ERROR
                    }

                }
            })
        }

    }
}
