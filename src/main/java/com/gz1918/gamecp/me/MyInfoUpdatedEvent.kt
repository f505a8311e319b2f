package com.gz1918.gamecp.me

/**
 * Carries a flag saying whether the user's own info changed.
 */
data class MyInfoUpdatedEvent(val updated: Boolean)
