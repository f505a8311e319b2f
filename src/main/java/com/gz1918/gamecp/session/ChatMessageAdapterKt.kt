@file:JvmName("ChatMessageAdapterKt")

package com.gz1918.gamecp.session

/**
 * Passed to onItemButtonClick to say which part of a row was tapped.
 */
const val kStatusClickType = 2
const val kBubbleClickType = 1
const val kHeaderClickType = 3
