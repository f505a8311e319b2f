/*
 * Wraps an AlbumFile with selection state (a selectable flag, a checked flag and an index) and
 * makes the wrapper Parcelable. writeToParcel writes albumFile, then a two-element boolean array,
 * then the index, and the parcel constructor used by CREATOR reads them back in that same order.
 */
package com.gz1918.gamecp.component.album

import android.os.Parcel
import android.os.Parcelable
import com.gz1918.gamecp.service.album.AlbumFile

open class SelectableAlbumFile() : Parcelable {

    var selectable: Boolean = true
    var checked: Boolean = false
    var checkedIndex: Int = -1

    var albumFile: AlbumFile? = null

    protected constructor(parcel: Parcel) : this() {
        albumFile = parcel.readParcelable(AlbumFile::class.java.classLoader)
        // The array is pre-filled only to give it length two, matching the array written in
        // writeToParcel; its contents are then replaced by the values read.
        booleanArrayOf(selectable, checked).also { parcel.readBooleanArray(it) }.run {
            selectable = get(0)
            checked = get(1)
        }
        checkedIndex = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // When dest is null nothing is written.
        dest?.run {
            writeParcelable(albumFile, flags)
            writeBooleanArray(booleanArrayOf(selectable, checked))
            writeInt(checkedIndex)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectableAlbumFile> = object : Parcelable.Creator<SelectableAlbumFile> {
            override fun createFromParcel(parcel: Parcel): SelectableAlbumFile {
                return SelectableAlbumFile(parcel)
            }

            override fun newArray(size: Int): Array<SelectableAlbumFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
