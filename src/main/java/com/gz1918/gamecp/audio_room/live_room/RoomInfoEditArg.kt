/*
 * Carries the arguments for editing or creating a room between screens as a Parcelable, and Gson
 * maps its name and description to room_name and room_desc. The @Transient fields are skipped by
 * Gson but are still written to the parcel. writeToParcel and the Parcel constructor must use the
 * same field order (roomId, rootId, icon, name, desc, category, iconPath, mode, isOwner, room), or
 * the fields read back will shift.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.common.booleanToInt
import com.gz1918.gamecp.home_page.room.Room

import java.io.Serializable

import kotlin.jvm.JvmField

class RoomInfoEditArg(): Parcelable {
    var icon: String? = null
    @SerializedName("room_name")
    var name: String? = null
    @SerializedName("room_desc")
    var desc: String? = null
    var category = RoomType.AUDIO_LIVE

    companion object {
        /**
         * Copies the untrimmed roomName and both ids; category stays AUDIO_LIVE and mode stays
         * MODE_EDIT.
         */
        fun fromRoomInfo(info: RoomInfo): RoomInfoEditArg {
            return RoomInfoEditArg(info.icon, info.roomName, info.desc).apply {
                roomId = info.roomId
                rootId = info.rootId
            }
        }

        const val MODE_EDIT = 1
        const val MODE_CREATE_CHILD = 2
        const val MODE_DEL_CHILD = 3
        const val MODE_CREATE_FATHER = 4

        @JvmField val CREATOR: Parcelable.Creator<RoomInfoEditArg> = object : Parcelable.Creator<RoomInfoEditArg> {
            override fun createFromParcel(source: Parcel): RoomInfoEditArg {
                return RoomInfoEditArg(source)
            }

            override fun newArray(size: Int): Array<RoomInfoEditArg?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(icon: String?, name: String?, desc: String?, category: RoomType = RoomType.AUDIO_LIVE) : this() {
        this.icon = icon
        this.name = name
        this.desc = desc
        this.category = category
    }

    constructor(parcel: Parcel) : this() {
        roomId = parcel.readString()
        rootId = parcel.readString()
        icon = parcel.readString()
        name = parcel.readString()
        desc = parcel.readString()
        category = parcel.readSerializable() as RoomType
        iconPath = parcel.readString()
        mode = parcel.readInt()
        // isOwner is written as an int through booleanToInt and read back as true only for 1.
        isOwner = parcel.readInt() == 1
        // The safe cast turns a null room, written as null, back into null.
        room = parcel.readSerializable() as? Room
    }

    @Transient var roomId: String? = null
    @Transient var rootId: String? = null
    @Transient var iconPath: String? = null

    @Transient var mode = MODE_EDIT
    @Transient var isOwner = false
    @Transient var room: Room? = null

    fun isValid(): Boolean {
        // True when any one of the three is non-null; an empty string still counts as set.
        return icon != null || name != null || desc != null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination writes nothing.
        dest ?: return
        dest.writeString(roomId)
        dest.writeString(rootId)
        dest.writeString(icon)
        dest.writeString(name)
        dest.writeString(desc)
        dest.writeSerializable(category)
        dest.writeString(iconPath)
        dest.writeInt(mode)
        dest.writeInt(booleanToInt(isOwner))
        dest.writeSerializable(room as Serializable?)
    }
}
