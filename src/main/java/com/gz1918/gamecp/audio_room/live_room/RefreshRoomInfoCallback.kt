/*
 * Posts a room-info refresh for the view model's room and applies the reply. If the user is still
 * in the room, it reloads mic sites, audience, managers and ban state, then runs releaseBlock and
 * refreshes the mic button, reconnecting the audio SDK first when it is down. If the user has
 * left, it marks the repository LEFT, resets the mic button, releases resources and enters the
 * room again.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest

internal class RefreshRoomInfoCallback(private val model: LiveRoomViewModel) :
    (() -> Unit) -> Unit {
    override fun invoke(releaseBlock: () -> Unit) {
        ApiRequest()
            .path(LiveRoomApi.apiRefreshInfo(model.roomId))
            .post(
                ApiRequest.Parameters(
                    RefreshRoomInfoResponse::class.java,
                    false,
                    "\u66f4\u65b0\u623f\u95f4\u72b6\u6001",
                    null,
                    {
                        // On request failure only the status changes to ERROR; releaseBlock is not
                        // run on this path.
                        model.repository.setStatus(LiveRoomRepository.LiveStatus.ERROR)
                    })
            ) {
                // inRoom is stored before branching, so it is set in both outcomes.
                model.inRoom = it.inRoom
                if (it.inRoom) {
                    model.initMicSites(it.micSites)
                    model.updateRoomUsers(it.audience)
                    model.updateManagers(it.managers)
                    model.moreRefreshInfo()
                    model.isBan = it.ban
                    // releaseBlock and the button refresh run only with a connected SDK, either
                    // now or inside the initAudioRoomSdk completion.
                    if (model.sdkConnected) {
                        releaseBlock.invoke()
                        model.refreshMicBtnStatus()
                    } else {
                        Log.i("LiveRoomViewModel", "reconnect zego sdk")
                        model.initAudioRoomSdk {
                            releaseBlock.invoke()
                            model.refreshMicBtnStatus()
                        }
                    }
                } else {
                    // releaseBlock is not run on this path either; enterRoom is called after
                    // releaseRes.
                    model.repository.setStatus(LiveRoomRepository.LiveStatus.LEFT)
                    model.resetMicBtnStatus()
                    model.releaseRes()
                    model.enterRoom()
                }
            }
    }
}
