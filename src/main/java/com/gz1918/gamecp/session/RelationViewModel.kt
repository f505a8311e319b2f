/*
 * Loads a paged list of related users from one of three endpoints and exposes it, with a "more
 * pages" flag, as LiveData. The endpoint is picked once, at construction, from the companion's
 * TYPE. fresh resets the offset and starts a new generation, while loaMore continues from the
 * current offset. Each reply checks its captured generation, so pages from before a refresh are
 * dropped. follow and unfollow change one user's status in place and then re-post the same list so
 * observers redraw.
 */
package com.gz1918.gamecp.session

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.service.ServiceFactory

import kotlinx.coroutines.CoroutineScope

class RelationViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val FANS_TYPE = "FANS_TYPE"
        const val NEW_FANS_TYPE = "NEW_FANS_TYPE"
        const val FANS_URL = "/api2/friend/like/fans"
        const val FRIEND_TYPE = "FRIEND_TYPE"
        const val FRIEND_URL = "/api2/friend/like/my_friends"
        const val FOLLOWING_TYPE = "FOLLOWING_TYPE"
        const val FOLLOWING_URL = "/api2/friend/like"
        /**
         * TYPE is read only in init, so it must be set before the view model is created; changing
         * it afterwards leaves apiUrl unchanged.
         */
        var TYPE = FRIEND_TYPE
    }

    private val TAG = "RelationViewModel"

    private var apiUrl = ""
    val relationList = MutableLiveData<List<BaseModel>>()
    private val count = 20
    private var offset = 0
    /**
     * Bumped by each fresh; fetch captures it so replies to requests made before the latest
     * refresh can be recognised and ignored.
     */
    private var generation = 0
    lateinit var scope: CoroutineScope
    var hashMore = MutableLiveData<Boolean>()

    init {
        apiUrl = when (TYPE) {
            FRIEND_TYPE -> FRIEND_URL
            FANS_TYPE -> FANS_URL
            FOLLOWING_TYPE -> FOLLOWING_URL
            NEW_FANS_TYPE -> FANS_URL
            else -> FRIEND_URL
        }
        hashMore.value = null
        // Starts with a single EmptyModel(null, 1) item until the first page arrives; a null
        // hashMore means "not known yet".
        relationList.value = listOf(EmptyModel(null, 1))
    }

    private fun fetch(onSuccess: () -> Unit, onFailed: () -> Unit) {
        val requestGen = generation
        ApiRequest()
                .path(apiUrl)
                .addParam("count", count)
                .addParam("offset", offset)
                .get(ApiRequest.Parameters(RelationInfosReponse::class.java,
                        desc = "获取关系列表",
                        onFailed = {
                            if (requestGen == generation && offset == 0) {
                                // Only a failed first page of the current generation replaces the
                                // list; a failed later page keeps the items already shown.
                                relationList.value = listOf(EmptyModel(null, 2))
                            }
                            onFailed()
                        })
                ) {
                    // A reply overtaken by a refresh leaves the list and the offset alone.
                    if (requestGen != generation) {
                        onSuccess()
                        return@get
                    }
                    var newList: List<BaseModel> = emptyList()
                    val result = it.data
                    var more = false
                    if (result != null) {
                        // A full page suggests more may exist: 20 results give true, 13 give
                        // false, and null data leaves it false.
                        more = result.size == count
                        // Later pages are appended to a copy of the current list; this relies on
                        // relationList always holding a value, which init guarantees.
                        newList = if (offset > 0) relationList.value!!.toMutableList().apply { addAll(result) } else result
                    }
                    hashMore.value = more
                    // Nothing loaded on the first page: show the empty placeholder
                    if (newList.isEmpty() && offset == 0) {
                        newList = listOf(EmptyModel(null))
                    }
                    // The offset advances by count even on a short or null page, so after two
                    // pages it is 40.
                    offset += count
                    // When a later page brings null data, newList stays empty and the shown list
                    // is kept.
                    if (newList.isNotEmpty()) relationList.value = newList
                    onSuccess()
                }
    }

    fun fresh(onSuccess: () -> Unit, onFailed: () -> Unit) {
        offset = 0
        // Resetting offset and bumping generation together make any reply still in flight fail the
        // generation check.
        generation++
        fetch(onSuccess, onFailed)
    }

    fun loaMore(onSuccess: () -> Unit, onFailed: () -> Unit) {
        fetch(onSuccess, onFailed)
    }

    fun follow(current: RelationUser) {
        ServiceFactory.userService.followOne(current.uid.toLong()) {
            current.liked_status_rel = it
            // Re-posting the same list object tells observers that an item inside it changed.
            relationList.value = relationList.value
        }
    }

    fun unfollow(current: RelationUser) {
        ServiceFactory.userService.unfollowOne(current.uid.toLong()) {
            current.liked_status_rel = it
            relationList.value = relationList.value
        }
    }
}
