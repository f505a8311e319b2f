/*
 * Shows the room's menu as a ScreenView inflated into the activity's screen_view_container.
 * Tapping the background or any item hides the menu, and each item then reports the tap through
 * the listener. The visibility of the settings entry is worked out again from role on every show,
 * so role has to be set before show is called.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ScreenView

/**
 * 房间菜单
 */
class RoomMenuManager(private val activity: BaseActivity) : ScreenView() {
    private lateinit var menuSet: View
    private lateinit var menuShare: View
    private lateinit var menuChildren: View

    var role: Int = 0

    var listener: Listener? = null

    override fun initialize() {
        inflateRoot(activity, R.layout.merge_live_room_menu, R.id.screen_view_container)
        // A tap outside the items closes the menu without notifying the listener.
        root.setOnClickListener { hide() }

        root.findViewById<View>(R.id.room_menu_exit).setOnClickListener { hide();listener?.onExit() }

        menuSet = root.findViewById<View>(R.id.room_menu_set).apply { setOnClickListener { hide();listener?.onSet() } }
        menuShare = root.findViewById<View>(R.id.room_menu_share).apply { setOnClickListener { hide();listener?.onShare() } }
        menuChildren = root.findViewById<View>(R.id.room_menu_children).apply { setOnClickListener { hide();listener?.onChildren() } }
        root.findViewById<View>(R.id.room_menu_user).setOnClickListener { hide(); listener?.onUser() }
    }

    override fun show() {
        super.show()
        // 只有角色 0 不显示设置
        when (role) {
            // Any role other than these three constants makes show throw IllegalStateException,
            // after super.show has already displayed the menu.
            LIVE_ROOM_ROLE_NORMAL -> hideView(menuSet)
            LIVE_ROOM_ROLE_OW -> showView(menuSet)
            LIVE_ROOM_ROLE_MANAGER -> showView(menuSet)
            else -> throw IllegalStateException("role $role is illegal")
        }
    }

    interface Listener {
        fun onRoot()
        fun onExit()
        fun onSet()
        fun onShare()
        fun onChildren()
        fun onUser()
    }
}
