@file:JvmName("ChatMessageKt")

package com.gz1918.gamecp.session

/**
 * Doubled inside the view type, so each value must stay a small non-negative integer.
 */
const val MessgageTypeTime = 0
const val MessgageTypeText = 1
const val MessgageTypeVoice = 2
const val MessgageTypeImage = 3
