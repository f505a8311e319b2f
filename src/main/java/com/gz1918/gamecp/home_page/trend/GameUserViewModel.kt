/*
 * Loads pages of recommended users from the server and exposes them to the UI as a LiveData list.
 * Each fetch sends count and offset, turns every returned entry into a GameUser from its nick and
 * small avatar, then updates the list on the main thread. An offset of 0 replaces the list; any
 * other offset appends to it. The offset is shared state: it advances by count on each delivered
 * response, freshData resets it, and loaMoreData continues from it.
 */
package com.gz1918.gamecp.home_page.trend

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GameUserViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "GameUserViewModel"
    lateinit var scope: CoroutineScope
    val gameUsers = MutableLiveData<List<GameUser>>()

    /**
     * Page size. After two delivered pages the offset is 40, so the third request asks for entries
     * from 40 on.
     */
    private val count = 20
    private var offset = 0


    init {
        // The append branch reads value with !!, so the list starts empty rather than null.
        gameUsers.value = emptyList()
    }

    @Synchronized
    fun fetch(): Boolean {
        Log.d(TAG, "fetch")
        // Read before the request because the callback advances offset; checking afterwards would
        // treat the first page as an append.
        val fetchForFresh: Boolean = offset == 0
        // The response is delivered through the callback before get() returns
        var resp: GameUserResponse? = null
        ApiRequest()
            .path("/api/relation/recommend/list/fetch")
            .addParam("count", count)
            .addParam("offset", offset)
            .get(object : ApiCallback<GameUserResponse> {
                override fun onResponse(response: GameUserResponse) {
                    // The offset moves only when a response arrives, so a failed request asks for
                    // the same page again next time.
                    offset += count
                    resp = response
                }
            }, GameUserResponse::class.java, true)
        resp?.let {
            Log.d(TAG, "fetched")
            val gameUserList = mutableListOf<GameUser>()

            it.gameUsers.forEach {
                val user = GameUser(
                    it.user_info.u_base_info.nick,
                    it.user_info.u_base_info.small_avatar
                )
                gameUserList.add(user)
            }

            // LiveData.value must be set on the main thread, so the update is posted there and may
            // land after fetch has returned.
            if (fetchForFresh) {
                GlobalScope.launch(Dispatchers.Main) {
                    gameUsers.value = gameUserList.toMutableList()
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    val list = gameUsers.value!!.toMutableList()
                    list.addAll(gameUserList)
                    gameUsers.value = list
                }
            }
            // True means data arrived and an update is queued, not that the LiveData has already
            // changed.
            return true
        }
        return false
    }

    fun loaMoreData(): Boolean {
        return fetch()
    }

    @Synchronized
    fun freshData(): Boolean {
        // Synchronized so that the reset and the fetch run together with respect to other fetch
        // calls.
        offset = 0
        return fetch()
    }
}
