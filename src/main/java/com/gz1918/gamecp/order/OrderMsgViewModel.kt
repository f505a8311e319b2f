/*
 * Pages order messages from the server into orderMsgs, twenty at a time, using an offset that
 * refresh resets to zero and that each successful page advances by the number of messages
 * received. Both refresh and loadMore go through fetchList, which replaces the list for a first
 * page and appends otherwise. When nothing is available, the list holds a single EmptyModel
 * placeholder.
 */
package com.gz1918.gamecp.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel

class OrderMsgViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val order_msg_list = "/api2/finance/order/msg"
        private const val count = 20
    }

    val orderMsgs = MutableLiveData<List<BaseModel>>()
    private var offset = 0

    fun refresh(onSuccess: () -> Unit, onFailed: () -> Unit) {
        offset = 0
        fetchList(onSuccess, onFailed)
    }

    fun loadMore(onSuccess: () -> Unit, onFailed: () -> Unit) {
        fetchList(onSuccess, onFailed)
    }

    private fun fetchList(onSuccess: () -> Unit, onFailed: () -> Unit) {
        // Captured when the request is built, so both callbacks judge by the offset at call time.
        val first = offset == 0

        ApiRequest()
                .path(order_msg_list)
                .addParam("count", count)
                .addParam("offset", offset)
                .get<OrderMsgsResponse>(ApiRequest.Parameters<OrderMsgsResponse>(OrderMsgsResponse::class.java,
                        desc = "获取订单消息列表",
                        onFailed = {
                            if (first) {
                                // Only a failed first page shows the placeholder, here with 2 as
                                // its second argument; a failed later page keeps the items already
                                // shown.
                                orderMsgs.value = listOf(EmptyModel(null, 2))
                            }
                            onFailed()
                        })) { data ->
                    var list = if (first) ArrayList<BaseModel>() else orderMsgs.value?.let {
                        // A lone EmptyModel placeholder is dropped so new messages do not follow
                        // it; otherwise existing items are copied into a mutable list.
                        if (it.size == 1 && it[0] is EmptyModel) ArrayList<BaseModel>() else it.toMutableList()
                    } ?: ArrayList()
                    val msgs = data.order_msgs?.let {
                        // For example, offset goes from 0 to 20 after a full page; a null
                        // order_msgs leaves it unchanged.
                        offset += it.size
                        it
                    } ?: listOf()
                    list.addAll(msgs)

                    // An empty result becomes one EmptyModel(null).
                    orderMsgs.value = if (list.isEmpty()) listOf(EmptyModel(null)) else list
                    onSuccess()
                }
    }


}
