/*
 * Popup menu of moderation and info actions on a room member's avatar. initialize inflates the
 * layout into the screen view container and wires each item so that a tap hides the menu and
 * passes currentUid to the ItemClickListener. showMenu then records the uid and shows or hides
 * items from the given AvatarStatus and the owner flag, so initialize must run before showMenu
 * touches the lateinit item views. Tapping the root or the activity's cancel view only hides the
 * menu.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ScreenView

open class AvatarMenuManager(private val activity: BaseActivity, private var owner: Boolean=false) : ScreenView() {

    interface ItemClickListener {
        fun onInviteToMic(uid: Long)
        fun onKickMic(uid: Long)
        fun onKickUser(uid: Long)
        fun onBanUser(uid: Long)
        fun onChangeManager(uid: Long, add: Boolean)
        fun onUserInfoCard(uid: Long)
        fun onMoveToRoom(uid:Long)
    }

    private lateinit var itemInfoCard: View

    private lateinit var itemKickMic: View
    private lateinit var itemKickUser: View
    private lateinit var itemSetManager: TextView

    private lateinit var itemMoveToMic: View  // 抱上麦

    private lateinit var itemBanUser: View

    var listener: ItemClickListener? = null

    /**
     * Uid reported by every item handler; it stays 0 until showMenu sets it.
     */
    protected var currentUid: Long = 0

    /**
     * Bit flags for one member: each setter ORs in a bit and each getter tests it, so after
     * setManager and setOnMic the status is 6, and 6 and 2 gives 2, making isManager true.
     */
    class AvatarStatus {
        companion object {
            private const val OWNER = 1
            private const val MANAGER = 2
            private const val ON_MIC = 4
        }

        private var status: Int = 0

        fun setManager() { status = status.or(MANAGER)
        }

        fun setOnMic() { status = status.or(ON_MIC) }

        val isManager get() = (status.and(MANAGER) != 0)

        val isOnMic get() = (status.and(ON_MIC) != 0)
    }

    override fun initialize() {
        inflateRoot(activity, R.layout.merge_live_room_avatar_menu, R.id.screen_view_container)

        itemInfoCard = root.findViewById(R.id.user_info_card)
        itemKickMic = root.findViewById(R.id.kick_mic)
        itemKickUser = root.findViewById(R.id.kick_user)
        itemSetManager = root.findViewById(R.id.set_manager)
        itemMoveToMic = root.findViewById(R.id.move_to_mic)
        itemBanUser = root.findViewById(R.id.ban_user)

        itemInfoCard.setOnClickListener {
            hide()
            listener?.onUserInfoCard(currentUid)
        }

        itemKickMic.setOnClickListener {
            hide()
            listener?.onKickMic(currentUid)
        }
        itemKickUser.setOnClickListener {
            hide()
            listener?.onKickUser(currentUid)
        }
        itemMoveToMic.setOnClickListener {
            hide()
            listener?.onInviteToMic(currentUid)
        }

        itemBanUser.setOnClickListener {
            hide()
            listener?.onBanUser(currentUid)
        }

        root.setOnClickListener {
            hide()
        }
        // Looked up across the whole activity rather than inside the inflated root.
        activity.findViewById<View>(R.id.avatar_cancel).setOnClickListener {
            hide()
        }

        root.findViewById<View>(R.id.move_to_room).setOnClickListener {
            hide()
            listener?.onMoveToRoom(currentUid)
        }
        // 房主才显示这一项
        if (owner) {
            // Uses owner as it is at initialize time; showMenu decides this item's visibility
            // again on every call.
            showView(itemSetManager)
        }
    }

    /// 房主信息滞后更新
    fun update(owner: Boolean){
        // Only stores the flag; it takes effect the next time showMenu runs.
        this.owner = owner
    }

    open fun showMenu(uid: Long, status: AvatarStatus) {
        show()
        currentUid = uid
        // The kick-mic item appears only for members currently on a mic.
        if (status.isOnMic) {
            showView(itemKickMic)

        } else {
            hideView(itemKickMic)
        }
        // The move-to-mic item is hidden on every call, whatever the status.
        hideView(itemMoveToMic)

        if (owner) {
            if (status.isManager) {
                itemSetManager.text = "移除管理员"
            } else {
                itemSetManager.text = "设置为管理员"
            }
            // Replaced on each call and captures this call's uid and status, so it requests the
            // opposite of the current manager state, e.g. add = true for a member who is not a
            // manager; unlike the other items it notifies before hiding.
            itemSetManager.setOnClickListener {
                listener?.onChangeManager(uid, !status.isManager)
                hide()
            }
            showView(itemSetManager)
        } else {
            hideView(itemSetManager)
        }
    }
}
