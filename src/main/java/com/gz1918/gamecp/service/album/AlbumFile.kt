/*
 * Holds one media entry's metadata plus optional in-memory images, bytes and a URL, and can carry
 * the metadata through a Parcel. Parcelling writes and reads only type, path, bucket, date, size,
 * duration, mimeType, width and height, so thumb, bmp, jpeg and url are null after unparcelling. A
 * thumbnail is built from path on first request and then cached. Natural ordering puts the newest
 * date first.
 */
package com.gz1918.gamecp.service.album

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import kotlin.annotation.AnnotationRetention
import kotlin.jvm.JvmField

open class AlbumFile(
    @param:MediaType @field:MediaType val type: Int,
    var path: String? = null,
    var bucket: String? = null,
    var date: Long = 0,
    var size: Long = 0,
    var width: Long = 0,
    var height: Long = 0,
    var duration: Long = 0,
    var mimeType: String? = null,
    var thumb: Bitmap? = null,
    var bmp: Bitmap? = null,
    var jpeg: ByteArray? = null,
    var url: String? = null) : Comparable<AlbumFile>, Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes (duration before mimeType, width and height
     * last); any change must be mirrored there.
     */
    protected constructor(parcel: Parcel) : this(parcel.readInt()) {
        path = parcel.readString()
        bucket = parcel.readString()
        date = parcel.readLong()
        size = parcel.readLong()
        duration = parcel.readLong()
        mimeType = parcel.readString()
        width = parcel.readLong()
        height = parcel.readLong()
    }

    /**
     * Shallow: the new instance shares the same Bitmap and ByteArray objects.
     */
    fun copy(): AlbumFile {
        return AlbumFile(type, path, bucket, date, size, width, height, duration, mimeType, thumb, bmp, jpeg, url)
    }

    /**
     * If path is null or type is neither IMAGE nor VIDEO, thumb stays null and later calls try
     * again.
     */
    fun initThumb(): Bitmap? {
        if (null == thumb) {
            val path = path
            if (path != null) {
                thumb = when (type) {
                    // Decodes the full file first, then scales and crops it to 256x256.
                    IMAGE -> ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 256, 256)
                    VIDEO -> ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND)
                    else -> null
                }
            }
        }
        return thumb
    }

    /**
     * Descending by date: this.date 100 and other.date 250 give 150, so the later file sorts
     * first.
     */
    override fun compareTo(other: AlbumFile): Int {
        val diff = other.date - date
        // The Long difference is clamped to ±2147483647 before narrowing to Int.
        return if (diff > Integer.MAX_VALUE) {
            Integer.MAX_VALUE
        } else if (diff < -2147483647) {
            -2147483647
        } else {
            diff.toInt()
        }
    }

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(type)
        dest?.writeString(path)
        dest?.writeString(bucket)
        dest?.writeLong(date)
        dest?.writeLong(size)
        dest?.writeLong(duration)
        dest?.writeString(mimeType)
        dest?.writeLong(width)
        dest?.writeLong(height)
    }

    override fun describeContents(): Int = 0

    companion object {

        /**
         * Values for type; initThumb builds thumbnails only for IMAGE and VIDEO.
         */
        const val ALL = 0
        const val IMAGE = 1
        const val VIDEO = 2
        const val CAMERA = 3

        @Retention(AnnotationRetention.SOURCE)
        annotation class MediaType

        @JvmField
        val CREATOR: Parcelable.Creator<AlbumFile> = object : Parcelable.Creator<AlbumFile> {
            override fun createFromParcel(parcel: Parcel): AlbumFile {
                return AlbumFile(parcel)
            }

            override fun newArray(size: Int): Array<AlbumFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
