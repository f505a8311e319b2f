/*
 * Receives WeChat requests and responses, such as payment results, through IWXAPI.handleIntent,
 * which calls onReq or onResp. Each callback logs the object, posts it as an app event and
 * finishes the activity. Both onCreate and onNewIntent route the incoming intent, so a result is
 * handled by a fresh instance or a reused one.
 */
package com.gz1918.gamecp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.postEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler
{
    private var api: IWXAPI? = null
    private var TAG = "WXPayEntryActivity"

    public override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wxpay_entry)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")

        api!!.handleIntent(intent, this)
    }

    @Instrumented
    override fun onNewIntent(intent: Intent)
    {
        VdsAgent.onNewIntent(this, intent)
        super.onNewIntent(intent)
        // setIntent keeps getIntent consistent with the intent about to be handled.
        setIntent(intent)
        // The !! relies on onCreate having set api, which holds before any onNewIntent.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq)
    {
        Log.d(TAG, "req " + req)
        postEvent(req)

        this.finish()
    }

    override fun onResp(resp: BaseResp)
    {
        Log.d(TAG, "res " + resp)
        postEvent(resp)

        this.finish()
    }
}
