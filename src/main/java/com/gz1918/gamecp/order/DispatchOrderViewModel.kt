/*
 * Loads dispatch orders from the server in pages of 20 and publishes the accumulated list through
 * a LiveData. A refresh clears the local list and requests from offset 0. A load-more uses the
 * current list size as its offset, so pages stack in arrival order. Each load reports back through
 * a callback with the number of orders received, 0 when the response has no list, or -1 on
 * failure. A separate check posts an order's ids, maps any successful response to true and any
 * failure to false.
 */
package com.gz1918.gamecp.order

import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

const val DISPATCH_ORDER_FOR_MANAGER = 3
const val DISPATCH_ORDER_FOR_WAITER = 2
const val DISPATCH_ORDER_DONE = 1

class DispatchOrderViewModel {
    val TAG = "DispatchOrderViewModel"

    private val batchCount = 20
    private val api = "/api2/media/send_order"

    /**
     * Holds the same list instance that later loads mutate, so observers receive one object that
     * grows in place.
     */
    val dispatchLiveData = MutableLiveData<List<DispatchOrder>>()
    private val dispachOrders = mutableListOf<DispatchOrder>()

    fun refreshDispatchOrders(complete: (Int) -> Unit) {
        ApiRequest().path(api)
                .addParam("offset", 0)
                .addParam("count", batchCount)
                .get(
                        ApiRequest.Parameters(
                                DispatchOrderResponse::class.java,
                                desc = "获取派单",
                                onFailed = {
                                    complete(-1)
                                }
                        )) {
                    dispachOrders.clear()
                    if (it.order_infos != null) {
                        dispachOrders.addAll(it.order_infos)
                        complete(it.order_infos.size)
                    } else {
                        complete(0)
                    }

                    // Runs after complete, and also when the response has no list, so an empty
                    // refresh still clears what observers show.
                    dispatchLiveData.value = dispachOrders
                }
    }

    fun fetchMoreDispatchOrders(complete: (Int) -> Unit) {
        ApiRequest().path(api)
                .addParam("offset", dispachOrders.size)
                .addParam("count", batchCount)
                .get(
                        ApiRequest.Parameters(
                                DispatchOrderResponse::class.java,
                                desc = "获取派单",
                                onFailed = {
                                    complete(-1)
                                }
                        )) {
                    if (it.order_infos != null) {
                        dispachOrders.addAll(it.order_infos)
                        // Unlike refresh, a null list here leaves the published value untouched.
                        dispatchLiveData.value = dispachOrders
                        complete(it.order_infos.size)
                    } else {
                        complete(0)
                    }
                }
    }

    fun checkCanJoin(order: DispatchOrder, canJoin: (Boolean) -> Unit) {
        ApiRequest().path("/api2/media/send_order/count")
                .addParam("send_order_id", order.send_order_id)
                .addParam("room_id", order.room_id)
                .post(
                        ApiRequest.Parameters(
                                BaseApiResponse::class.java,
                                desc = "接单",
                                onFailed = {
                                    canJoin(false)
                                }
                        )
                ) {
                    canJoin(true)
                }
    }
}
