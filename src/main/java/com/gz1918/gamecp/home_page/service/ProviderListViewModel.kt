/*
 * Pages through recommended providers for one game type, filtered by sex and grade. refresh resets
 * offset and bumps requestSeq, and loadMore continues from the current offset. Both go through
 * fetchList, whose callbacks drop replies carrying an old seq, so a reply from before a refresh
 * cannot overwrite newer data. Results are posted to providerList and state to loadingStatus, and
 * config must be set before either call.
 */
package com.gz1918.gamecp.home_page.service

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.gz1918.gamecp.common.loading.LoadingStatus
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.service.app_config.GameTypeConfig
import com.gz1918.gamecp.service.user.SEX_FEMALE
import com.gz1918.gamecp.service.user.SEX_MALE

class ProviderListViewModel(application: Application) : AndroidViewModel(application) {
    var config: GameTypeConfig? = null
    var male = false
    var female = false
    private var offset = 0
    /**
     * Increased only by refresh. Each request keeps a copy, and replies whose copy no longer
     * matches are ignored.
     */
    private var requestSeq = 0
    var gameGrade: MutableList<Int> = ArrayList()

    val providerList = MutableLiveData<List<ProviderInfo>>()
    val loadingStatus = MutableLiveData<LoadingStatus>()

    fun refresh() {
        // A refresh already in progress is not restarted.
        if (loadingStatus.value == LoadingStatus.REFRESH_ING) return

        providerList.value = emptyList()
        loadingStatus.value = LoadingStatus.REFRESH_ING
        offset = 0
        requestSeq++
        fetchList()
    }

    fun loadMore() {
        // Load-more is refused while a refresh or another load-more is running.
        if (loadingStatus.value == LoadingStatus.LOAD_MORE_ING ||
                loadingStatus.value == LoadingStatus.REFRESH_ING) return
        loadingStatus.value = LoadingStatus.LOAD_MORE_ING
        fetchList()
    }

    private fun fetchList() {
        val seq = requestSeq
        val request = ApiRequest()
                .path(API_LIST)
                .addParam("product_name", config!!.name)
        // The sex filter is sent only when exactly one flag is set. Both set or neither set sends
        // no filter.
        if (male && !female) {
            request.addParam("sex", SEX_MALE)
        } else if (female && !male) {
            request.addParam("sex", SEX_FEMALE)
        }
        if (!gameGrade.isEmpty()) {
            // Grades are sent as a JSON array string, for example [1,3].
            val json = Gson().toJson(gameGrade)
            request.addParam("game_grade", json)
        }

        request.addParam("count", COUNT)
                .addParam("offset", offset)
                .get(ApiRequest.Parameters(
                        clazz = ProviderListResponse::class.java,
                        desc = "获取陪陪列表",
                        onFailed = {
                            if (seq == requestSeq) {
                                // Offset 0 means the first page failed. On failure the offset is
                                // never advanced, so a retry asks for the same page.
                                if (offset == 0) {
                                    providerList.value = emptyList()
                                    loadingStatus.value = LoadingStatus.REFRESH_ERROR
                                } else {
                                    loadingStatus.value = LoadingStatus.LOAD_MORE_ERROR
                                }
                            }
                        }
                ), success@{
                    if (seq != requestSeq) return@success
                    val result = it.partners ?: emptyList()

                    // Must be read before offset is advanced on the next line.
                    val isRefresh = offset == 0
                    // Advanced by the count actually received. For example, pages of 20 and 20
                    // give offset 40.
                    offset += result.size

                    if (isRefresh) {
                        if (result.isNotEmpty()) {
                            providerList.value = result
                            loadingStatus.value = LoadingStatus.REFRESH_COMPLETE
                            // A short first page, such as 12 of 20, posts REFRESH_COMPLETE and
                            // then LOAD_MORE_EMPTY, marking that there are no further pages.
                            if (result.size < COUNT) {
                                loadingStatus.value = LoadingStatus.LOAD_MORE_EMPTY
                            }
                        } else {
                            providerList.value = emptyList()
                            loadingStatus.value = LoadingStatus.REFRESH_EMPTY
                        }
                    } else {
                        if (result.isNotEmpty()) {
                            // Copies the current list so that the list already posted is not
                            // mutated.
                            val list = providerList.value?.toMutableList() ?: mutableListOf()
                            list.addAll(result)
                            providerList.value = list
                            loadingStatus.value = LoadingStatus.LOAD_MORE_COMPLETE
                        } else {
                            loadingStatus.value = LoadingStatus.LOAD_MORE_EMPTY
                        }
                    }
                }
        )
    }

    companion object {
        private const val API_LIST = "/api2/finance/partner/recommend"
        private const val COUNT = 20
    }
}
