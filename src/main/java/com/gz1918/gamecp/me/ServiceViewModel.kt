/*
 * Holds the game service product list as LiveData and keeps it in step with the server.
 * refreshList resets paging and bumps a generation counter, then fetchList asks for up to 20 items
 * from offset; loadMoreList fetches from the current offset. A first page replaces the list, later
 * pages are appended, and offset grows by each page's size. add and update change the held list
 * locally on success instead of refetching.
 */
package com.gz1918.gamecp.me

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.service.ServiceFactory

class ServiceViewModel(application : Application) : AndroidViewModel(application) {
    /**
     * Starts as one placeholder and may hold EmptyModel placeholders or GameSeivice items; add
     * drops a leading placeholder before appending.
     */
    val gameServiceList = MutableLiveData<List<BaseModel>>()
    /**
     * Count of items already loaded, sent as the paging offset; lowered by one on a delete so the
     * next page does not skip an item.
     */
    private var offset = 0
    /**
     * Raised on each refresh so a response to a request sent before the refresh can be recognised.
     */
    private var generation = 0

    init {
        val list = listOf(EmptyModel(null, 1))
        gameServiceList.value = list
    }

    fun refreshList(uid: Long? = null, onSuccess:()->Unit = {}, onFail:()->Unit = {}) {
        offset = 0
        generation++
        fetchList(uid, onSuccess, onFail)
    }

    fun loadMoreList(uid: Long? = null, onSuccess: () -> Unit = {}, onFail: () -> Unit = {}) {
        fetchList(uid, onSuccess, onFail)
    }

    private fun fetchList(uid: Long? = null, onSuccess: () -> Unit = {}, onFail: () -> Unit = {}) {
        val gen = generation
        ApiRequest().path("/api2/finance/product/list")
                .addParam("count", count)
                .addParam("offset", offset)
                .addParam("uid", uid ?: ServiceFactory.accountService.getMyUserInfo().u_base_info.uid)
                .get(ApiRequest.Parameters(GameSeivicesReponse::class.java, false, "获取服务信息",
                        onFailed = {
                            if (offset == 0) {
                                // Only a failed first page swaps in a placeholder; a failed later
                                // page leaves loaded items in place.
                                gameServiceList.value = listOf(EmptyModel(null, 2))
                            }
                            onFail()
                        }
                )) {
                    // A refresh happened after this request was sent, so its page is dropped
                    // without touching the list or offset, though the caller still gets onSuccess.
                    if (gen != generation) {
                        onSuccess()
                        return@get
                    }
                    // A null products field counts as an empty page.
                    val list = it.products ?: emptyList()
                    if (offset == 0) {
                        if (list.isNotEmpty()) {
                            gameServiceList.value = list
                        } else {
                            gameServiceList.value = listOf(EmptyModel(null))
                        }
                    } else {
                        // With 20 items loaded and a page of 5, the list grows to 25 and offset
                        // becomes 25.
                        val old = gameServiceList.value?.toMutableList() ?: arrayListOf<BaseModel>()
                        old.addAll(list)
                        gameServiceList.value = old
                    }

                    //更新offset
                    offset += list.size
                    onSuccess()
                }
    }

    /**
     * 添加
     */
    fun add(gameService: GameSeivice, onSuccess: () -> Unit, onFail: () -> Unit) {
        ApiRequest().path("/api2/finance/product")
                .addParam("product_name", gameService.product_name)
                .addParam("price", gameService.price)
                .post(ApiRequest.Parameters(UpdateProductReponse::class.java, false, "添加游戏服务", onFailed = {
                    onFail()
                })) {
                    val new = gameServiceList.value?.toMutableList() ?: arrayListOf<BaseModel>()
                    if (new.isNotEmpty() && new.first() is EmptyModel) {
                        new.removeAt(0)
                    }
                    // The server assigns the id and icon, so they are copied in before the item
                    // enters the list.
                    gameService.product_id = it.product_id
                    gameService.icon = it.icon
                    new.add(gameService)
                    gameServiceList.value = new

                    onSuccess()
                }
    }

    /**
     * 更新 删除
     * @type 0:更新 1:删除
     */
    fun update(gameService: GameSeivice, type: Int, onSuccess: () -> Unit, onFail: () -> Unit) {
        ApiRequest().path("/api2/finance/product")
                .addParam("product_id", gameService.product_id!!)
                .addParam("price", gameService.price)
                .addParam("product_name", gameService.product_name)
                .addParam("soft_delete", type)
                .PUT(ApiRequest.Parameters(BaseApiResponse::class.java, false, "修改游戏服务", onFailed = {
                    onFail()
                })) {
                    val new = gameServiceList.value!!.toMutableList()

                    // 最后一个匹配的位置
                    var index = -1
                    // Scans the whole list and keeps the last position whose product_id matches.
                    new.forEachIndexed { i, model ->
                        if ((model as GameSeivice).product_id == gameService.product_id) {
                            index = i
                        }
                    }

                    if (type != 1) {
                        //服务修改
                        new[index] = gameService
                    } else {
                        //删除
                        new.removeAt(index)
                        // One fewer item is now loaded, so offset drops by one to keep paging
                        // aligned.
                        offset--
                    }

                    gameServiceList.value = new

                    onSuccess()
                }
    }

    /**
     * 更新状态
     *
     *  @check true:打开  false:关闭
     */
    fun updateStatus(current: GameSeivice, check: Boolean) {
        ApiRequest().path("/api2/finance/product")
                .addParam("product_id", current.product_id!!)
                .addParam("status", if (check) 1 else 2)
                .PUT()
    }

    companion object {
        /**
         * Page size sent as the count parameter of each list request.
         */
        private const val count = 20
    }

}
