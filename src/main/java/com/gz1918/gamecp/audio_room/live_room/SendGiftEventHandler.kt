/*
 * Handles a send-gift message once the sender's profile is known. For every recipient uid, it
 * queries that user's profile, adds a gift chat message and posts a streamer event. It also
 * collects the mic site of each seated recipient. If any recipient has a site, it posts a single
 * play event with those sites, flagged when the current user sent the gift.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.Msg
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.customview.gift.GiftAnimatorLayout
import com.gz1918.gamecp.customview.gift.GiftStreamerView
import com.gz1918.gamecp.service.app_config.GiftItem
import com.gz1918.gamecp.service.user.UserBaseInfo
import org.greenrobot.eventbus.EventBus

internal class SendGiftEventHandler(
    private val item: GiftItem,
    private val model: LiveRoomViewModel,
    private val msg: Msg.SendGiftMsg
) : (UserBaseInfo) -> Unit {
    override fun invoke(fromUser: UserBaseInfo) {
        val mics = ArrayList<Int>()
        // Uids arrive as strings and are parsed with toLong, so a non-numeric uid throws
        // NumberFormatException.
        msg.toUidList.forEach { uidString ->
            operationAfterQueryUserInfo(uidString.toLong()) { toUser ->
                model.addRoomMsg(model.obtainGiftMessage(msg, fromUser, toUser, item))
                EventBus.getDefault().post(
                    GiftStreamerView.StreamerEvent(
                        fromUser.u_base_info.sex.toInt(),
                        fromUser.u_base_info.head_img,
                        fromUser.u_base_info.nick,
                        toUser.u_base_info.nick,
                        item.icon,
                        item.price,
                        msg.amount.toLong()
                    )
                )
            }
            // The site lookup does not depend on the profile query, so mics is built regardless of
            // when that query completes.
            val site = model.repository.getMicSite(uidString.toLong())
            // Recipients without a mic site are skipped; for example, uids [5, 9] with only 9
            // seated at site 3 give mics [3].
            if (site != null) mics.add(site)
        }
        // With no seated recipient, no play event is posted at all.
        if (mics.isNotEmpty())
            // The last argument is true only when this device's user is the sender.
            EventBus.getDefault().post(
                GiftAnimatorLayout.PlayEvent(
                    item.icon,
                    mics.toIntArray(),
                    model.myUid == msg.fromUid.toLong()
                )
            )
    }
}
