/*
 * Each time the observed button status changes, recomputes mic visibility from the view model and
 * writes the result to the mediator; the status value itself is not read.
 */
package com.gz1918.gamecp.audio_room.live_room

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class SecondMicVisibilityObserver(
        private val target: MediatorLiveData<Any?>,
        private val viewModel: LiveRoomViewModel
) : Observer<MicQueueButtonStatus> {
    override fun onChanged(status: MicQueueButtonStatus?) {
        target.value = viewModel.updateMicVisibility()
    }
}
