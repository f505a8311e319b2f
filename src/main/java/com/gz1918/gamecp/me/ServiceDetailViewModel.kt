/*
 * Builds a service's detail page as one observable list of display models. It asks
 * ServiceDetailRepository for the product detail, then looks up the owning user by serverUid,
 * publishes the detail alone, and only then requests the linked moments. A repository error, a
 * null detail or a failed user lookup each replace the list with a single EmptyModel. A failed
 * moment request leaves the list as it was.
 */
package com.gz1918.gamecp.me

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.me.model.MomentModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.QueryUserInfoCallback
import com.gz1918.gamecp.service.user.UserBaseInfo

class ServiceDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Observers see one of three shapes: the single EmptyModel, the detail alone, or the detail
     * followed by a MomentCount and the moments.
     */
    val list = MutableLiveData<List<BaseModel>>()

    private val repository = ServiceDetailRepository()

    fun fetchDetail(serverUid: Long, productId: String) {
        repository.fetchDetail(productId, {
            list.value = listOf(EmptyModel(null, 2))
        }, {
            if (it != null) {
                // 查询用户信息
                ServiceFactory.userService.queryUserInfo(serverUid, object : QueryUserInfoCallback {
                    override fun onGetUserinfo(info: UserBaseInfo) {
                        // User info is attached before publishing, so the detail never appears
                        // without it.
                        it.userBaseInfo = info
                        list.value = listOf(it)
                        // The moment page is reset to zero before each fetch that follows a detail
                        // load.
                        offset = 0
                        fetchLinkedMoment()
                    }

                    override fun onFailed(result: Int, error_msg: String) {
                        list.value = listOf(EmptyModel(null, 2))
                    }
                })
            } else {
                list.value = listOf(EmptyModel(null, 2))
            }
        })
    }

    private var offset = 0

    companion object {
        private const val API_MOMENT_LINKED = "/api2/moments/product"
    }

    private fun fetchLinkedMoment() {
        ApiRequest()
                .path(API_MOMENT_LINKED)
                .addParam("offset", offset)
                .addParam("count", 20)
                .addParam("product_id", repository.productId)
                .get(ApiRequest.Parameters(UserMomentsReponse::class.java, desc = "获取服务相关动态", onFailed = {}), {
                    val moments = it.moment_info
                    if (!moments.isNullOrEmpty()) {
                        val newList = ArrayList<BaseModel>()
                        // Starts from the current contents so the detail stays first and moments
                        // follow it.
                        list.value?.let { oldList ->
                            newList.addAll(oldList)
                        }
                        // The separator is added only when at least one moment came back.
                        newList.add(MomentCount(-1))
                        moments.forEach { m: MomentModel ->
                            m.dateStr = formatShortTime(m.create_time)
                            // The first image wins. Otherwise the video cover is used only if both
                            // URLs are non-empty, so a video with a cover but an empty video_url
                            // gets no cover.
                            if (!m.img.isEmpty()) {
                                m.cover = m.img[0]
                            } else if (m.video != null &&
                                    m.video.cover_url.isNotEmpty() &&
                                    m.video.video_url.isNotEmpty()) {
                                m.cover = m.video.cover_url
                            }
                        }
                        newList.addAll(moments)
                        list.value = newList
                    }
                })
    }
}
