/*
 * Loads pages of orders from one endpoint, fixed at construction, into a backing list that it
 * publishes through ordersLiveData. refreshApplyOrders starts again from offset 0 and replaces the
 * list, while fetchMoreApplyOrders asks from the current list size and appends. Both pass complete
 * the number of orders received, 0 for a null list, or -1 on failure. Status changes go straight
 * to the order service.
 */
package com.gz1918.gamecp.order

import androidx.lifecycle.MutableLiveData
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.product.Order

/**
 * Numeric status codes: CANCEL is 2 and REJECT is 3, so the values do not follow declaration
 * order.
 */
const val ORDER_PENDING = 0
const val ORDER_GOING = 1
const val ORDER_DONE = 4
const val ORDER_CONFIRM = 5
const val ORDER_CANCEL =2
const val ORDER_REJECT = 3
const val ORDER_OVERDUE = 6

class OrderViewModel(val api: String) {

    companion object {
        /**
         * The two factories differ only in endpoint path.
         */
        fun applyOrdersViewModel() = OrderViewModel("/api2/finance/my_order")
        fun receiveOrdersViewModel() = OrderViewModel("/api2/finance/order/gain")
    }


    var TAG = "OrderViewModel"
    private val batch_count = 20

    val ordersLiveData = MutableLiveData<List<Order>>()
    /**
     * Mutated in place, and this same instance is what observers of ordersLiveData receive on
     * every update.
     */
    private val orders = ArrayList<Order>()


    fun refreshApplyOrders(complete: (Int) -> Unit) {
        ApiRequest().path(api)
                .addParam("offset", 0)
                .addParam("count", batch_count)
                .get(ApiRequest.Parameters<OrdersResponse>(OrdersResponse::class.java,
                        desc = "获取订单",
                        onFailed = {
                            complete(-1)
                        })) {
                    // Cleared only on success, so a failed refresh leaves earlier orders in place.
                    orders.clear()
                    if (it.orders != null) {
                        orders.addAll(it.orders)
                        complete(it.orders.size)
                    } else {
                        complete(0)
                    }
                    // Posted after complete and even when orders was null, in which case an empty
                    // list is shown.
                    ordersLiveData.value = orders
                }
    }


    fun fetchMoreApplyOrders(complete: (Int) -> Unit) {
        ApiRequest().path(api)
                .addParam("offset", orders.size)
                .addParam("count", batch_count)
                .get(ApiRequest.Parameters<OrdersResponse>(OrdersResponse::class.java,
                        desc = "获取订单",
                        onFailed = {
                            complete(-1)
                        })) {
                    if (it.orders != null) {
                        orders.addAll(it.orders)
                        ordersLiveData.value = orders
                        complete(it.orders.size)
                    } else {
                        // A null page changes neither the list nor the LiveData.
                        complete(0)
                    }
                }
    }

    fun updateOrderStatus(order: Order, status: Int, complete: (Boolean) -> Unit) {
        ServiceFactory.orderService.updateOrderStatus(order.order_id, status, complete)
    }


}
