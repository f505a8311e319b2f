/*
 * Callback contract for reacting to a tapped album media file.
 */
package com.gz1918.gamecp.component.album

import com.gz1918.gamecp.service.album.AlbumFile

interface OnMediaItemClickedListener {
  fun onItemClicked(albumFile: AlbumFile)
}
