/*
 * Lets the user record a short voice description by holding a button, play the saved voice back,
 * and delete it, sharing the result through the activity-scoped ServiceManageViewModel. A press
 * asks for permissions and starts a MediaRecorder writing an AAC file to external storage. Release
 * stops it and reports the path and length to the view model, or marks it too short. While
 * recording, a self-rescheduling one-second tick updates the tip text and ends the recording at 15
 * seconds. Playback downloads the view model's voice path, plays it with a MediaPlayer and
 * animates the label's right-hand drawable; onPause stops both recorder and player.
 */
package com.gz1918.gamecp.me

import android.Manifest
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.FragmentServiceManageEditDescBinding
import com.gz1918.gamecp.service.file.DownloadCallback
import com.gz1918.gamecp.service.file.downloadFile
import java.io.File

class ServiceManageEditDescFragment : BaseFragment() {
    private lateinit var viewModel: ServiceManageViewModel

    private lateinit var binding: FragmentServiceManageEditDescBinding

    private var mMediaPlayer: MediaPlayer? = null
    private var isRecording = false
    private var mFilePath: String? = null
    private var mRecorder: MediaRecorder? = null
    private var mStartingTimeMillis: Long = 0

    override var TAG = ServiceManageEditDescFragment::class.java.simpleName
    override var layoutId: Int? = R.layout.fragment_service_manage_edit_desc
    /**
     * Whole seconds since mStartingTimeMillis, truncated by integer division, so 3999 ms gives 3.
     */
    private fun getRecordSeconds() = ((System.currentTimeMillis() - mStartingTimeMillis) / 1000).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentServiceManageEditDescBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares voice state with any other fragment of
        // the same activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(ServiceManageViewModel::class.java)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        //点击录制按钮
        requireView().findViewById<ImageView>(R.id.service_manage_edit_desc_voice_btn).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                val e = event?.action
                when (e) {
                    MotionEvent.ACTION_DOWN -> {
                        // Captured at press time so the permission callback can tell how long the
                        // grant took.
                        val pressStartTime = System.currentTimeMillis()
                        (requireActivity() as BaseActivity).requestPermissions(
                            arrayOf(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) { flag ->
                            // only start if permission was granted while the button is still considered pressed
                            if (flag && System.currentTimeMillis() - pressStartTime < 500) {
                                startRecord()
                                viewModel.voiceRecordStatus.value = ServiceManageViewModel.VOICE_RECORDING
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isRecording) {
                            val second = stopRecord()
                            // Needs at least 4 whole seconds: a 3.9 s hold truncates to 3 and is
                            // reported as too short, and a failed stop returns 0 and lands here
                            // too.
                            if (second > 3) {
                                viewModel.voiceRecordStatus.value = ServiceManageViewModel.VOICE_RECORD_COMPLETE
                                // Non-null here because startRecord sets mFilePath before
                                // isRecording can become true.
                                viewModel.recordComplete(mFilePath!!, second)
                            } else {
                                viewModel.voiceRecordStatus.value = ServiceManageViewModel.VOICE_TOO_SHORT
                            }
                        }
                    }
                }
                // Keeps a parent container from taking over the gesture mid-hold, so the ACTION_UP
                // still reaches this listener.
                view?.parent?.requestDisallowInterceptTouchEvent(true)
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true
            }
        })
        //点击播放
        requireView().findViewById<TextView>(R.id.service_manage_edit_desc_voice_object).setNonQuickClickListener {
            // Tapping while audio is playing acts as a stop toggle instead of restarting playback.
            if (mMediaPlayer?.isPlaying == true) {
                stopPlayAudio()
            } else {
                (requireActivity() as BaseActivity).requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) { flag ->
                    if (flag) {
                        // Does nothing when there is no voice or it has no path.
                        viewModel.voice.value?.path?.also {
                            downloadFile(it, null, object : DownloadCallback {
                                override fun onResponse(filePath: String?) {
                                    // The download can finish after the fragment is detached or
                                    // its view destroyed, when requireContext or requireView would
                                    // throw.
                                    if (!isAdded || this@ServiceManageEditDescFragment.view == null) return
                                    if (filePath != null) {
                                        playAudio(filePath)
                                    } else {
                                        showToast(requireContext().applicationContext, "播放失败")
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }
        //删除已录制的音频
        requireView().findViewById<ImageView>(R.id.service_manage_edit_desc_voice_delete).setNonQuickClickListener {
            // Stops any playback before clearing the voice, so the player is not left holding a
            // file being discarded.
            stopPlayAudio()
            viewModel.voice.value = null
            viewModel.voiceRecordStatus.value = ServiceManageViewModel.VOICE_PREPARE_FOR_RECORD
        }
    }

    private fun playAudio(filePath: String) {
        // Releases any previous player first, so at most one MediaPlayer exists at a time.
        stopPlayAudio()

        try {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setDataSource(filePath)
            mMediaPlayer!!.prepare()
            mMediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer?) {
                    mediaPlayer?.start()
                    // Index 2 of compoundDrawables is the right-hand drawable; its animation runs
                    // only if that drawable is an AnimationDrawable.
                    requireView().findViewById<TextView>(R.id.service_manage_edit_desc_voice_object)?.compoundDrawables?.get(
                        2
                    )?.let {
                        if (it is AnimationDrawable) {
                            it.start()
                        }
                    }
                }
            })
            mMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    stopPlayAudio()
                }
            })
        } catch (e: Exception) {
            // On any setup failure the player is released and the label icon reset by
            // stopPlayAudio.
            mMediaPlayer?.release()
            mMediaPlayer = null
            stopPlayAudio()
        }
    }

    private fun stopPlayAudio() {
        requireView().findViewById<TextView>(R.id.service_manage_edit_desc_voice_object)?.compoundDrawables?.get(2)
            ?.let {
                if (it is AnimationDrawable) {
                    it.stop()
                }
            }
        // Reinstalls the static right-hand icon so the label never stays on a mid-animation frame.
        requireView().findViewById<TextView>(R.id.service_manage_edit_desc_voice_object)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_voice_frame, 0)
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    private fun startRecord() {
        try {
            // Releases any recorder left from an earlier attempt before a new one is created.
            stopRecord()
            setFileNameAndPath()
            mRecorder = MediaRecorder()
            mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
            mRecorder!!.setOutputFile(mFilePath)
            mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Mono AAC at 16 kHz and 96 kbps.
            mRecorder!!.setAudioChannels(1)
            mRecorder!!.setAudioSamplingRate(16000)
            mRecorder!!.setAudioEncodingBitRate(96000)

            // Timestamp is taken before prepare(), so reported lengths include preparation time.
            mStartingTimeMillis = System.currentTimeMillis()

            mRecorder!!.prepare()
            mRecorder!!.start()
            // Set only after start() succeeds; autoUpdateTime and the ACTION_UP handler both rely
            // on it.
            isRecording = true
            autoUpdateTime()
        } catch (e: Exception) {
            Log.e(TAG, "prepare() failed " + e)
            // Cleans up the half-built recorder so isRecording stays false after a failure.
            stopRecord()
            showToast(
                requireContext().applicationContext,
                "录音失败，可能由于手机的录音权限被系统或者其他软件禁止所致"
            )
        }
    }

    /**
     * Returns elapsed whole seconds on a clean stop, or 0 if stop threw, as MediaRecorder.stop
     * does when too little was recorded.
     */
    private fun stopRecord(): Int {
        viewModel.resetVoice()
        try {
            mRecorder?.stop()
            mRecorder?.release()
            mRecorder = null
            isRecording = false
            return getRecordSeconds()
        } catch (e: Exception) {
            Log.e(TAG, "stopRecord() failed " + e)
            mRecorder?.release()
            mRecorder = null
            isRecording = false
        }
        return 0
    }

    private fun setFileNameAndPath() {
        var f: File
        var fileNum = 0
        var sdCardPath: String
        var fileName: String
        // Bumps the counter until the generated path is unused, so an existing file is never
        // overwritten.
        do {
            fileNum++
            fileName = "servicevoice_${fileNum}_" + System.currentTimeMillis() + "+.aac"
            sdCardPath = Environment.getExternalStorageDirectory().absolutePath
            mFilePath = "$sdCardPath/$fileName"
            f = File(mFilePath)
        } while (f.exists())
    }

    private fun autoUpdateTime() {
        android.util.Log.e(TAG, "autoUpdateTime " + isRecording)
        // Ends the one-second tick chain once recording has stopped by release, pause or error.
        if (!isRecording) {
            return
        }
        // recordings are capped at 15 seconds
        if (getRecordSeconds() >= 15) {
            stopRecord()
            viewModel.voiceRecordStatus.value = ServiceManageViewModel.VOICE_RECORD_COMPLETE
            // Reports exactly 15 seconds, matching the cap rather than the measured time.
            viewModel.recordComplete(mFilePath!!, 15)
            return
        }
        // For example, 7 elapsed seconds becomes 7000 ms and shows as "00:07".
        viewModel.voiceRecordTips.value = "录制中 ${millsString(getRecordSeconds().toLong() * 1000)}"

        // Re-posts itself each second; the chain ends at the isRecording check or the 15-second
        // cap.
        Handler().postDelayed({
            autoUpdateTime()
        }, 1000)
    }

    private fun millsString(mills: Long): String {
        // Minutes and remaining seconds, zero-padded; 75000 ms gives "01:15".
        return String.format("%02d:%02d", mills / 60000, mills / 1000 % 60)
    }

    override fun onPause() {
        super.onPause()
        // Releases the microphone and file when the fragment leaves the foreground, discarding the
        // reported length.
        if (isRecording) {
            stopRecord()
        }
        stopPlayAudio()
    }
}
