/*
 * Lets the user order a service from another user: pick a product from a horizontal list, a
 * quantity and a start time within three days in five-minute steps, then post a purchase. The init
 * block trims today's picker options around the current time and then resets `date` to midnight.
 * `bindTime` turns picker indices back into a seconds timestamp and remembers them as view tags
 * for the next picker. The `amount` setter and the adapter listener both funnel into `updateUi`.
 * Confirm checks product, time and balance before `createOrder`.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.coinsFormat
import com.gz1918.gamecp.common.datetimeFormat
import com.gz1918.gamecp.common.fenCoinFormat
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.me.model.BalanceViewModel
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.service.ServiceFactory
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_create_order.*
import java.util.Calendar

class CreateOrderActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context, serverUid: Long, productId: String = "") {
            // Ordering from one's own uid is stopped here with a toast, before any activity is
            // started.
            if (serverUid == ServiceFactory.accountService.getMyUserInfo().u_base_info.uid) {
                Toast.makeText(context, "不能给自己下单哦", Toast.LENGTH_LONG).show()
                return
            }
            val intent = Intent(context, CreateOrderActivity::class.java)
            intent.putExtra(EXTRA_SERVER_UID, serverUid)
            intent.putExtra(EXTRA_PRODUCT_ID, productId)
            context.startActivity(intent)
        }

        private const val EXTRA_SERVER_UID = "EXTRA_SERVER_UID"
        private const val EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID"
    }

    override var TAG = "CreateOrderActivity"

    private lateinit var adapter: SelectProductAdapter
    private var serverUid = 0L
    private lateinit var balanceViewModel: BalanceViewModel

    /**
     * A `var` because the init block may drop the first label; `daysMap` keys on labels, so the
     * day offset stays correct after that drop.
     */
    private var days = listOf("今天", "明天", "后天")
    private val daysMap = mapOf(
        days[0] to 0,
        days[1] to 1,
        days[2] to 2,
    )
    private val hours = (0 until 24).map { String.format("%02d", it) }
    /**
     * Every day starts with the same full hour list; only index 0 (today) is replaced in init.
     */
    private val hourOptions = MutableList(days.size) { hours }
    private val minuteStep = 5
    private val minutes = (0 until 60 step minuteStep).map { String.format("%02d", it) }
    /**
     * Indexed by day, then hour index within that day, so only the first hour of today gets a
     * shortened minute list.
     */
    private val minuteOptions = MutableList(days.size) { MutableList(hours.size) { minutes } }
    private val date = Calendar.getInstance()

    var timestamp = 0

    init {
        // At 14:37 hours become 14..23 and the first hour's minutes start at index 37/5+1 = 8,
        // i.e. "40". At 14:57 the branch below starts today at hour 15 with all minutes. From
        // 23:55 today is dropped from `days` entirely.
        if (date[Calendar.MINUTE] < 60 - minuteStep) {
            hourOptions[0] = hourOptions[0].subList(date[Calendar.HOUR_OF_DAY], hourOptions[0].size)
            minuteOptions[0][0] = minuteOptions[0][0].subList(
                date[Calendar.MINUTE] / minuteStep + 1,
                minuteOptions[0][0].size
            )
        } else if (date[Calendar.HOUR_OF_DAY] < 23) {
            hourOptions[0] = hourOptions[0].subList(date[Calendar.HOUR_OF_DAY] + 1, hourOptions[0].size)
        } else {
            days = days.subList(1, days.size)
        }

        // Truncating to midnight lets `bindTime` rebuild a time by adding a day offset, hours and
        // minutes to this base.
        date[Calendar.HOUR_OF_DAY] = 0
        date[Calendar.MINUTE] = 0
        date[Calendar.SECOND] = 0
        date[Calendar.MILLISECOND] = 0
    }

    /**
     * Example: "明天", "09", "30" gives midnight today plus 1 day, 9 hours and 30 minutes, stored as
     * epoch seconds. The indices are saved as tags on `time` so `showTimePicker` can reopen on the
     * same choice.
     */
    private val bindTime: (Int, Int, Int, View?) -> Unit = { options1, option2, options3, v ->
        val day = days[options1]
        val hour = hourOptions[options1][option2]
        val minute = minuteOptions[options1][option2][options3]

        val d = date.clone() as Calendar
        d.add(Calendar.DAY_OF_MONTH, daysMap.getValue(day))
        d.add(Calendar.HOUR_OF_DAY, hour.toInt())
        d.add(Calendar.MINUTE, minute.toInt())

        timestamp = (d.timeInMillis / 1000).toInt()
        Log.d(TAG, "${timestamp.datetimeFormat()}")

        time.text = "$day $hour:$minute"
        time.setTag(R.id.create_order_time_day, options1)
        time.setTag(R.id.create_order_time_hour, option2)
        time.setTag(R.id.create_order_time_minute, options3)
    }

    /**
     * The initializer sets the backing field without running the setter, so no views are touched
     * before `setContentView`.
     */
    private var amount = 0
        set(value) {
            field = value
            amount_view.text = value.toString()
            // Keeps the quantity at 1 or more, since minus is the only way to lower it.
            minus.isEnabled = value > 1
            updateUi()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_order)

        // A missing extra leaves 0 here.
        serverUid = intent.getLongExtra(EXTRA_SERVER_UID, 0)
        assert(serverUid > 0)

        val productId = intent.getStringExtra(EXTRA_PRODUCT_ID)

        balanceViewModel = ViewModelProviders.of(this).get(BalanceViewModel::class.java)
        balanceViewModel.fenCoins.observe(this, Observer {
            balance.text = (it ?: 0L).fenCoinFormat()
        })

        service_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        adapter = SelectProductAdapter(this)
        service_recyclerview.adapter = adapter
        // The product list arrives later through this callback, and only then can the passed
        // product id be preselected.
        ServiceFactory.userService.fetchProducts(serverUid) {
            adapter.products = it

            adapter.selectProduct(productId)
        }

        // Must run after `adapter` is assigned, because the setter calls `updateUi`, which reads
        // the lateinit adapter.
        amount = 1
        adapter.listener = object : SelectProductInterface {
            override fun selectChanged() {
                updateUi()
            }
        }

        minus.setOnClickListener {
            amount -= 1
        }

        plus.setOnClickListener {
            amount += 1
        }

        operationAfterQueryUserInfo(serverUid) {
            header.setImageURI(it.u_base_info.head_img)
            nick.text = it.u_base_info.nick

            val bgAge = ContextCompat.getDrawable(this, R.drawable.bg_age)!!
            val bgAgeMale = ContextCompat.getDrawable(this, R.drawable.bg_age_male)!!
            val iconFemale = ContextCompat.getDrawable(this, R.drawable.icon_female)!!
            val iconMale = ContextCompat.getDrawable(this, R.drawable.icon_male)!!
            if (it.u_base_info.female()) {
                sexContainer.background = bgAge
                sexIcon.background = iconFemale
            } else {
                sexContainer.background = bgAgeMale
                sexIcon.background = iconMale
            }

            if (it.u_base_info.realname_verified == 1) {
                verify.visibility = View.VISIBLE
            }
        }

        confirm.setOnClickListener {
            if (adapter.selectedProduct == null) {
                Toast.makeText(this, "请选择服务类型", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // After `onCreate` calls `bindTime(0, 0, 0, null)` this is already the first offered
            // slot, so the check only matters if that call were removed.
            if (timestamp == 0) {
                Toast.makeText(this, "请选择时间", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Compares price times quantity with `coins`, treating a balance that has not loaded
            // yet as 0. The dialog's action reuses the recharge button's listener.
            if ((adapter.selectedProduct?.price ?: 0) * amount > balanceViewModel.coins.value ?: 0) {
                DialogHelper.showConfirmDialog(
                    supportFragmentManager,
                    "提示",
                    "老板的零钱不足，请先充值哦",
                    "去充值",
                    "取消"
                ) {
                    recharge.performClick()
                }
                return@setOnClickListener
            }

            // Takes the non-null product checked at the top of this listener.
            createOrder(adapter.selectedProduct!!, amount, timestamp)
        }

        back.setOnClickListener {
            finish()
        }

        recharge.setOnClickListener {
            RechargeActivity.startActivity(this)
        }

        select_time.setOnClickListener {
            showTimePicker()
        }

        // Preselects the earliest offered slot so the time label and `timestamp` are filled before
        // the user opens the picker.
        bindTime(0, 0, 0, null)
    }

    internal fun createOrder(product: ProductModel, amount: Int, timestamp: Int) {
        // Disabling confirm blocks repeat orders while the request runs. The success path never
        // re-enables it, so the button stays off until the screen closes.
        confirm.isEnabled = false
        showBlockProgress()

        ApiRequest()
            .path("/api2/finance/buy")
            .addParam("price", product.price)
            .addParam("to_uid", serverUid)
            .addParam("serve_time", timestamp)
            .addParam("amount", amount)
            .addParam("product_name", product.product_name)
            .addParam("product_id", product.product_id ?: "")
            .post(ApiRequest.Parameters(
                BaseApiResponse::class.java,
                false,
                "确定订单",
                null,
                {
                    // This lambda restores the button and hides the progress so the user can try
                    // again.
                    confirm.isEnabled = true
                    hideBlockProgress()
                }
            )) {
                MobclickAgent.onEvent(this, "create_order")
                hideBlockProgress()
                Toast.makeText(this, "下单成功", Toast.LENGTH_LONG).show()
                // The one-second delay leaves the success toast on screen before the activity
                // finishes.
                Handler().postDelayed({
                    finish()
                }, 1000)
            }
    }

    private fun updateUi() {
        adapter.selectedProduct?.let {
            price.text = it.price.toString()
            total.text = (it.price * amount).coinsFormat()

            // A product without its own unit falls back to the unit configured for its product
            // name.
            val unit = it.unit ?: ServiceFactory.configService.serviceConfigForName(it.product_name).unit
            this.unit.text = "币 / $unit"
        } ?: run {
            // Shown until the asynchronous product list arrives or when nothing is selected.
            total.text = "0.00"
            price.text = "0.00"
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume updates the balance after returning from `RechargeActivity`.
        balanceViewModel.fetchBalance()
    }

    private fun showTimePicker() {
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener(bindTime))
            .setTitleText("选择时间")
            .setSelectOptions(
                time.getTag(R.id.create_order_time_day) as? Int ?: 0,
                time.getTag(R.id.create_order_time_hour) as? Int ?: 0,
                time.getTag(R.id.create_order_time_minute) as? Int ?: 0
            )
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build<String>()

        // These are linked lists: minutes depend on the chosen hour, and hours depend on the
        // chosen day.
        pickerView.setPicker(days, hourOptions, minuteOptions)
        pickerView.show()
    }
}
