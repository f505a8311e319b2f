/*
 * Converts an AlbumService.ScanResult into selectable form by wrapping its all-files folder and
 * every folder in its map through SelectableAlbumFolder.fromAlbumFolder, keeping the same keys.
 */
package com.gz1918.gamecp.component.album

import com.gz1918.gamecp.service.album.AlbumService

data class SelectableScanResult(val allFilesFolder: SelectableAlbumFolder, val folderMap: MutableMap<String, SelectableAlbumFolder>) {
    companion object {
        fun fromScanResult(result: AlbumService.ScanResult): SelectableScanResult {
            return SelectableScanResult(
                    SelectableAlbumFolder.fromAlbumFolder(result.allFilesFolder),
                    HashMap<String, SelectableAlbumFolder>().apply {
                        // Every folder is wrapped separately, so a file found in both
                        // allFilesFolder and a keyed folder gets two distinct wrappers whose
                        // checked state is not shared.
                        for (entry in result.folderMap.entries) {
                            this[entry.key] = SelectableAlbumFolder.fromAlbumFolder(entry.value)
                        }
                    })
        }
    }
}
