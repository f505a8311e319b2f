package com.gz1918.gamecp.session

/**
 * This is compared as a string against peer_info.uid to mark system sessions.
 */
const val SYSTEM_UID = "101"
const val LAST_DISPATCH_KEY = "LAST_DISPATCH_KEY"
