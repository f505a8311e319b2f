/*
 * Builds a WeChat payment request from fixed field values and sends it through a WeChat API
 * instance created on the application context.
 */
package com.gz1918.gamecp.wxapi

import com.gz1918.gamecp.common.CPApplication
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

// test function to call the wxpay
fun payTest()
{
    // The !! throws if the application instance has not been set yet.
    val api = WXAPIFactory.createWXAPI(CPApplication.INSTANCE!!, "YOUR_WX_APP_ID")

    val req = PayReq()
    req.appId = "YOUR_WX_PAY_APP_ID"
    req.partnerId = "YOUR_WX_PARTNER_ID"
    req.prepayId = "wx0216090180117985efb7e6360735510280"
    req.nonceStr = "3d1bd4bb223a5da11e6d8255a918fb57"
    req.timeStamp = "1554192541"
    req.packageValue = "Sign=WXPay"
    req.sign = "FAD7DB2442EA7241E7C31F8E825A3903"
    req.extData = "app data"

    // sendReq hands the request to WeChat, which reports back asynchronously.
    api.sendReq(req)
}
