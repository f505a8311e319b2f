/*
 * Shows a report menu inside the activity's screen container and passes the chosen action to the
 * listener. initialize inflates the menu, shows the water_army entry only when showWaterArmy is
 * set, and wires up each menu row.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ScreenView

class ReportRoomManager(private val activity: BaseActivity, private val showWaterArmy: Boolean = false) : ScreenView() {

    interface AcionClickListener {
        fun actionClicked(actionType: Int, actionName: String)
    }

    var listener: AcionClickListener? = null

    override fun initialize() {
        inflateRoot(activity, R.layout.merge_report_menu, R.id.screen_view_container)
        // Tapping the root backdrop closes the menu without notifying the listener.
        root.setOnClickListener {
            hide()
        }
        root.findViewById<View>(R.id.water_army).visibility = if (showWaterArmy) View.VISIBLE else View.GONE
        val menuLayout = root.findViewById<LinearLayout>(R.id.actions_layout)
        for (i in 0 until menuLayout.childCount) {
            val actionView = menuLayout.getChildAt(i)
            // Only direct TextView children get click handlers; other views in actions_layout do
            // nothing when tapped.
            if (actionView is TextView) {
                // The view's tag holds the numeric action type
                actionView.setOnClickListener {
                    // The listener runs before hide, so it receives the action while the menu is
                    // still showing.
                    listener?.actionClicked(actionView.tag.toString().toInt(), actionView.text.toString())
                    hide()
                }
            }
        }
    }
}
