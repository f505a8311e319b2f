/*
 * Hosts an AlbumFragment set up from the launching Intent and returns the chosen files as a list
 * extra under EXTRA_SELECTED_RESULT. Files picked in the fragment arrive through onNextStep.
 * Otherwise, onCamera creates a temp JPEG and hands its FileProvider Uri to the system camera. On
 * RESULT_OK, the photo is registered in MediaStore and returned as the only selection. captureFile
 * carries that round trip and is kept in the saved instance state, so it survives recreation while
 * the camera runs.
 */
package com.gz1918.gamecp.component.album

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Size

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ActivityForResultRequestCode
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.service.album.AlbumFile

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SelectAlbumFileActivity: BaseActivity() {
  override var TAG = "SelectAlbumFileActivity"
  private lateinit var fragment: AlbumFragment
  private val selectedFiles = arrayListOf<AlbumFile>()
  /**
   * Target file of the pending camera capture. It is null when no file was created.
   */
  private var captureFile: File? = null
  /**
   * Pixel size read from the capture's EXIF data. It stays 0 by 0 until scanCapturedFile runs.
   */
  private var captureSize = Size(0, 0)

  companion object {
    val requestCode = ActivityForResultRequestCode.SelectAlbumFile.code()
    const val EXTRA_SELECTED_RESULT = "EXTRA_SELECTED_RESULT"
    private const val STATE_CAPTURE_FILE = "STATE_CAPTURE_FILE"

    private fun getIntent(activity: Activity, param: AlbumSelectorParameter): Intent {
      return Intent(activity, SelectAlbumFileActivity::class.java).also {
        param.putToIntent(it)
      }
    }

    fun startActivityForResult(activity: Activity, param: AlbumSelectorParameter) {
      activity.startActivityForResult(getIntent(activity, param), requestCode)
    }

    fun startActivityForResult(fragment: Fragment, param: AlbumSelectorParameter) {
      // The fragment must be attached, since its activity is asserted non-null. The result is
      // delivered to the fragment rather than the activity.
      fragment.startActivityForResult(getIntent(fragment.activity!!, param), requestCode)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_select_album_file)
    savedInstanceState?.getString(STATE_CAPTURE_FILE)?.let { captureFile = File(it) }

    initFragment()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    captureFile?.let { outState.putString(STATE_CAPTURE_FILE, it.absolutePath) }
  }

  private fun initFragment() {
    fragment = AlbumFragment().also {
      it.parameter = AlbumSelectorParameter.parseFromIntent(intent)

      it.listener = object : AlbumFragment.Listener {
        override fun onDisplayAlbumList(displayAlbumList: Boolean) {}

        override fun onCamera() {
          openCameraForCapture()
        }

        // Each selected file's albumFile is asserted non-null and appended before the activity
        // finishes.
        override fun onNextStep(files: List<SelectableAlbumFile>) {
          for (file in files) {
            selectedFiles.add(file.albumFile!!)
          }
          complete()
        }
      }
    }

    displayFragment(fragment, R.id.root)
  }

  /**
   * If the temp file cannot be created, nothing is launched and captureFile becomes null. If no
   * camera app resolves the intent, the empty file still exists and captureFile points to it, but
   * no result will arrive.
   */
  private fun openCameraForCapture() {
    val photoFile: File? = try {
      createImageFile()
    } catch (_: IOException) {
      null
    }

    photoFile?.also { file ->
      Log.d(TAG, "photo file: $photoFile")

      val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      intent.resolveActivity(packageManager)?.let {
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        FileProvider.getUriForFile(this,
                                   "com.gz1918.gamecp.fileprovider",
                                   file).also {
          Log.d(TAG, "captureFile uri $it")
          intent.putExtra(MediaStore.EXTRA_OUTPUT, it)
          startActivityForResult(intent, ActivityForResultRequestCode.SystemImageCapture.code())
        }
      }
    }
    captureFile = photoFile
  }

  @Throws(IOException::class)
  private fun createImageFile(): File {
    // createTempFile inserts a random part between the timestamped prefix and the .jpg suffix, so
    // two captures in the same second still get distinct files in the app's external Pictures
    // directory.
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
    val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    return File.createTempFile(
        "JPEG_${timeStamp}_",
        ".jpg",
        storageDir
    )
  }

  private fun scanCapturedFile() {
    // Missing EXIF dimensions fall back to 0.
    captureSize = androidx.exifinterface.media.ExifInterface(captureFile!!.absolutePath).let {
      val width = it.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
      val height = it.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
      Size(width, height)
    }
    val dateTaken = System.currentTimeMillis()
    this.contentResolver?.also {
      val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
      val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DATA, captureFile!!.absolutePath)
        put(MediaStore.MediaColumns.TITLE, captureFile!!.name)
        put(MediaStore.MediaColumns.DISPLAY_NAME, captureFile!!.name)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        put(MediaStore.MediaColumns.DATE_ADDED, dateTaken)
        put(MediaStore.Images.Media.DATE_TAKEN, dateTaken)
        put(MediaStore.MediaColumns.WIDTH, captureSize.width)
        put(MediaStore.MediaColumns.HEIGHT, captureSize.height)
      }
      // The inserted row makes the captured photo visible to media queries by its absolute path.
      it.insert(imageCollection, values)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Other request codes, and a cancelled capture, go to the default handling and leave
    // selectedFiles unchanged.
    if (requestCode == ActivityForResultRequestCode.SystemImageCapture.code() && resultCode == RESULT_OK) {
      scanCapturedFile()
      selectedFiles.add(AlbumFile(AlbumFile.IMAGE).also {
        it.path = captureFile!!.absolutePath
        it.width = captureSize.width.toLong()
        it.height = captureSize.height.toLong()
      })
      complete()
    } else super.onActivityResult(requestCode, resultCode, data)
  }

  private fun complete() {
    val intent = Intent().also {
      it.putExtra(EXTRA_SELECTED_RESULT, selectedFiles)
    }
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  /**
   * The fragment gets the first chance to consume Back. Only when it returns false does the
   * activity handle Back normally.
   */
  override fun onBackPressed() {
    if (!fragment.onBackPressed()) {
      super.onBackPressed()
    }
  }
}
