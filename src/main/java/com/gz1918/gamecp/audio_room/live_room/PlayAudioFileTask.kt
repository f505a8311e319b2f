/*
 * A runnable that starts audio-file playback by calling the player's play method.
 */
package com.gz1918.gamecp.audio_room.live_room

internal class PlayAudioFileTask(private val player: LiveRoomViewModel.AudioFilePlayer) : Runnable {
    override fun run() {
        player.play()
    }
}
