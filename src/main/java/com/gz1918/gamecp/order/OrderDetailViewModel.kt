/*
 * Drives an order detail screen. It holds the current Order and the viewer's role, and turns the
 * order's status into LiveData for a status label and colour, a price line, and a confirm button
 * and a cancel button, each with the status it would move the order to. setProvider must run
 * before order is assigned, because assigning order re-renders through updateOrder, which needs
 * the role. Button clicks call the order service inside blockAction, then either patch the local
 * status and re-render or reload the order through refreshOrder. newOrder and connectUid are only
 * written here, as one-shot signals for observers.
 */
package com.gz1918.gamecp.order

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.IBlockState
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.product.Order

class OrderDetailViewModel(application: Application) : AndroidViewModel(application), IBlockState {
    private val TAG = "OrderDetailViewModel"

    override val blockState = MutableLiveData<String?>()
    val connectUid = MutableLiveData<Long>()
    val newOrder = MutableLiveData<Boolean>()

    /**
     * Null until setProvider runs. True selects the provider branches in updateOrder and onChat.
     */
    private var isProvider: Boolean? = null
    fun isProvider() = isProvider
    /**
     * A null value fails at the !!. Providers get the accept count hidden and the cancel button
     * activated; everyone else sees the count, with cancel deactivated.
     */
    fun setProvider(value: Boolean?) {
        isProvider = value!!
        acceptCountVisibility.value = if (value) View.GONE else View.VISIBLE
        cancelBtnActivated.value = !value
    }

    /**
     * The setter re-renders immediately, so isProvider must already be set. priceInfo is then
     * built as "price 币/unit".
     */
    var order: Order? = null
        set(value) {
            field = value
            updateOrder()
            priceInfo.value = "${value?.price} 币/${value?.unit}"
        }

    val orderStatus = MutableLiveData<String>()
    val orderStatusColor = MutableLiveData<Int>()
    val priceInfo = MutableLiveData<String>()

    val acceptCount = MutableLiveData<Int>()
    val acceptCountVisibility = MutableLiveData<Int>()
    fun setAcceptCount(count: Int) {
        acceptCount.value = count
    }

    /**
     * -1 means no transition is offered. updateStatus treats any negative value as an error and
     * only shows a toast.
     */
    private var nextConfirmStatus: Int = -1
    val confirmBtnText = MutableLiveData<String>()
    val confirmBtnVisibility = Transformations.map(confirmBtnText) {
        if (it == null) View.GONE else View.VISIBLE
    }
    val confirmBtnActivated = MutableLiveData<Boolean>()

    private var nextCancelStatus: Int = -1
    val cancelBtnText = MutableLiveData<String>()
    val cancelBtnVisibility = Transformations.map(cancelBtnText) {
        if (it == null) View.GONE else View.VISIBLE
    }
    val cancelBtnActivated = MutableLiveData<Boolean>()

    /**
     * Stays GONE only while both button visibilities are GONE. A source that has not emitted yet
     * has a null value, which is not GONE. For example, confirm turning GONE before cancel has
     * been mapped yields VISIBLE.
     */
    val btnContainerVisibility: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        addSource(confirmBtnVisibility) {
            value = if (it == View.GONE && cancelBtnVisibility.value == View.GONE) View.GONE
            else View.VISIBLE
        }

