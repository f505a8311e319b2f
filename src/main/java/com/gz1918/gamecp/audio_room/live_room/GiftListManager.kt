package com.gz1918.gamecp.audio_room.live_room

/**
 * Two rows of four columns make 8 gift cells.
 */
internal const val GIFT_ROW_COUNT: Int = 2
internal const val GIFT_COLUMN_COUNT: Int = 4
