/*
 * Runs a two-step Alipay recharge. pay() asks the server for an order, stores its id, and hands
 * the payload to the Alipay SDK on an IO coroutine. The SDK result reaches the callback through
 * AlipayHandler. The caller then calls confirm() to have the server check the order, or cancel().
 * Both clear the stored id so that a later pay() can start.
 */
package com.gz1918.gamecp.alipay

import android.os.Message
import com.alipay.sdk.app.PayTask
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.ui.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Message code shared with AlipayHandler to recognise pay results.
 */
internal const val SDK_PAY_FLAG = 1

class AlipayApi(val activity: BaseActivity, val callback: AlipayCallback) {

    private val apiPayParams = "/api2/finance/recharge/alipay"
    private val apiPayConfirm = "/api2/finance/alicallback/confim"

    private var TAG: String = "AlipayApi"
    /**
     * Set by pay() once the server replies; non-null means a payment awaits confirm or cancel.
     */
    private var orderId: String? = null
    internal val mHandler = AlipayHandler(callback)

    fun pay(cents: Int, prepay: (Boolean) -> Unit) {
        assert(orderId == null)

        ApiRequest().path(apiPayParams).addParam("price", cents).post<AliPayResponse>(
            ApiRequest.Parameters(AliPayResponse::class.java, desc = "请求支付",
                onFailed = { prepay(false) }
            )) {
                orderId = it.order_id
                // The SDK call blocks, so it runs off the main thread and reports back through the handler
                GlobalScope.launch(Dispatchers.IO) {
                    val payV2 = PayTask(activity).payV2(it.data, true)
                    val msg = Message()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = payV2
                    mHandler.sendMessage(msg)
                }
                // Reports only that an order was obtained and the SDK launched, not that payment
                // succeeded.
                prepay(true)
            }
    }

    fun confirm(complete: (Boolean) -> Unit) {
        assert(orderId != null)
        Log.w(TAG, "confirm $orderId")
        ApiRequest().path(apiPayConfirm).addParam("order_id", orderId!!).post<BaseApiResponse>(
            ApiRequest.Parameters(BaseApiResponse::class.java, desc = "确认充值结果", onFailed = {
                complete(false)
            })) {
            complete(true)
        }
        // Cleared as soon as the request is sent, not in its callbacks, so confirmation may still
        // be pending.
        orderId = null
    }

    fun cancel() {
        assert(orderId != null)
        orderId = null
    }
}
