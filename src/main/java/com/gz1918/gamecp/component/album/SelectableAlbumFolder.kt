/*
 * Holds a named list of SelectableAlbumFile wrappers built from an AlbumFolder; the list is
 * private and exposed as a List, so fromAlbumFolder is what fills it.
 */
package com.gz1918.gamecp.component.album

import com.gz1918.gamecp.service.album.AlbumFolder

class SelectableAlbumFolder {

    var name: String = ""

    private var albumFileList = arrayListOf<SelectableAlbumFile>()

    fun getAlbumFiles(): List<SelectableAlbumFile> = albumFileList

    companion object {
        fun fromAlbumFolder(folder: AlbumFolder): SelectableAlbumFolder {
            val result = SelectableAlbumFolder()
            result.name = folder.name
            for (albumFile in folder.getAlbumFiles()) {
                // Each wrapper starts selectable, unchecked, with index -1.
                result.albumFileList.add(SelectableAlbumFile().apply { this.albumFile = albumFile })
            }
            return result
        }
    }
}
