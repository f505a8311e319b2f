/*
 * Carries the album selector's options between activities. putToIntent writes each property into
 * an Intent under a private key, and parseFromIntent reads them back into a new instance.
 */
package com.gz1918.gamecp.component.album

import android.content.Intent

import com.gz1918.gamecp.service.album.AlbumFile

class AlbumSelectorParameter(
    val type: Int = AlbumFile.IMAGE,
    val withCamera: Boolean = true,
    val completeBtnText: String = "确定",
    var maxSelectableImages: Int = 1,
    val colCount: Int = 3
) {
  companion object {
    private const val EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE"
    private const val EXTRA_WITH_CAMERA = "EXTRA_WITH_CAMERA"
    private const val EXTRA_COMPLETE_BTN_TEXT = "EXTRA_COMPLETE_BTN_TEXT"
    private const val EXTRA_MAX_IMAGES = "EXTRA_MAX_IMAGES"
    private const val EXTRA_COL_COUNT = "EXTRA_COL_COUNT"

    /**
     * Defaults apply only to absent extras. The maximum falls back to 9 here, not to the
     * constructor default of 1. putToIntent always writes every key, so a round trip keeps the
     * given value. The button text extra must be present, since it is asserted non-null.
     */
    fun parseFromIntent(intent: Intent): AlbumSelectorParameter {
      val type = intent.getIntExtra(EXTRA_MEDIA_TYPE, AlbumFile.IMAGE)
      val withCamera = intent.getBooleanExtra(EXTRA_WITH_CAMERA, true)
      val completeBtnText = intent.getStringExtra(EXTRA_COMPLETE_BTN_TEXT)!!
      val maxSelectableImages = intent.getIntExtra(EXTRA_MAX_IMAGES, 9)
      val colCount = intent.getIntExtra(EXTRA_COL_COUNT, 3)
      return AlbumSelectorParameter(type,
                                    withCamera,
                                    completeBtnText,
                                    maxSelectableImages,
                                    colCount)
    }
  }

  fun putToIntent(intent: Intent) {
    intent.putExtra(EXTRA_MEDIA_TYPE, type)
    intent.putExtra(EXTRA_WITH_CAMERA, withCamera)
    intent.putExtra(EXTRA_COMPLETE_BTN_TEXT, completeBtnText)
    intent.putExtra(EXTRA_MAX_IMAGES, maxSelectableImages)
    intent.putExtra(EXTRA_COL_COUNT, colCount)
  }
}
