/*
 * Reads image and video rows from the Android MediaStore and groups them into one all-files
 * AlbumFolder plus one folder per bucket display name. Each media type has a projection and a list
 * of content URIs; getCursor queries every URI and merges the results. scanFiles walks the cursor
 * and hands each row to a type-specific mapper, which fills an AlbumFile and decides whether to
 * keep it. Kept files are added to both the all-files folder and their bucket folder.
 * scanAllMediaFiles passes the same folder and map to both scans, so images and videos end up in
 * shared folders that are sorted once at the end.
 */
package com.gz1918.gamecp.service.album

import android.content.Context
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.util.Vector

class AlbumService(private val context: Context) {

    companion object {
        /**
         * The image mapper finds each column's cursor index with indexOf on this array, so every
         * column it reads must stay listed here, though the order may change.
         */
        private val IMAGE_PROJECT = arrayOf(MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT)
        /**
         * Same layout as the image projection, but with DURATION in place of WIDTH and HEIGHT, and
         * it is read the same way by the video mapper.
         */
        private val VIDEO_PROJECT = arrayOf(MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION)
        // Keyed by media type: 1 = images, 2 = videos
        private val mediaParamMap = HashMap<Int, MediaParam>().apply {
            put(AlbumFile.IMAGE, MediaParam(
                IMAGE_PROJECT, arrayOf(MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)))
            put(AlbumFile.VIDEO, MediaParam(
                VIDEO_PROJECT, arrayOf(MediaStore.Video.Media.INTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)))
        }
    }

    /**
     * Holds the folder objects it is given, so sort() reorders the caller's folders in place.
     */
    data class ScanResult(val allFilesFolder: AlbumFolder, val folderMap: Map<String, AlbumFolder>) {
        fun sort() {
            allFilesFolder.sort()
            folderMap.forEach {
                it.value.sort()
            }
        }
    }

    /**
     * The URIs are queried in array order, so internal-storage rows come before external ones.
     */
    private data class MediaParam(val project: Array<String>, val uri: Array<Uri>)

    /**
     * Null query results are skipped, and the result depends on how many cursors remain: none
     * gives null, one is returned as is, and two or more are chained by a MergeCursor. The caller
     * must close the returned cursor.
     */
    private fun getCursor(project: Array<String>, vararg uri: Uri): Cursor? {
        val cursors = Vector<Cursor>()
        val resolver = context.contentResolver
        uri.forEach {
            resolver.query(it, project, null, null, null)?.let { cursor ->
                cursors.add(cursor)
            }
        }
        return when (cursors.size) {
            0 -> {
                null
            }
            1 -> {
                cursors[0]
            }
            else -> {
                MergeCursor(cursors.toTypedArray())
            }
        }
    }

    /**
     * A type with no entry in mediaParamMap yields null rather than an exception.
     */
    private fun getCursor(type: Int): Cursor? {
        mediaParamMap[type]?.let {
            return getCursor(it.project, *it.uri)
        }
        return null
    }

    /**
     * Starts from a new all-files folder and an empty map, so nothing is shared with earlier
     * scans.
     */
    suspend fun scanImageFiles(sorted: Boolean = true, allFilesFolderName: String = "All"): ScanResult? {
        return scanImageFiles(AlbumFolder(allFilesFolderName), HashMap(), sorted)
    }

    suspend fun scanImageFiles(allFilesFolder: AlbumFolder, folderMap: HashMap<String, AlbumFolder>,
                               sorted: Boolean = true): ScanResult? {
        return scanFiles(AlbumFile.IMAGE, allFilesFolder, folderMap, sorted) { file, cursor ->
            return@scanFiles file.run {
                // The existence check uses the path before the other fields are set, and every
                // field is filled even when the file is missing; scanFiles then drops that row.
                path = cursor.getString(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.DATA))
                val result = File(path ?: "").exists()
                bucket = cursor.getString(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                date = cursor.getLong(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.DATE_ADDED))
                size = cursor.getLong(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.SIZE))
                width = cursor.getLong(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.WIDTH))
                height = cursor.getLong(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.HEIGHT))
                mimeType = cursor.getString(IMAGE_PROJECT.indexOf(MediaStore.Images.Media.MIME_TYPE))
                result
            }
        }
    }

    suspend fun scanVideoFiles(sorted: Boolean = true, allFilesFolderName: String = "All"): ScanResult? {
        return scanVideoFiles(AlbumFolder(allFilesFolderName), HashMap(), sorted)
    }

    suspend fun scanVideoFiles(allFilesFolder: AlbumFolder, folderMap: HashMap<String, AlbumFolder>,
                               sorted: Boolean = true): ScanResult? {
        return scanFiles(AlbumFile.VIDEO, allFilesFolder, folderMap, sorted) { file, cursor ->
            return@scanFiles file.run {
                path = cursor.getString(VIDEO_PROJECT.indexOf(MediaStore.Video.Media.DATA))
                val result = File(path ?: "").exists()
                bucket = cursor.getString(VIDEO_PROJECT.indexOf(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
                date = cursor.getLong(VIDEO_PROJECT.indexOf(MediaStore.Video.Media.DATE_ADDED))
                size = cursor.getLong(VIDEO_PROJECT.indexOf(MediaStore.Video.Media.SIZE))
                mimeType = cursor.getString(VIDEO_PROJECT.indexOf(MediaStore.Video.Media.MIME_TYPE))
                duration = cursor.getLong(VIDEO_PROJECT.indexOf(MediaStore.Video.Media.DURATION))
                result
            }
        }
    }

    /**
     * Both scans run unsorted so the shared folders are sorted only once. The result is null only
     * when neither type produced a cursor; if only one did, the other type's files are simply
     * absent.
     */
    suspend fun scanAllMediaFiles(allFilesFolderName: String = "All"): ScanResult? {
        AlbumFolder(allFilesFolderName).also {
            val folderMap = HashMap<String, AlbumFolder>()
            val imageResult = scanImageFiles(it, folderMap, false)
            val videoResult = scanVideoFiles(it, folderMap, false)
            if (imageResult == null && videoResult == null) {
                return null
            }
            return ScanResult(it, folderMap).apply { sort() }
        }
    }

    suspend fun scanMediaFiles(): ScanResult? {
        return scanAllMediaFiles()
    }

    private suspend fun scanFiles(type: Int, allFilesFolder: AlbumFolder, folderMap: HashMap<String, AlbumFolder>,
                                  sorted: Boolean = true, setFile: (AlbumFile, Cursor) -> Boolean): ScanResult? {
        // When no cursor is available, the given folder and map are left untouched.
        val cursor = getCursor(type) ?: return null
        try {
        // The finally block closes the cursor even if setFile throws partway through.
        while (cursor.moveToNext()) {
            val file = AlbumFile(type)
            if (setFile(file, cursor)) {
                // A row that setFile accepts without a bucket name goes into a folder with an empty name.
                val bucket = file.bucket ?: ""
                allFilesFolder.addAlbumFile(file)
                // For example, two accepted rows from bucket "Camera" create the folder on the
                // first row and reuse it on the second, leaving two files in that folder and two
                // in the all-files folder.
                var folder = folderMap[bucket]
                if (folder == null) {
                    folder = AlbumFolder(bucket)
                    folderMap.put(bucket, folder)
                }
                folder.addAlbumFile(file)
            }
        }
        } finally {
            cursor.close()
        }
        return ScanResult(allFilesFolder, folderMap).apply { if (sorted) sort() }
    }
}
