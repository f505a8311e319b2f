/*
 * Two fixed gift items, each with an id, a name, an image URL and numeric fields.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import com.gz1918.gamecp.service.app_config.GiftItem

object KtvProp {
    val flower = GiftItem("10000", "鲜花", "https://img.cdn.example/gift/gift_nice.png", "", 1, 0)
    val egg = GiftItem("20000", "鸡蛋", "https://img.cdn.example/gift/img_gift_egg@3x.png", "", 1, 0)
}
