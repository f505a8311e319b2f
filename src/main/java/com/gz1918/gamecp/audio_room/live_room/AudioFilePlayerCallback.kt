/*
 * Relays media-player events for the audio-file player and logs each one with the player's current
 * URL. It keeps the player's playing flag in step with them: start sets it, and end, error and
 * stop clear it.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.graphics.Bitmap
import com.gz1918.gamecp.common.Log
import com.zego.zegoavkit2.IZegoMediaPlayerCallback

internal class AudioFilePlayerCallback(private val player: LiveRoomViewModel.AudioFilePlayer) : IZegoMediaPlayerCallback {

    override fun onPlayStart() {
        Log.w("LiveRoomViewModel", "${player.currentUrl} audio file started")
        player.playing = true
    }

    override fun onPlayEnd() {
        Log.w("LiveRoomViewModel", "${player.currentUrl} audio file end")
        player.playing = false
    }

    override fun onPlayError(errorCode: Int) {
        Log.w("LiveRoomViewModel", "${player.currentUrl} audio file error: $errorCode")
        player.playing = false
    }

    /**
     * Buffering, seek, load, audio-begin, snapshot and video events are ignored.
     */
    override fun onBufferBegin() {}

    override fun onSeekComplete(result: Int, duration: Long) {}

    override fun onAudioBegin() {}

    override fun onBufferEnd() {}

    override fun onSnapshot(bitmap: Bitmap?) {}

    override fun onVideoBegin() {}

    /**
     * Pause and resume only log, so the playing flag keeps whatever value it had before the pause.
     */
    override fun onPlayPause() {
        Log.w("LiveRoomViewModel", "${player.currentUrl} audio file pause")
    }

    override fun onPlayResume() {
        Log.w("LiveRoomViewModel", "${player.currentUrl} audio file resume")
    }

    override fun onLoadComplete() {}

    override fun onPlayStop() {
        Log.w("LiveRoomViewModel", "${player.currentUrl} audio file stop")
        player.playing = false
    }

}
