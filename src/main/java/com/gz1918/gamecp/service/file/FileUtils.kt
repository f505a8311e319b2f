/*
 * Plays audio from a URL. The file is first fetched, or reused, through downloadFile and then
 * played with a MediaPlayer. The optional state callback receives AUDIO_PLAYING when playback
 * starts and AUDIO_STOP when it ends or fails.
 */
package com.gz1918.gamecp.service.file

import android.media.MediaPlayer
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.showToast

object FileUtils {
    private const val TAG = "FileUtils"

    const val AUDIO_PLAYING = 1
    const val AUDIO_STOP = 2

    fun playAudioFile(url: String, stateCallback: ((Int) -> Unit)?) {
        downloadFile(url) {
            // A failed download shows a toast and reports AUDIO_STOP, so callers can reset their
            // playing state.
            if (it == null) {
                showToast(CPApplication.INSTANCE!!, "下载文件失败")
                stateCallback?.invoke(AUDIO_STOP)
            } else {
                var player: MediaPlayer? = null
                try {
                    //创建MediaPlayer对象
                    player = MediaPlayer()
                    player.setDataSource(it)
                    player.prepare()
                    //开始播放
                    player.setOnPreparedListener { player ->
                        player.start()
                        stateCallback?.invoke(AUDIO_PLAYING)
                    }
                    //播放完毕回调
                    player.setOnCompletionListener { mp ->
                        mp.stop()
                        // Completion frees the player's resources before AUDIO_STOP is reported,
                        // and the player cannot be used again after that.
                        mp.release()
                        @Suppress("ASSIGNED_VALUE_IS_NEVER_READ")
                        player = null
                        stateCallback?.invoke(AUDIO_STOP)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "play audio file exception: $e")
                    // If setup throws, any player that was already created is released before
                    // AUDIO_STOP is reported.
                    player?.run {
                        release()
                        @Suppress("ASSIGNED_VALUE_IS_NEVER_READ")
                        this.run { player = null }
                    }
                    stateCallback?.invoke(AUDIO_STOP)
                }
            }
        }
    }
}
