/*
 * Loads pages of notices from the server into the notices LiveData and reports whether more pages
 * exist through hashMore. fresh resets offset and bumps generation before fetching, while loaMore
 * fetches at the current offset. Each fetch snapshots generation, so a response to a request
 * started before a later fresh is dropped without touching state. EmptyModel entries act as
 * placeholders: code 1 before any load, code 2 when the first page fails, and no code for an empty
 * first page.
 */
package com.gz1918.gamecp.session

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.session.NewsActivity.Companion.NEW_COMMENT
import com.gz1918.gamecp.session.NewsActivity.Companion.NEW_COMMENT_LIKE
import com.gz1918.gamecp.session.NewsActivity.Companion.NEW_FANS
import com.gz1918.gamecp.session.NewsActivity.Companion.NEW_LIKE

import kotlinx.coroutines.CoroutineScope

class NewsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * NEW_COMMENT_LIKE shares the comment endpoint, and any unknown type falls back to the like
     * endpoint.
     */
    private fun getApiUrl(): String {
        return when (type) {
            NEW_LIKE -> NEW_LIKE_URL
            NEW_COMMENT -> NEW_COMMENT_URL
            NEW_COMMENT_LIKE -> NEW_COMMENT_URL
            NEW_FANS -> NEW_FANS_URL
            else -> NEW_LIKE_URL
        }
    }

    lateinit var scope: CoroutineScope
    private val TAG = "NewsViewModel"
    var type: String = NewsActivity.NEW_LIKE
    val notices: MutableLiveData<List<BaseModel>> = MutableLiveData()
    /**
     * Page size; a page with exactly this many items is read as meaning more may follow.
     */
    private val count = 20
    private var offset = 0
    /**
     * Incremented only by fresh, so a request started before a later refresh can be recognised by
     * comparing its snapshot.
     */
    private var generation = 0
    /**
     * Stays null until the first current response, then tracks whether the last page was full.
     */
    var hashMore: MutableLiveData<Boolean> = MutableLiveData()

    init {
        hashMore.value = null
        notices.value = listOf(EmptyModel(null, 1))
    }

    private fun fetch(onSuccess: () -> Unit, onFailed: () -> Unit) {
        val requestGen = generation
        ApiRequest().path(getApiUrl()).apply {
            // Only the notice types get status and type filters; NEW_FANS and other values send
            // just count and offset.
            when (type) {
                NEW_LIKE -> {
                    addParam("status", 1)
                    addParam("type", "[0,3]")
                }
                NEW_COMMENT -> {
                    addParam("status", 1)
                    addParam("type", "[1,2]")
                }
                NEW_COMMENT_LIKE -> {
                    addParam("status", 1)
                    addParam("type", "[0,1,2,3]")
                }
                else ->{
                }
            }


        }.addParam("count", count).addParam("offset", offset).get<MessageInfoReponse>(ApiRequest.Parameters(
                MessageInfoReponse::class.java, false, "获取关系列表",
                onFailed = {
                    if (requestGen == generation && offset == 0) {
                        // Only a failed first page of the current generation shows the error
                        // placeholder; a failed loaMore keeps the loaded list.
                        notices.value = listOf(EmptyModel(null, 2))
                    }
                    onFailed()

                }
        )) { response ->
            if (requestGen != generation) {
                // Stale response: callers still get onSuccess, but offset, hashMore and notices
                // stay untouched.
                onSuccess()
                return@get
            }
            var list: List<BaseModel> = emptyList()
            var innerHasFore = false
            // A null message_info leaves list empty and hashMore false; for example, 20 items with
            // count 20 sets hashMore true, while 13 sets it false.
            response.message_info?.apply {
                //如果还有啊
                innerHasFore = size == count

                // Later pages are appended to a copy of the current list; the first page replaces
                // it.
                if (offset > 0) {
                    // Appending relies on notices being non-null, which init guarantees.
                    list = notices.value!!.toMutableList()
                    (list as MutableList).addAll(this)
                } else {
                    list = this
                }
            }
            hashMore.value = innerHasFore
            // An empty first page becomes a single EmptyModel placeholder. An empty later page
            // leaves list empty, so the check below keeps the old notices.
            if (list.size == 0 && offset == 0) {
                list = listOf(EmptyModel(null))

            }
            // Advances by the full page size, however many items came back; with count 20, offset
            // goes 0, 20, 40.
            offset += count
            if (!list.isEmpty()) {
                notices.value = list

            }
            onSuccess()

        }
    }

    /**
     * Restarting at offset 0 and bumping generation makes the next response replace the list and
     * discards any reply still in flight.
     */
    fun fresh(onSuccess: () -> Unit, onFailed: () -> Unit) {
        offset = 0
        generation++
        fetch(onSuccess, onFailed)
    }

    /**
     * offset only moves when a response arrives, so calling this twice before then requests the
     * same page twice.
     */
    fun loaMore(onSuccess: () -> Unit, onFailed: () -> Unit) {
        fetch(onSuccess, onFailed)
    }

    companion object {
        const val NEW_LIKE_URL = "/api2/moments/notice"
        const val NEW_FANS_URL = "/api2/friend/like/fans"
        const val NEW_COMMENT_URL = "/api2/moments/notice"
    }
}
