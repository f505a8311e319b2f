/*
 * Receives the local path of an audio file: a null path drops the file from the player's waiting
 * list, otherwise the path is stored on the file.
 */
package com.gz1918.gamecp.audio_room.live_room

internal class AudioFilePathCallback(private val player: LiveRoomViewModel.AudioFilePlayer, private val audioFile: LiveRoomViewModel.AudioFile) : (String?) -> Unit {
    override fun invoke(path: String?) {
        if (path == null) {
            player.waitingFiles.remove(audioFile)
        } else {
            audioFile.filePath = path
        }
    }
}
