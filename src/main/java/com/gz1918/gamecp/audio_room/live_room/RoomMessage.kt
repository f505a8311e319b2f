/*
 * Defines the base room chat message, which sorts for display by priority and then by time, plus a
 * helper that colors one substring of a message's text.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.gz1918.gamecp.common.CPApplication

const val NORMAL_TIMEOUT = 5000L

open class RoomMessage(val type: MessageType = MessageType.BASE) : Comparable<RoomMessage> {
    var self: Boolean = false
    var from: Long = 0
    var to: Long = 0
    var role: Int = 0
    var nick: String? = null
    var timestamp: Long = 0
    var content: CharSequence = ""

    fun priority(): Int {
        // The user's own messages get priority 1 whatever their type.
        if (self) return 1
        return type.priority
    }

    override fun compareTo(other: RoomMessage): Int {
        // Lower priority values sort first: an own message (1) against a type of priority 3 gives
        // -2. Equal priorities fall back to the earlier timestamp first.
        val p = priority() - other.priority()
        if (p == 0) return timestamp.compareTo(other.timestamp)
        return p
    }

    open fun timeout() = false

    companion object {
        fun colorContent(source: String, target: String, @ColorRes color: Int): CharSequence {
            // Only the first occurrence is colored. With no application instance or no match, the
            // plain source is returned. For example, target "bob" in "hello bob" spans 6 to 9.
            CPApplication.INSTANCE?.let { application ->
                val index = source.indexOf(target)
                if (index >= 0) {
                    val spannableString = SpannableString(source)
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(application, color)),
                            source.indexOf(target), source.indexOf(target) + target.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    return spannableString
                }
            }
            return source
        }
    }
}
