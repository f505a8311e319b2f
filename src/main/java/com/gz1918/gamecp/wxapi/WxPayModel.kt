/*
 * Drives one WeChat recharge at a time. pay asks the server for signed pay parameters, sends them
 * to WeChat and remembers the order id. confirm then reports that order to the server, or cancel
 * drops it. orderId is the shared state, null while no order is pending, and the assertions expect
 * the sequence pay, then confirm or cancel.
 */
package com.gz1918.gamecp.wxapi

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

class WxPayModel(
    val api: IWXAPI
)
{
    /**
     * Set only in pay's success callback; cleared by confirm or cancel.
     */
    private var orderId: String? = null

    private val apiPayParams = "/api2/finance/recharge/wxpay"
    private val apiPayConfirm = "/api2/finance/wxcallback/confim"

    private var TAG = "WxPayModel"

    fun pay(cents: Int, prepay: (Boolean) -> Unit)
    {
        // With JVM assertions disabled, a second pay goes ahead and overwrites the pending order
        // id once it succeeds.
        assert(orderId == null)
        ApiRequest()
            .path(apiPayParams)
            .addParam("price", cents)
            .post(
                ApiRequest.Parameters(
                    WXPayResponse::class.java,
                    desc = "请求支付",
                    onFailed = { prepay(false) }
                )
            )
            {
                response ->
                val req = PayReq()
                req.appId = response.data.appid
                req.partnerId = response.data.partnerid
                req.prepayId = response.data.prepayid
                req.nonceStr = response.data.noncestr
                req.timeStamp = response.data.timestamp
                req.packageValue = response.data.packageValue
                req.sign = response.data.sign
                req.extData = "app data"

                // Stored before sendReq so that confirm can find the order once WeChat reports
                // back.
                orderId = response.order_id
                api.sendReq(req)

                // true means the request was handed to WeChat, not that the payment went through.
                prepay(true)
            }
    }

    /**
     * Reports true when the server accepts the confirmation, false when the request fails.
     */
    fun confirm(complete: (Boolean) -> Unit)
    {
        assert(orderId != null)
        Log.w(TAG, "confirm $orderId")
        ApiRequest()
            .path(apiPayConfirm)
            .addParam("order_id", orderId!!)
            .post(
                ApiRequest.Parameters(
                    BaseApiResponse::class.java,
                    desc = "确认充值结果",
                    onFailed = { complete(false) }
                ),
                onResponse = { complete(true) }
            )

        // Cleared right after the request is posted, without waiting for the reply, so the model
        // is ready for another pay while the confirmation is still in flight.
        orderId = null
    }

    fun cancel()
    {
        assert(orderId != null)
        orderId = null
    }
}
