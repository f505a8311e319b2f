/*
 * API response holding the bill list, which may be null.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class IncomeListResponce(val user_bill: List<IncomeItem>?) : BaseApiResponse()
