/*
 * Runs a camera preview that takes one photo, saves it to the album on a background thread, and
 * then shows the result with confirm and redo controls. Confirming or tapping the result hands the
 * saved AlbumFile to the listener. cameraViewAction decides on each lifecycle callback whether to
 * start or stop the camera, using the previewing and permissed flags plus the base class's
 * viewInited and foreground state. Starting is delayed and checked again, while onPause stops the
 * camera at once.
 */
package com.gz1918.gamecp.moment.publish

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.hasPermission
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.postMainExecute
import com.gz1918.gamecp.common.savePhotoToAlbum
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.threadExecuteSuspendAndUICallback
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.service.album.AlbumFile
import com.wonderkiln.camerakit.CameraKitEventCallback
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView

import kotlinx.android.synthetic.main.fragment_take_photo.*

/**
 * 拍照Fragment
 * 预览、重拍(或退出)
 */
class TakePhotoFragment: BaseFragment() {
    // Gets the saved file on confirm or on a tap on the result; when null, those taps do nothing.
    var listener: NewMediaListener? = null
    // Set only in the save callback, and null if saving returns null, so confirm and result taps
    // are then ignored.
    private var currentFile: AlbumFile? = null
    override var TAG = "TakePhotoFragment"
    override var layoutId: Int? = R.layout.fragment_take_photo
    // False while a captured photo is shown, so lifecycle calls leave the camera stopped until
    // redo sets it back.
    private var previewing: Boolean = true
    // Stays 0 or 1 because updateFacing flips it with 1 - facing.
    private var facing = 0
    // flash mode cycle: 2 -> 1 -> 0 -> 2
    private val flashSwitchMap = mapOf(
        2 to 1,
        1 to 0,
        0 to 2
    )
    // Starts at 2, which onFlashChanged shows as unchecked and not activated.
    private var flash = 2

    override fun initView() {
        view!!.findViewById<ImageButton>(R.id.take).setOnClickListener {
            Log.d(TAG, "begin take photo")
            camera_view.captureImage(object : CameraKitEventCallback<CameraKitImage> {
                override fun callback(event: CameraKitImage) {
                    Log.d(TAG, "end take photo")
                    // The camera stop and the shutter hide are posted to the main thread, while
                    // the album save below runs off it.
                    postMainExecute {
                        camera_view.stop()
                        take.visibility = View.GONE
                    }
                    // Keeps one bitmap reference so the same image is both saved and displayed.
                    val bmp = event.bitmap
                    threadExecuteSuspendAndUICallback(block = {
                        savePhotoToAlbum(bmp)
                    }) {
                        // On a null save result the photo and confirm controls still appear, but
                        // currentFile becomes null.
                        it?.bmp = bmp
                        it?.jpeg = event.jpeg
                        currentFile = it
                        photo_result.setImageBitmap(bmp)
                        photo_result.visibility = View.VISIBLE
                        confirm_container.visibility = View.VISIBLE
                        previewing = false
                    }
                }
            })
        }
        view!!.findViewById<ImageButton>(R.id.confirm).setOnClickListener {
            currentFile?.let { listener?.onConfirm(it) }
        }
        view!!.findViewById<ImageButton>(R.id.redo).setOnClickListener {
            photo_result.visibility = View.GONE
            startCamera()
            previewing = true
            take.visibility = View.VISIBLE
            confirm_container.visibility = View.GONE
        }
        view!!.findViewById<ImageView>(R.id.photo_result).setOnClickListener {
            if(currentFile != null) {
                listener?.onResultClicked(currentFile!!)
            }
        }
        view!!.findViewById<CheckBox>(R.id.flash_switch).setOnClickListener {
            changeFlash()
        }
        // Pushes the starting flash value to the checkbox and the camera before any tap.
        onFlashChanged()
        view!!.findViewById<ImageButton>(R.id.camera_switch).setOnClickListener {
            updateFacing()
        }
        view!!.findViewById<CameraView>(R.id.camera_view).facing = facing
        view!!.findViewById<ImageButton>(R.id.close).setOnClickListener {
            activity!!.onBackPressed()
        }
        permission_container.setOnClickListener {
            requestCameraPermission()
        }
        // Both permissions are needed because the captured photo is written to the album.
        permissed = hasPermission(activity!!, Manifest.permission.CAMERA) && hasPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        adjustPermission()
    }

    private fun requestCameraPermission() {
        (activity as BaseActivity).requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissed = it
            adjustPermission()
            cameraViewAction()
        }
    }

    private var permissed = false

    private fun adjustPermission() {
        if (permissed) {
            hideView(permission_container)
            showView(main_container)
            showView(flash_switch)
            showView(camera_switch)
        } else {
            showView(permission_container)
            hideView(main_container)
            hideView(flash_switch)
            hideView(camera_switch)
        }
    }

    override fun onShow() {
        super.onShow()
        cameraViewAction()
    }

    override fun onHide() {
        super.onHide()
        cameraViewAction()
    }

    private fun changeFlash() {
        // Steps through the cycle, for example 2 goes to 1, 1 goes to 0, and 0 goes back to 2.
        flash = flashSwitchMap.getValue(flash)
        onFlashChanged()
    }

    private fun onFlashChanged() {
        // Case 1 leaves isActivated unchanged, and it is still false from state 2, the only state
        // that leads to 1.
        when (flash) {
            2 -> {
                view!!.findViewById<CheckBox>(R.id.flash_switch).isChecked = false
                view!!.findViewById<CheckBox>(R.id.flash_switch).isActivated = false
            }
            1 -> {
                view!!.findViewById<CheckBox>(R.id.flash_switch).isChecked = true
            }
            0 -> {
                view!!.findViewById<CheckBox>(R.id.flash_switch).isChecked = false
                view!!.findViewById<CheckBox>(R.id.flash_switch).isActivated = true
            }
        }
        view!!.findViewById<CameraView>(R.id.camera_view).flash = flash
    }

    private fun updateFacing() {
        facing = 1 - facing
        camera_view.facing = facing
    }

    override fun onResume() {
        super.onResume()
        cameraViewAction()
    }

    override fun onPause() {
        // The camera is stopped before super.onPause runs.
        stopCamera()
        super.onPause()
    }

    private fun cameraViewAction() {
        // Does nothing unless all three flags hold; for example, after a capture previewing is
        // false, so onShow and onResume do not restart the preview.
        if (viewInited && previewing && permissed) {
            if (foreground) {
                startCamera()
            } else {
                stopCamera()
            }
        }
    }

    private fun startCamera() {
        // The start is delayed 100 ms and then checked against isResumed and isStarted, so a start
        // posted just before a pause, or posted twice, does not start the camera.
        postDelayMainExecute(100) {
            val cameraView = view?.findViewById<CameraView>(R.id.camera_view)
            if (isResumed && cameraView != null && !cameraView.isStarted) {
                Log.d(TAG, "start camera")
                cameraView.start()
            }
        }
    }

    private fun stopCamera() {
        // The isStarted guard makes repeated stops harmless, such as one from onHide followed by
        // one from onPause.
        if (view?.findViewById<CameraView>(R.id.camera_view) != null && view!!.findViewById<CameraView>(R.id.camera_view).isStarted) {
            Log.d(TAG, "stop camera")
            view!!.findViewById<CameraView>(R.id.camera_view).stop()
        }
    }
}
