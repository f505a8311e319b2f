/*
 * Records a short video on a live camera preview while a button is held, saves it to the album and
 * then shows the result with confirm and redo actions. initView wires the touch and click handlers
 * and checks the camera and storage permissions; adjustPermission then shows either the permission
 * prompt or the camera UI. Pressing starts capture into a new file plus a once-per-second timer
 * that updates the elapsed text and the progress arc. Releasing, the timer's last tick, onPause or
 * onHide all end in stopRecording, which saves the clip, stops the camera and shows the result.
 * The previewing and recording flags gate every step, and the lifecycle hooks all go through
 * cameraViewAction.
 */
package com.gz1918.gamecp.moment.publish

import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.TimerTaskArg
import com.gz1918.gamecp.common.commonTimerTask
import com.gz1918.gamecp.common.hasPermission
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.millsString
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.saveVideoToAlbum
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.ArcView
import com.gz1918.gamecp.service.album.AlbumFile
import com.wonderkiln.camerakit.CameraView

import java.io.File
import java.util.Timer

class RecordVideoFragment: BaseFragment() {
    override var TAG = "RecordVideoFragment"

    var listener: NewMediaListener? = null

    /**
     * Passed straight to CameraView.setFacing; updateFacing only ever flips it between 0 and 1.
     */
    private var facing = 0

    /**
     * True only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted; set in initView and again
     * by the permission request callback.
     */
    private var permissed = false

    private var recording = false

    /**
     * Cleared when a take starts and set back only by redo, so after a take cameraViewAction
     * leaves the camera off until the user chooses redo.
     */
    private var previewing = true

    var currentFile: File? = null

    /**
     * Wall-clock milliseconds at the start of capture; the timer measures elapsed time from it,
     * and stopRecording resets it to 0.
     */
    var startTick = 0L

    var duration = 0L

    private var timer: Timer? = null

    /**
     * Set only by stopRecording; the confirm button becomes visible in that same call, after this
     * is assigned, so its non-null assertion holds.
     */
    var albumFile: AlbumFile? = null

    /**
     * Used both as the arc's maximum and as the timer's tick count, so with one tick per second
     * the arc fills in step with the seconds recorded.
     */
    private val maxDuration = MomentPublishRepository.MAC_VIDEO_SECONDS

    private val canRecording: Boolean
        get() = previewing && !recording

    override fun inflate(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        return inflater.inflate(R.layout.fragment_record_video,
            container, false)
    }