        addSource(cancelBtnVisibility) {
            value = if (it == View.GONE && confirmBtnVisibility.value == View.GONE) View.GONE
            else View.VISIBLE
        }
    }

    /**
     * Keeps cancel deactivated until setProvider decides the role.
     */
    init {
        cancelBtnActivated.value = false
    }

    private fun showConfirmBtn(nextStatus: Int, text: String, activated: Boolean = true) {
        confirmBtnText.value = text
        nextConfirmStatus = nextStatus
        confirmBtnActivated.value = activated
    }

    private fun hideConfirmBtn() {
        confirmBtnText.value = null
        nextConfirmStatus = -1
    }

    private fun showCancelBtn(nextStatus: Int, text: String) {
        cancelBtnText.value = text
        nextCancelStatus = nextStatus
    }

    private fun hideCancelBtn() {
        cancelBtnText.value = null
        nextCancelStatus = -1
    }

    /**
     * Set once the order reaches ORDER_CONFIRM for a non-provider. From then on onConfirm raises
     * newOrder instead of calling updateStatus.
     */
    private var oneMoreOrder = false

    /**
     * Maps order.status and the role to the label, colour and buttons; a null order changes
     * nothing. Example: a provider viewing an ORDER_PENDING order gets confirm leading to
     * ORDER_GOING and cancel leading to ORDER_REJECT. A non-provider gets no confirm button and a
     * cancel leading to ORDER_CANCEL.
     */
    internal fun updateOrder() {
        // assert is only checked when JVM assertions are enabled, so the !! below is what fails at
        // runtime on a null role.
        assert(isProvider != null)

        val isProvider = isProvider!!

        // Returns a colour resource id. Statuses without their own case fall back to app_black.
        fun orderStatusColor(status: Int) = when (status) {
            ORDER_PENDING -> R.color.colorRedPoint
            ORDER_GOING -> R.color.colorPrimary
            ORDER_DONE -> R.color.colorPrimary
            else -> R.color.app_black
        }

        order?.let {
            Log.d(TAG, "update $it")

            val status = it.status
            when (status) {
                ORDER_PENDING -> {
                    /*
                        陪玩需要接单
                            陪玩可以确认，变为服务中或者拒绝
                        客户可以取消
                     */
                    orderStatus.value = "待接单"
                    if (isProvider) {
                        showConfirmBtn(ORDER_GOING, "确认订单")
                        showCancelBtn(ORDER_REJECT, "拒绝订单")
                    } else {
                        hideConfirmBtn()
                        showCancelBtn(ORDER_CANCEL, "取消订单")
                    }
                }
                ORDER_GOING -> {
                    /*
                        陪玩可以完成或取消订单
                     */
                    orderStatus.value = "进行中"
                    if (isProvider) {
                        showConfirmBtn(ORDER_DONE, "完成订单")
                        showCancelBtn(ORDER_REJECT, "取消订单")
                    } else {
                        hideConfirmBtn()
                        hideCancelBtn()
                    }
                }
                ORDER_REJECT -> {
                    /*
                        拒绝或取消状态
                     */
                    orderStatus.value = "已取消"
                    hideConfirmBtn()
                    hideCancelBtn()
                }
                ORDER_CANCEL -> {
                    /*
                        拒绝或取消状态
                     */
                    orderStatus.value = "已取消"
                    hideConfirmBtn()
                    hideCancelBtn()
                }
                ORDER_DONE -> {
                    /*
                        陪玩只需等待
                        客户可以确认完成
                     */
                    orderStatus.value = "已完成"
                    hideCancelBtn()
                    if (isProvider) {
                        hideConfirmBtn()
                    } else {
                        showConfirmBtn(ORDER_CONFIRM, "确认完成")
                    }
                }
                ORDER_CONFIRM -> {
                    /*
                        陪玩只需等待
                        客户可以再来一单
                     */
                    orderStatus.value = "已结束"
                    hideCancelBtn()
                    if (isProvider) {
                        hideConfirmBtn()
                    } else {
                        // Stores -1 and deactivates the button. This state is acted on through
                        // oneMoreOrder, not nextConfirmStatus.
                        showConfirmBtn(-1, "再来一单", false)
                        oneMoreOrder = true
                    }
                }
                ORDER_OVERDUE -> {
                    orderStatus.value = "已过期"
                    hideConfirmBtn()
                    hideCancelBtn()
                }
                else -> {
                    orderStatus.value = "未知"
                    hideConfirmBtn()
                    hideCancelBtn()
                }
            }
            // Turns the resource id into a colour int, because observers receive the colour value
            // rather than the id.
            orderStatusColor.value = getApplication<Application>().resources
                .getColor(orderStatusColor(status))
        }
    }

    /**
     * A negative status only toasts. Otherwise the call runs inside a block. On success it edits
     * the local order in place and re-renders before releasing the block. On failure it reloads
     * the order from the server via refreshOrder, which opens its own block.
     */
    private fun updateStatus(status: Int) {
        when {
            status < 0 -> showToast(getApplication<Application>(), "订单状态异常")
            else -> blockAction("更新订单状态") { releaseBlock ->
                ServiceFactory.orderService.updateOrderStatus(order!!.order_id, status) {
                    when {
                        it -> {
                            order?.status = status
                            updateOrder()
                            releaseBlock()
                        }
                        else -> refreshOrder(order!!.order_id)
                    }
                }
            }
        }
    }

    /**
     * Assigning order runs its setter, so the screen re-renders before acceptCount is updated from
     * orderNum. The block is released after both updates.
     */
    internal fun refreshOrder(orderId: String) {
        blockAction("更新订单信息") { releaseBlock ->
            ServiceFactory.orderService.queryOrderDetail(orderId) {
                order = it.order
                setAcceptCount(it.orderNum)

                releaseBlock()
            }
        }
    }

    // Click Actions
    fun onConfirm(@Suppress("UNUSED_PARAMETER") view: View) {
        // oneMoreOrder is checked first because in that state nextConfirmStatus is -1, and
        // updateStatus would otherwise just show the error toast.
        when {
            oneMoreOrder -> newOrder.value = true
            else -> {
                updateStatus(nextConfirmStatus)
            }
        }
    }

    fun onCancel(@Suppress("UNUSED_PARAMETER") view: View) {
        updateStatus(nextCancelStatus)
    }

    fun onChat(@Suppress("UNUSED_PARAMETER") view: View) {
        // A provider chats with the order's from_uid. Anyone else, including a still-null role,
        // chats with to_uid.
        when (isProvider) {
            true -> connectUser(order!!.from_uid)
            else -> connectUser(order!!.to_uid)
        }
    }

    private fun connectUser(uid: Long) {
        connectUid.value = uid
    }
}
