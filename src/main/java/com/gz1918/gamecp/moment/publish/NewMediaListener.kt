/*
 * Callbacks handing a confirmed or clicked AlbumFile to the listener.
 */
package com.gz1918.gamecp.moment.publish

import com.gz1918.gamecp.service.album.AlbumFile

interface NewMediaListener {
    fun onConfirm(file: AlbumFile)
    fun onResultClicked(file: AlbumFile)
}
