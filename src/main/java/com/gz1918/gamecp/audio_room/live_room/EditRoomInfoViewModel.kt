/*
 * Holds the room info being edited or created and exposes it to the UI as LiveData, with one-shot
 * outcomes sent through event. Assigning infoArg seeds all four LiveData values, and later changes
 * go through syncRoomInfo, which copies only the non-null fields into both the LiveData and the
 * same infoArg object. In edit mode, updateRoomInfo posts the change to the server before syncing;
 * the two create modes only sync locally. createRoom uploads any pending local icon first, and
 * realCreateRoom then posts the create request and reports success or failure through event.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.net.http_api.HTTP_EC_RP_NOT_PASS
import com.gz1918.gamecp.home_page.room.createRoomResponse
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.file.BaseUploaderListener
import com.gz1918.gamecp.service.file.ImageCompressQualityLevel

import okhttp3.Call

class EditRoomInfoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Replacing the whole arg refreshes name, desc, icon and category at once, nulls included;
     * syncRoomInfo only mutates fields of this same object, so the setter does not run again
     * afterwards.
     */
    var infoArg: RoomInfoEditArg = RoomInfoEditArg()
        set(value) {
            field = value
            roomName.value = value.name
            roomDesc.value = value.desc
            roomIcon.value = value.icon
            roomCategory.value = value.category
        }

    val roomName = MutableLiveData<String>()
    val roomDesc = MutableLiveData<String>()
    val roomIcon = MutableLiveData<String>()
    /**
     * Observers that are inactive when several events are set will only see the latest one.
     */
    val event = MutableLiveData<EditEvent>()
    val roomCategory = MutableLiveData<RoomType>()

    fun updateRoomInfo(arg: RoomInfoEditArg) {
        // This isValid check only runs when JVM assertions are enabled.
        assert(arg.isValid())
        when (arg.mode) {
            RoomInfoEditArg.MODE_EDIT -> {
                // The room id comes from infoArg, not arg, and throws if it is null. The whole arg
                // is sent as JSON under "args". Local state and UPDATE_SUCCESS change only in the
                // success callback.
                ApiRequest().path(LiveRoomApi.apiEditRoom(infoArg.roomId!!))
                        .addParam("args", Gson().toJson(arg))
                        .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "编辑房间信息")) {
                            syncRoomInfo(arg)
                            event.value = EditEvent.UPDATE_SUCCESS
                        }
            }
            // these modes only update the local state
            RoomInfoEditArg.MODE_CREATE_CHILD, RoomInfoEditArg.MODE_CREATE_FATHER -> {
                // Nothing is sent here; the accumulated values in infoArg are used later by
                // createRoom.
                syncRoomInfo(arg)
            }
        }
    }

    fun createRoom() {
        // arg refers to the same object as infoArg, so the icon URL set after upload is also
        // visible through infoArg.
        val arg = infoArg
        if (arg.iconPath != null) {
            // A local icon chosen in a create mode must become a URL before the create request,
            // because realCreateRoom sends arg.icon with a non-null assertion.
            ServiceFactory.uploaderService.uploadImg(arg.iconPath!!, object : BaseUploaderListener {
                override fun onSuccess(downloadUrl: String) {
                    arg.icon = downloadUrl
                    realCreateRoom(arg)
                }

                override fun onFail(error_code: Int, error_msg: String) {
                    super.onFail(error_code, error_msg)
                    event.value = EditEvent.CREATE_ROOM_FAILED
                }
            }, null, ImageCompressQualityLevel.Low)
        } else {
            realCreateRoom(arg)
        }
    }

    private fun realCreateRoom(arg: RoomInfoEditArg) {
        // name, icon and desc must be non-null or the call throws before any request is sent;
        // root_room_id is only added when rootId is non-null.
        ApiRequest().path(LiveRoomApi.apiCreateRoom())
                .addParam("room_name", arg.name!!)
                .addParam("icon", arg.icon!!)
                .addParam("room_desc", arg.desc!!)
                .addParam("category", arg.category.id)
                .apply { arg.rootId?.let { addParam("root_room_id", it) } }
                .post(object : ApiCallback<createRoomResponse> {
                    override fun desc(): String = "创建房间"

                    override fun onTimeout() {
                        // A timeout sets no event here.
                        super.onTimeout()
                    }

                    override fun onResponse(response: createRoomResponse) {
                        // CREATE_ROOM_SUCCESS is emitted even when rooms is null or empty, in
                        // which case infoArg.room is left unchanged.
                        if (!response.rooms.isNullOrEmpty()) {
                            infoArg.room = response.rooms[0]
                        }
                        event.value = EditEvent.CREATE_ROOM_SUCCESS
                    }

                    override fun onFailure(call: Call, e: Exception) {
                        super.onFailure(call, e)
                        event.value = EditEvent.CREATE_ROOM_FAILED
                    }

                    override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                        // Code HTTP_EC_RP_NOT_PASS emits CREATE_ROOM_FAILED_EP and skips the default
                        // handling. Every other code emits CREATE_ROOM_FAILED first.
                        when (code) {
                            HTTP_EC_RP_NOT_PASS -> event.value = EditEvent.CREATE_ROOM_FAILED_EP
                            else -> {
                                event.value = EditEvent.CREATE_ROOM_FAILED
                                super.onInvalidResponse(call, code, msg, subMsg)
                            }
                        }
                    }
                }, createRoomResponse::class.java)
    }

    fun delSubRoom() {
        // Requires infoArg.roomId; only success sets an event.
        ApiRequest().path(LiveRoomApi.apiDelSubRoom(infoArg.roomId!!))
                .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "删除子房间")) {
                    event.value = EditEvent.DEL_CHILD_SUCCESS
                }
    }

    fun updateRoomIcon(iconPath: String) {
        // In MODE_CREATE_CHILD and MODE_CREATE_FATHER the icon stays a local file with no upload.
        // Otherwise the upload result goes on to the server.
        if (infoArg.mode == RoomInfoEditArg.MODE_CREATE_CHILD || infoArg.mode == RoomInfoEditArg.MODE_CREATE_FATHER) {
            // A fresh arg has only iconPath and category set, so syncRoomInfo skips the name and
            // desc and rewrites the category with the same value.
            val info = RoomInfoEditArg()
            info.iconPath = iconPath
            info.category = infoArg.category
            syncRoomInfo(info)
        } else {
            ServiceFactory.uploaderService.uploadImg(iconPath, object : BaseUploaderListener {
                override fun onSuccess(downloadUrl: String) {
                    val info = RoomInfoEditArg(downloadUrl, null, null)
                    // Because iconPath is set, syncRoomInfo will show the local file rather than
                    // the remote URL.
                    info.iconPath = iconPath
                    // This is set before the server update made by updateRoomInfo has finished. No
                    // event is set here if the upload fails.
                    event.value = EditEvent.UPLOAD_NEW_ICON_SUCCESS
                    updateRoomInfo(info)
                }
            }, level = ImageCompressQualityLevel.Low)
        }
    }

    private fun syncRoomInfo(info: RoomInfoEditArg) {
        if (info.name != null) {
            roomName.value = info.name
            infoArg.name = info.name
        }
        if (info.iconPath != null) {
            roomIcon.value = "file://${info.iconPath}"
            infoArg.iconPath = info.iconPath
            infoArg.icon = info.icon
        } else if (info.icon != null) {
            roomIcon.value = info.icon
            infoArg.icon = info.icon
        }
        if (info.desc != null) {
            roomDesc.value = info.desc
            infoArg.desc = info.desc
        }
        roomCategory.value = info.category
        infoArg.category = info.category
    }

    enum class EditEvent {
        UPDATE_SUCCESS,
        CREATE_ROOM_SUCCESS,
        CREATE_ROOM_FAILED,
        UPLOAD_NEW_ICON_SUCCESS,
        DEL_CHILD_SUCCESS,
        /**
         * Emitted only for the HTTP_EC_RP_NOT_PASS response code from room creation.
         */
        CREATE_ROOM_FAILED_EP,
    }

}
