/*
 * Reports volume levels for every stream user on a repeating schedule, spreading the per-user
 * updates across one worker period. On some runs, when the local user is compere, it also
 * broadcasts a map from mic site to level as command 9000. Each run ends by posting the next one
 * through the worker.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.google.gson.Gson

import java.util.HashMap
import java.util.Random

internal class VolumeTaskRunnable(private val worker: LiveRoomViewModel.VolumeWorker) : Runnable {
    override fun run() {
        val workerCount = worker.streamUsers.size
        // With no stream users nothing is posted, so the task does not schedule its next run.
        if (workerCount > 0) {
            // Integer division spaces the updates evenly: a period of 1000 with 4 users gives
            // delays of 0, 250, 500 and 750.
            val delay = worker.period / workerCount
            var index = 0
            var micVolumes: HashMap<String, Int>? = null
            // The counter wraps to 0 on reaching the ratio, so with a ratio of 3 the map is built
            // on every third run, and only for the compere.
            if (worker.broadcastToWebCounter == 0 && worker.viewModel.isCompere()) {
                micVolumes = HashMap()
            }
            ++worker.broadcastToWebCounter
            if (worker.broadcastToWebCounter == worker.broadcastToWebPeriodRatio) {
                worker.broadcastToWebCounter = 0
            }
            for ((id, uid) in worker.streamUsers) {
                if (worker.working && worker.streamUsers.containsKey(id)) {
                    // The audio-file stream gets a random level from 0 to 8, reported at once with
                    // 1 as the site.
                    if (id == worker.viewModel.audioFileStreamId) {
                        worker.onUserVolume(1, Random().nextInt(9))
                    } else {
                        val currentMicSite = worker.viewModel.repository.getMicSite(uid)
                        if (currentMicSite != null) {
                            val volume = currentMicSite
                            if (micVolumes != null) {
                                // The map is keyed by mic site, and its level is read now rather
                                // than when the delayed update fires.
                                micVolumes[volume.toString()] = worker.getUserVolumeLevel(id, uid)
                            }
                            // The mic site is looked up again when the update fires, so a user who
                            // has left the mic by then is skipped.
                            worker.handler.postDelayed({
                                val micSite = worker.viewModel.repository.getMicSite(uid)
                                if (micSite != null) {
                                    worker.onUserVolume(micSite, worker.getUserVolumeLevel(id, uid))
                                }
                            }, index * delay)
                        }
                    }
                }
                // The index advances for every entry, skipped or not, so each user keeps its own
                // time slot.
                ++index
            }
            if (micVolumes != null) {
                worker.viewModel.broadcastCommandMsg(RoomCommandMsg(9000, Gson().toJson(micVolumes)))
            }
            // schedule the next run
            worker.postTask()
        }
    }
}