    override fun initView() {
        view!!.findViewById<ArcView>(R.id.record_btn_arc).run {
            setMaxProgress(maxDuration)
        }
        view!!.findViewById<FrameLayout>(R.id.record).run {
            // Returning true for every event keeps the touch stream, so the UP that follows a DOWN
            // reaches this listener. UP acts only while recording, so a release after the timer
            // has already stopped the take does nothing.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    Log.d(TAG, "touch event: ${event.action}")
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (canRecording) {
                                view!!.findViewById<ImageView>(R.id.record_btn_img).run {
                                    isActivated = true
                                }
                                startRecording()
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            if (recording) {
                                view!!.findViewById<ImageView>(R.id.record_btn_img).run {
                                    isActivated = false
                                }
                                stopRecording()
                            }
                        }
                    }
                    return true
                }
            })
        }
        view!!.findViewById<ImageButton>(R.id.confirm).run {
            setOnClickListener {
                listener?.onConfirm(albumFile!!)
            }
        }
        view!!.findViewById<ImageButton>(R.id.redo).run {
            setOnClickListener {
                // Restores the pre-take state: previewing must be true again, or cameraViewAction
                // and the record button would stay inert.
                previewing = true
                startCamera()
                view!!.findViewById<RelativeLayout>(R.id.result_container).run {
                    visibility = View.GONE
                }
                view!!.findViewById<FrameLayout>(R.id.record).run {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<LinearLayout>(R.id.confirm_container).run {
                    visibility = View.GONE
                }
                view!!.findViewById<TextView>(R.id.duration_text).run {
                    text = millsString(0)
                }
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.result_container).run {
            setOnClickListener {
                // Does nothing before the first take, when no album file exists yet.
                albumFile?.let {afile ->
                    listener?.onResultClicked(afile)
                }
            }
        }
        view!!.findViewById<ImageButton>(R.id.camera_switch).run {
            setOnClickListener {
                updateFacing()
            }
        }
        view!!.findViewById<CameraView>(R.id.recorder).run {
            setFacing(facing)
        }
        view!!.findViewById<ImageButton>(R.id.close).run {
            setOnClickListener {
                activity!!.onBackPressed()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.permission_container).run {
            setOnClickListener {
                requestCameraPermission()
            }
        }
        // Both permissions are needed: the camera to preview and external storage because nextFile
        // writes to the public Pictures directory.
        permissed = hasPermission(activity!!, android.Manifest.permission.CAMERA) &&
                hasPermission(activity!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        adjustPermission()
    }

    private fun requestCameraPermission() {
        (activity as BaseActivity).requestPermissions(
            arrayOf(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Once the user answers, the UI is refreshed and the camera is started right away if
            // the fragment is showing, with no need to wait for a resume.
            granted ->
            permissed = granted
            adjustPermission()
            cameraViewAction()
        }
    }

    private fun adjustPermission() {
        if(this.permissed) {
            view!!.findViewById<LinearLayout>(R.id.permission_container).run {
                hideView(this)
            }
            view!!.findViewById<RelativeLayout>(R.id.main_container).run {
                showView(this)
            }
            view!!.findViewById<ImageButton>(R.id.camera_switch).run {
                showView(this)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.permission_container).run {
                showView(this)
            }
            view!!.findViewById<RelativeLayout>(R.id.main_container).run {
                hideView(this)
            }
            view!!.findViewById<ImageButton>(R.id.camera_switch).run {
                hideView(this)
            }
        }
    }

    private fun updateFacing() {
        // Toggle between the two camera facings (0 and 1)
        facing = 1 - facing
        view!!.findViewById<CameraView>(R.id.recorder).run {
            setFacing(facing)
        }
    }

    /**
     * The target file is created before captureVideo. startTick is taken after that call, so
     * elapsed times count from the moment capture was requested.
     */
    private fun startRecording() {
        Log.d(TAG, "start recording")
        recording = true
        previewing = false
        currentFile = nextFile()
        view!!.findViewById<CameraView>(R.id.recorder).run {
            captureVideo(currentFile!!)
        }
        Log.d(TAG,"recording started")
        startTick = System.currentTimeMillis()
        view!!.findViewById<TextView>(R.id.duration_text).run {
            text = millsString(0)
        }
        recordingTimerTask()
    }

    /**
     * The timer is released before the duration is measured, so no tick can overwrite the final
     * text. The camera must still be running when stopVideo is called, which is why onPause
     * interrupts before it stops the camera. For example, a release 4200 ms after startTick saves
     * the clip with duration 4200 and shows millsString(4200).
     */
    private fun stopRecording() {
        Log.d(TAG, "stop recording")
        view!!.findViewById<ArcView>(R.id.record_btn_arc).run {
            setCurrentProgress(0)
        }
        view!!.findViewById<ImageView>(R.id.record_btn_img).run {
            isActivated = false
        }
        releaseTimer()
        duration = System.currentTimeMillis() - startTick
        startTick = 0L
        view!!.findViewById<CameraView>(R.id.recorder).run {
            stopVideo()
        }
        Log.d(TAG, "recording stop")
        albumFile = saveVideoToAlbum(currentFile!!, duration)
        stopCamera()
        view!!.findViewById<FrameLayout>(R.id.record).run {
            visibility = View.GONE
        }
        view!!.findViewById<LinearLayout>(R.id.confirm_container).run {
            visibility = View.VISIBLE
        }
        view!!.findViewById<RelativeLayout>(R.id.result_container).run {
            visibility = View.VISIBLE
        }
        view!!.findViewById<SimpleDraweeView>(R.id.result).run {
            setImageURI(Uri.fromFile(currentFile))
        }
        view!!.findViewById<TextView>(R.id.duration_text).run {
            text = millsString(duration)
        }
        // Cleared last, so interruptRecording still sees an active take until every step above has
        // run.
        recording = false
    }

    private fun recordingTimerTask() {
        Log.d(TAG, "recoding timer task")
        // Fires about once per second, maxDuration times. The callback's index starts at 0, so the
        // arc shows progress 1 after the first second.
        timer = commonTimerTask(TimerTaskArg(
            1000, 1000,
            times = maxDuration)) {
                val d = System.currentTimeMillis() - startTick
                Log.d(TAG, "timer index $it, d{$d}")
                view!!.findViewById<TextView>(R.id.duration_text).run {
                    text = millsString(d)
                }
                view!!.findViewById<ArcView>(R.id.record_btn_arc).run {
                    setCurrentProgress(it + 1)
                }
                // On the last tick (index maxDuration - 1, about maxDuration seconds in), the
                // reference is dropped instead of cancelled from inside its own callback, so the
                // releaseTimer call in stopRecording finds nothing to cancel.
                if(it == maxDuration - 1) {
                    Log.d(TAG, "recording timeout")
                    timer = null
                    interruptRecording()
                }
            }
    }

    private fun releaseTimer() {
        Log.d(TAG, "Release timer")
        // Can be called when no timer exists.
        timer?.cancel()
        timer = null
    }

    /**
     * Shared by the timeout, onPause and onHide; it does nothing unless a take is active, so it
     * can be called again without effect.
     */
    private fun interruptRecording() {
        if(recording) {
            view!!.findViewById<CameraView>(R.id.recorder)?.run {
                stopRecording()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        cameraViewAction()
    }

    override fun onPause() {
        interruptRecording()
        stopCamera()
        super.onPause()
    }

    private fun cameraViewAction() {
        // Nothing happens while a result is showing (previewing false) or before the view and
        // permissions are ready, so the camera stays stopped on the result screen.
        if(viewInited && this.previewing && permissed) {
            if(foreground) {
                startCamera()
            } else {
                stopCamera()
            }
        }
    }

    private fun startCamera() {
        // Start runs 100 ms later on the main thread. The isStarted check makes a repeated call,
        // such as resume followed by show, harmless. Nothing starts if the fragment has left the
        // foreground or paused in the meantime.
        postDelayMainExecute(100) {
            view!!.findViewById<CameraView>(R.id.recorder)?.run {
                // isResumed guards the gap between a pause and this delayed block running.
                if(!isStarted && this@RecordVideoFragment.foreground && isResumed) {
                    Log.d(TAG, "start camera")
                    start()
                }
            }
        }
    }

    private fun stopCamera() {
        // Uses a safe call on view, so it also works during teardown, when the fragment may have
        // no view.
        view?.findViewById<CameraView>(R.id.recorder)?.run {
            if(isStarted) {
                Log.d(TAG, "stop camera")
                stop()
            }
        }
    }

    override fun onShow() {
        super.onShow()
        cameraViewAction()
    }

    override fun onHide() {
        super.onHide()
        // Ends any take first; cameraViewAction then stops the camera because the fragment is no
        // longer in the foreground.
        interruptRecording()
        cameraViewAction()
    }

    /**
     * Named from the current millisecond time as cp<millis>.mp4 in the public Pictures directory,
     * which is why the storage permission is required.
     */
    private fun nextFile(): File {
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cp${System.currentTimeMillis()}.mp4")
    }
}
