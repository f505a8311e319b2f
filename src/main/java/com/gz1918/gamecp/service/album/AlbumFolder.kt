/*
 * Groups AlbumFiles under a mutable name in insertion order; sort() reorders them in place by
 * AlbumFile.compareTo, newest date first.
 */
package com.gz1918.gamecp.service.album

import java.util.ArrayList

class AlbumFolder(var name: String) {
    private val albumFiles = ArrayList<AlbumFile>()

    /**
     * Returns the backing list itself, so later adds show through it.
     */
    fun getAlbumFiles(): List<AlbumFile> = albumFiles

    fun addAlbumFile(file: AlbumFile) {
        albumFiles.add(file)
    }

    fun insertAlbumFile(position: Int, file: AlbumFile) {
        albumFiles.add(position, file)
    }

    fun sort() {
        albumFiles.sort()
    }
}
