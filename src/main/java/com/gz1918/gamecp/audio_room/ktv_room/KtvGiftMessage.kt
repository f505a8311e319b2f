package com.gz1918.gamecp.audio_room.ktv_room

import com.gz1918.gamecp.audio_room.live_room.GiftMessage
import com.gz1918.gamecp.audio_room.live_room.MessageType

/**
 * A gift to the current KTV singer; propTime is the singing time the gift adds.
 */
class KtvGiftMessage(val propTime: Long) : GiftMessage(MessageType.KTV_GIFT)
