/*
 * Parsed balance reply; the JSON field coin maps to coins, while fen_coin keeps its JSON name.
 */
package com.gz1918.gamecp.service.account

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class BalanceResponse (
    @SerializedName("coin")
    val coins: Int,
    val fen_coin: Long
): BaseApiResponse()
