/*
 * A room message carrying a gift's sender, receiver, count and icon; subclasses can pass another
 * MessageType.
 */
package com.gz1918.gamecp.audio_room.live_room

open class GiftMessage(type: MessageType = MessageType.GIFT) : RoomMessage(type) {

    var giftSenderNick: String? = null
    var giftReceiverNick: String? = null
    var giftCount: Int? = null

    /**
     * 该值可能为空字符串，务必检查
     */
    var giftIcon: String = ""

}
