/*
 * Runs the recharge screen: the user picks an amount from a three-column grid, picks WeChat or
 * Alipay, and pays. onCreate wires the BalanceViewModel observers and starts the balance and
 * recharge-option fetches. The recharge button calls pay, which converts the amount to fen and
 * hands it to the model for the current channel. Alipay reports back through onAlipayResult, and
 * WeChat reports back through a BaseResp on the default EventBus, which is registered in onCreate
 * and unregistered in onDestroy. On success, each path confirms with its model, then refetches the
 * balance.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.BuildConfig
import com.gz1918.gamecp.R
import com.gz1918.gamecp.alipay.AlipayApi
import com.gz1918.gamecp.alipay.AlipayCallback
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.fenCoinFormat
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.me.model.BalanceViewModel
import com.gz1918.gamecp.wxapi.WxPayModel
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RechargeActivity : BaseActivity(), AlipayCallback {

    companion object {
        private const val EXTRA_SHOW_TIPS = "EXTRA_SHOW_TIPS"
        /**
         * showTips decides whether textview100 and the tips layout are shown or hidden.
         */
        fun startActivity(context: Context, showTips: Boolean = false) {
            context.startActivity(Intent(context, RechargeActivity::class.java).apply {
                putExtra(EXTRA_SHOW_TIPS, showTips)
            })
        }
    }

    override var TAG: String = "RechargeActivity"

    private lateinit var balanceViewModel: BalanceViewModel
    private lateinit var wxApi: IWXAPI
    private lateinit var wxPayModel: WxPayModel
    private lateinit var alipayModel: AlipayApi

    /**
     * The setter keeps exactly one of the two channel labels activated. It calls findViewById, so
     * it must only be assigned after setContentView. The initializer does not run the setter, so
     * the labels are first synced by the assignment in onCreate.
     */
    private var payChannel = PayChannel.Weixin
        set(value) {
            field = value
            when (value) {
                PayChannel.Weixin -> {
                    findViewById<TextView>(R.id.weixin).isActivated = true
                    findViewById<TextView>(R.id.zhifubao).isActivated = false
                }
                PayChannel.Zhifubao -> {
                    findViewById<TextView>(R.id.weixin).isActivated = false
                    findViewById<TextView>(R.id.zhifubao).isActivated = true
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        MobclickAgent.onEvent(this@RechargeActivity, "open_recharge")

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        val showTips = intent.getBooleanExtra(EXTRA_SHOW_TIPS, false)
        findViewById<TextView>(R.id.textview100).visibility = if (showTips) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.tips).visibility = if (showTips) View.VISIBLE else View.GONE

        balanceViewModel = ViewModelProviders.of(this)[BalanceViewModel::class.java]
        balanceViewModel.fenCoins.observe(this, Observer {
            // A null balance shows as 0. The balance view gets the fenCoinFormat text, and
            // balance_wrap gets the raw number.
            findViewById<TextView>(R.id.balance).text = (it ?: 0L).fenCoinFormat()
            findViewById<TextView>(R.id.balance_wrap).text = (it ?: 0L).toString()
        })
        balanceViewModel.fetchBalance()

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(this@RechargeActivity, 3)
        }

        val adapter = SelectRechargeAdapter(this@RechargeActivity)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        balanceViewModel.recharges.observe(this, Observer {
            // A null list is ignored, so the adapter keeps whatever options it already had.
            if (it != null) {
                adapter.recharges = it
            }
        })
        balanceViewModel.fetchRecharges()

        findViewById<TextView>(R.id.recharge).setOnClickListener {
            // No selection only shows a toast. Otherwise the selected value is passed to pay as
            // the amount.
            if (adapter.getSelectedRecharge() == null) {
                Toast.makeText(this@RechargeActivity, "请选择充值金额", Toast.LENGTH_LONG).show()
            } else {
                pay(adapter.getSelectedRecharge() ?: throw NullPointerException())
            }
        }

        // These must run before the payChannel assignment below, because that reads the lateinit
        // wxApi.
        initWeixinPay()
        initAlipay()
        // Registration lets onWeixinResp receive the BaseResp objects posted to the default bus.
        EventBus.getDefault().register(this@RechargeActivity)

        // WeChat is the default only when its app is installed; otherwise Alipay is used.
        payChannel = if (wxApi.isWXAppInstalled) {
            PayChannel.Weixin
        } else {
            PayChannel.Zhifubao
        }

        // Switching to WeChat is refused, with a toast, while the app is not installed.
        findViewById<TextView>(R.id.weixin).setOnClickListener {
            if (wxApi.isWXAppInstalled) {
                payChannel = PayChannel.Weixin
            } else {
                Toast.makeText(this@RechargeActivity, "未检测到微信", Toast.LENGTH_LONG).show()
            }
        }
        findViewById<TextView>(R.id.zhifubao).setOnClickListener {
            payChannel = PayChannel.Zhifubao
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@RechargeActivity)
    }

    private fun initWeixinPay() {
        wxApi = WXAPIFactory.createWXAPI(this, BuildConfig.WX_API_KEY)
        wxPayModel = WxPayModel(wxApi)
    }

    private fun initAlipay() {
        alipayModel = AlipayApi(this, this)
    }

    /**
     * On success, confirm runs first, and the toast, balance refetch and analytics event only
     * happen inside its callback. On failure, the pending Alipay payment is cancelled.
     */
    override fun onAlipayResult(success: Boolean, msg: String) {
        if (success) {
            alipayModel.confirm {
                Toast.makeText(this@RechargeActivity, "充值成功", Toast.LENGTH_LONG).show()
                balanceViewModel.fetchBalance()
                MobclickAgent.onEvent(this@RechargeActivity, "recharge", "alipay")
            }
        } else {
            alipayModel.cancel()
        }
    }

    /**
     * Disables the button to block repeat taps while a payment is starting. The model's callback
     * and onResume both enable it again. For example, money 30 becomes fen 3000.
     */
    private fun pay(money: Int) {
        findViewById<TextView>(R.id.recharge).isEnabled = false
        // amount in fen
        val fen = money * 100
        when (payChannel) {
            PayChannel.Weixin -> {
                wxPayModel.pay(fen) {
                    findViewById<TextView>(R.id.recharge).isEnabled = true
                }
            }
            PayChannel.Zhifubao -> {
                alipayModel.pay(fen) {
                    findViewById<TextView>(R.id.recharge).isEnabled = true
                }
            }
        }
    }

    /**
     * Re-enables the button when the screen returns to the foreground, such as after leaving a
     * payment app.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.recharge).isEnabled = true
    }

    /**
     * Only pay responses are handled. Any errCode other than ERR_OK cancels, and ERR_OK asks the
     * model to confirm. The success toast, balance refetch and event only happen when confirm
     * reports true.
     */
    @Subscribe
    @Throws(Throwable::class)
    fun onWeixinResp(resp: BaseResp) {
        Log.w(TAG, resp.toString())
        when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                    wxPayModel.cancel()
                } else {
                    wxPayModel.confirm {
                        if (it) {
                            Toast.makeText(this@RechargeActivity, "充值成功", Toast.LENGTH_LONG).show()
                            balanceViewModel.fetchBalance()
                            MobclickAgent.onEvent(this@RechargeActivity, "recharge", "weixin")
                        }
                    }
                }
            }
        }
    }

}
