/*
 * One gift entry; status decides visibility and gift_id is the lookup key.
 */
package com.gz1918.gamecp.service.app_config

data class GiftItem(val gift_id: String, val name: String, val icon: String, val animate: String, val status: Int, val price: Long)
