/*
 * Probes microphone access by starting a mono, 16-bit, 44100 Hz recording and reading one buffer.
 * A positive read count means recording works.
 */
package com.gz1918.gamecp.common.permissions

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.gz1918.gamecp.common.Log

internal object CheckAudioPermission {
  private const val TAG = "CheckAudioPermission"

  val canRecord: Boolean
    get() {
      val sampleRate = 44100
      val audioFormat = AudioFormat.ENCODING_PCM_16BIT
      val channelConfig = AudioFormat.CHANNEL_IN_MONO
      val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
      // The record buffer is 100 times the minimum size, while only one minimum-size buffer of
      // shorts is read below.
      val audioRecord =
        AudioRecord(
          MediaRecorder.AudioSource.DEFAULT,
          sampleRate,
          channelConfig,
          audioFormat,
          bufferSize * 100,
        )
      val bytes = ShortArray(bufferSize)
      try {
        audioRecord.startRecording()
      } catch (e: Exception) {
        // Releasing before returning false keeps a failed start from holding the recorder.
        audioRecord.release()
        return false
      }
      val result = audioRecord.read(bytes, 0, bytes.size)
      // A read of zero or a negative error code counts as no permission; both branches stop and
      // release the recorder.
      return if (result <= 0) {
        audioRecord.stop()
        audioRecord.release()
        Log.d(TAG, "empty size")
        false
      } else {
        audioRecord.stop()
        audioRecord.release()
        Log.d(TAG, "success")
        true
      }
    }
}
