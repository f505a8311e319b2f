/*
 * Extends the avatar popup menu with a single sing toggle. Callers push the singing state and
 * compere flag in through updateSing and updateCompere, and showMenu uses them to label or hide
 * the item. A tap hides the menu and asks ktvListener to start or stop singing for the current
 * uid.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.view.View
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.AvatarMenuManager
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity

class KtvAvatarMenuManager(activity: BaseActivity, owner: Boolean = false) : AvatarMenuManager(activity, owner) {

    private lateinit var itemSing: TextView
    var singing: Boolean? = null // 只有主持人有改变演唱状态的功能
    var isCompere = false

    var ktvListener: KtvItemClickListener? = null

    override fun initialize() {
        super.initialize()
        itemSing = root.findViewById(R.id.change_sing)
        itemSing.visibility = View.VISIBLE

        itemSing.setOnClickListener {
            hide()
            // A null singing state matches neither branch, so a tap while the state is unknown
            // only closes the menu.
            when (singing) {
                true -> ktvListener?.stopSing(currentUid)
                false -> ktvListener?.startSing(currentUid)
                else -> {}
            }
        }
    }

    fun updateSing(singing: Boolean?) {
        this.singing = singing
    }

    fun updateCompere(isCompere: Boolean) {
        this.isCompere = isCompere
    }

    override fun showMenu(uid: Long, status: AvatarStatus) {
        super.showMenu(uid, status)
        // The item is shown only to the compere, and only when singing is known; a null state
        // hides it even for the compere.
        if (isCompere) {
            when (this.singing) {
                true -> {
                    itemSing.text = "结束演唱"
                    showView(itemSing)
                }
                false -> {
                    itemSing.text = "开始演唱"
                    showView(itemSing)
                }
                else -> hideView(itemSing)
            }
        } else {
            hideView(itemSing)
        }
    }

    interface KtvItemClickListener {
        fun startSing(uid: Long)
        fun stopSing(uid: Long)
    }
}
