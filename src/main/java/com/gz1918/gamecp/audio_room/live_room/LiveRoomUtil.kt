/*
 * Sets up small user badges for live-room UI: a role label that is shown only for the owner or
 * manager role and hidden otherwise, and an age badge whose activated state follows the female
 * flag.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.ViewGroup
import android.widget.TextView
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView

object LiveRoomUtil {
    /**
     * The owner and manager badges share one view, and the activated flag tells them apart: false
     * for the owner, true for a manager.
     */
    fun adjustUserFlagView(role: Int, userFlagView: TextView) {
        when (role) {
            LIVE_ROOM_ROLE_OW -> {
                showView(userFlagView)
                userFlagView.isActivated = false
                userFlagView.text = "房主"
            }
            LIVE_ROOM_ROLE_MANAGER -> {
                showView(userFlagView)
                userFlagView.isActivated = true
                userFlagView.text = "管理"
            }
            else -> {
                // Any other role value, including unknown ones, hides the badge.
                hideView(userFlagView)
            }
        }
    }

    fun adjustAgeView(age: Int, female: Boolean, ageViewContainer: ViewGroup) {
        // Assumes the container's first child is a TextView; otherwise this cast throws
        // ClassCastException.
        val ageTextView = ageViewContainer.getChildAt(0) as TextView
        ageTextView.text = age.toString()
        ageTextView.isActivated = female
        // Both the text and its container are flagged, so they switch state together.
        ageViewContainer.isActivated = female
    }
}
