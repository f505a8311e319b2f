/*
 * Runs a one-to-one voice call screen. The companion starts it with a room id, a peer uid and a
 * caller flag, and onCreate passes these to a CallRoomViewModel. The caller side asks the view
 * model to ring the peer, while the callee side joins the audio room at once. The screen closes
 * itself when the view model's status reaches an ending state, and finish tears the room down
 * first.
 */
package com.gz1918.gamecp.audio_room.call_room

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.BaseAudioRoomActivity
import com.gz1918.gamecp.audio_room.RoomRole
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.service.ServiceFactory

class CallRoomActivity: BaseAudioRoomActivity() {
    companion object {
        val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        val EXTRA_PEER_UID = "EXTRA_PEER_UID"
        val EXTRA_ROLE_CALLER = "EXTRA_ROLE_CALLER"

        /**
         * onCreate reads these extras back: caller true makes this device the room owner, and
         * false makes it a speaker with the peer as owner.
         */
        fun startActivity(context: Context, roomId: String, peerUid: Long, caller: Boolean) {
            context.startActivity(Intent(context, CallRoomActivity::class.java).apply {
                putExtra(EXTRA_ROOM_ID, roomId)
                putExtra(EXTRA_PEER_UID, peerUid)
                putExtra(EXTRA_ROLE_CALLER, caller)
            })
        }
    }

    private lateinit var viewModel: CallRoomViewModel

    override var TAG = "CallRoomActivity"
    override var roomType: RoomType = RoomType.CALL
    override lateinit var selfRole: RoomRole
    override var ownerUid: Long? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_room)
        // A missing peer uid reads as 0, which then becomes the view model's peer and, on the
        // callee side, the owner too.
        val peerUid = intent.getLongExtra(EXTRA_PEER_UID, 0L)
        viewModel = ViewModelProviders.of(this).get(CallRoomViewModel::class.java).apply {
            this.peerUid = peerUid
            roomId = intent.getStringExtra(EXTRA_ROOM_ID)
            // The observer is tied to this activity's lifecycle. SELF_HANG, REJECTED, PEER_HANG
            // and ERROR all end the screen, while CALLING, BUSY, CONNECTING and CONNECTED keep it
            // open.
            status.observe(this@CallRoomActivity, Observer {
                Log.d(TAG, "room status: $it")
                when(it) {
                    CallRoomViewModel.Status.SELF_HANG -> finish()
                    CallRoomViewModel.Status.REJECTED -> finish()
                    CallRoomViewModel.Status.PEER_HANG -> finish()
                    CallRoomViewModel.Status.ERROR -> finish()
                    else -> {}
                }
            })
        }

        if (intent.getBooleanExtra(EXTRA_ROLE_CALLER, false)) {
            selfRole = RoomRole.OWNER
            ownerUid = ServiceFactory.accountService.getMyUid()
            viewModel.call()
        } else {
            selfRole = RoomRole.SPEAKER
            ownerUid = peerUid
            viewModel.enterAudioRoom()
        }

        // Hang only sets SELF_HANG; the observer above then calls finish, which logs out of the
        // room.
        findViewById<Button>(R.id.hang).setOnClickListener {
            viewModel.hang()
        }
    }

    /**
     * Status-driven exits and the hang button both come through here, so the view model
     * unregisters from EventBus and leaves the SDK room before the activity closes.
     */
    override fun finish() {
        viewModel.closeRoom()
        super.finish()
    }
}
