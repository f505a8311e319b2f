/*
 * Gift status codes, where zero marks a visible gift and one marks an invisible gift.
 */
package com.gz1918.gamecp.service.app_config

const val GIFT_STATUS_VISIBLE = 0
const val GIFT_STATUS_INVISIBLE = 1
