/*
 * Income figures handed whole to the fetchIncome callback: current and total gem and charm.
 */
package com.gz1918.gamecp.service.account

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class IncomeResponse (
    val gem: Int,
    val total_gem: Int,
    val charm: Long,
    val total_charm: Long
): BaseApiResponse()
