/*
 * Builds a click listener that opens a preview based on media type. Images pass the whole
 * AlbumFile to the image preview, videos pass their asserted non-null path to the video preview,
 * and other types do nothing.
 */
package com.gz1918.gamecp.component.album

import android.content.Context

import com.gz1918.gamecp.service.album.AlbumFile

object MediaItemClickedListenerFactory {
  fun get(context: Context): OnMediaItemClickedListener {
    return object : OnMediaItemClickedListener {
      override fun onItemClicked(albumFile: AlbumFile) {
        when (albumFile.type) {
          AlbumFile.IMAGE -> {
            SelectedImagePreviewActivity.startActivity(context, albumFile)
          }
          AlbumFile.VIDEO -> {
            SelectedVideoPreviewActivity.startActivity(context, albumFile.path!!)
          }
          else -> {}
        }
      }
    }
  }
}
