@file:JvmName("MomentCommentsAdapterKt")

package com.gz1918.gamecp.home_page.comments

private const val MAX_RADIO = 75
