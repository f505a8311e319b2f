/*
 * Shows the details of one order, whose id comes either from a deep link's "id" query parameter or
 * from the extra set by startActivity. onCreate sets up the bar, whose help icon opens a chat with
 * the configured help number. It then blocks the screen and asks orderService for the order. The
 * success callback inflates the detail binding, fills OrderDetailViewModel and observes its
 * LiveData to drive progress, chat and re-order navigation; a failed query just finishes the
 * screen.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.growingio.android.sdk.autoburry.VdsAgent
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.databinding.LayoutOrderDetailBinding
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.product.Order
import com.gz1918.gamecp.session.ChatActivity

class OrderDetailActivity : BaseActivity() {
    companion object {
        private val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"

        fun startActivity(context: Context, orderId: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra(EXTRA_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    override var TAG: String = "OrderDetailActivity"

    lateinit var binding: LayoutOrderDetailBinding
    lateinit var order: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initCustomBarView()
        setCustomBarTitle("订单详情")
        // With no configured number a toast says so; if no app can open the chat link, the number
        // is logged and shown instead.
        setCustomBarMoreIcon(R.drawable.ic_help) {
            val qq = ServiceFactory.configService.getHelpQQ()
            qq?.let {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$it"))
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e(TAG, "打开客服qq异常：$e")
                    showToast(this, "请联系客服QQ$qq")
                }

            } ?: run {
                showToast(this, "未配置客服号")
            }
        }

        // Stays up until the order arrives; the success callback below hides it.
        showBlockProgress()
        val uri = intent.data
        // The link's query parameter wins over the extra; a null or empty id toasts and finishes
        // before any query is sent.
        var orderId = uri?.getQueryParameter("id") ?: intent.getStringExtra(EXTRA_ORDER_ID)
        if (TextUtils.isEmpty(orderId)) {
            val toast = Toast.makeText(applicationContext, "订单不存在", Toast.LENGTH_SHORT)
            toast.show()
            VdsAgent.showToast(toast)
            finish()
            return
        }
        assert(!TextUtils.isEmpty(orderId))
        // The order field is first assigned inside this success callback, so nothing may read it
        // before the response arrives.
        ServiceFactory.orderService.queryOrderDetail(orderId, { finish() }) { response ->
            order = response.order
            binding = LayoutOrderDetailBinding.inflate(LayoutInflater.from(this))
            (findViewById<ViewGroup>(R.id.detail_container)).addView(binding.root)
            binding.order = response.order
            binding.viewModel = ViewModelProviders.of(this).get(OrderDetailViewModel::class.java)
            binding.viewModel?.also {
                // The viewer counts as provider only when the order's to_uid equals their own uid.
                it.setProvider(response.order.to_uid == ServiceFactory.accountService.getMyUserInfo().u_base_info.uid)
                it.order = response.order
                it.setAcceptCount(response.orderNum)

                // A non-null value shows the blocking progress with that value; null hides it.
                it.blockState?.observe(this, Observer {
                    it?.let {
                        showBlockProgress(it)
                    } ?: hideBlockProgress()
                })
                // Each value is cleared once handled, so a recreated screen does not open it again.
                it.connectUid?.observe(this, Observer {
                    it?.let { ChatActivity.startActivity(this, it.toString()); binding.viewModel?.connectUid?.value = null }
                })
                it.newOrder?.observe(this, Observer {
                    if (it == true) { jumpToNewOrder(); binding.viewModel?.newOrder?.value = false }
                })
            }
            // Needed so the layout's bindings refresh when the view model's LiveData changes.
            binding.lifecycleOwner = this

            hideBlockProgress()
        }
    }

    /**
     * Opens order creation for the same to_uid and product_id; only reached through the newOrder
     * observer, after order is set.
     */
    private fun jumpToNewOrder() {
        CreateOrderActivity.startActivity(this, order.to_uid, order.product_id)
    }
}
