/*
 * Builds the item list for a user's home page: a profile header, then any service products, then a
 * page of moments, all held in homeModelList. getUserInfo starts a chain in which profile,
 * products and moments are fetched one after another. Each step copies the current list, appends
 * its items and posts a new list, so each step relies on the earlier ones having already written
 * theirs. EventBus events about deleted or liked moments rewrite the list and report the affected
 * index through deletePosition or likePosition. Registration happens when the model is created and
 * is undone in onCleared.
 */
package com.gz1918.gamecp.me

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.home_page.trend.TrendDeletedEvent
import com.gz1918.gamecp.home_page.trend.TrendLikeEvent
import com.gz1918.gamecp.me.model.HeadModel
import com.gz1918.gamecp.me.model.HomeEmptyModel
import com.gz1918.gamecp.me.model.LabelModel
import com.gz1918.gamecp.me.model.MomentModel
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.QueryUserInfoCallback
import com.gz1918.gamecp.service.user.UserBaseInfo

import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserHomeViewModel(application: Application): AndroidViewModel(application){
    /**
     * Set to true once the loaded uid matches the signed-in account, and passed to HomeEmptyModel
     * when there are no moments.
     */
    var mime = false
    val userInfo = MutableLiveData<HeadModel>()
    val moments = MutableLiveData<List<MomentModel>>()
    val products = MutableLiveData<List<ProductModel>>()

    /**
     * Every writer replaces the whole list with a new one rather than changing it in place, so
     * observers get a fresh value on each step.
     */
    var homeModelList = MutableLiveData<List<BaseModel>>()

    /**
     * Sent as last_id with each moments request.
     */
    private var fetchLastId = ""

    /**
     * Index in the list from before the removal at which a deleted moment sat.
     */
    val deletePosition = MutableLiveData<Int>()
    val likePosition = MutableLiveData<Int>()

    /**
     * The second write replaces the first, so the list starts out holding a single
     * EmptyModel(null, 1). The later fetches depend on this value never being null.
     */
    init {
        EventBus.getDefault().register(this)
        moments.value = emptyList()
        homeModelList.value = emptyList()
        homeModelList.value = listOf(EmptyModel(null, 1))
    }

    /**
     * Undoes the registration made in init, so the bus stops delivering events to a cleared model.
     */
    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }


    fun getUserInfo(uid: Long,onSuccess: (BaseModel) -> Unit) {
        val userService = ServiceFactory.userService
        userService.queryUserInfo(uid, object : QueryUserInfoCallback {
            override fun onGetUserinfo(userBaseInfo: UserBaseInfo) {
                var astro = ""
                var locaction = ""
                // Location is shown only when both parts are present, e.g. "广东省" and "广州市" become
                // "广东 广州".
                if ( userBaseInfo.u_base_info.province.isNotEmpty() && userBaseInfo.u_base_info.city.isNotEmpty()) {
                    locaction = formatLocation(userBaseInfo.u_base_info.province) + " " + formatLocation(userBaseInfo.u_base_info.city)
                }
                // The birthday is split on "-" and read as year-month-day, e.g. "1995-03-25" gives
                // getAstro(3, 25).
                if (userBaseInfo.u_base_info.birthday.isNotEmpty()){
                    val m = userBaseInfo.u_base_info.birthday.split("-")
                    astro = getAstro(m[1].toInt(), m[2].toInt())
                }
                val headModel = HeadModel(
                        uid.toString(), userBaseInfo.u_base_info.nick, userBaseInfo.u_base_info.head_img, userBaseInfo.u_base_info.sex,
                        astro, userBaseInfo.u_base_info.age, locaction,userBaseInfo.u_base_info.declaration,0 , userBaseInfo.u_base_info.short_uid
                )
                // For another user's page, the follow status is fetched before the header is
                // posted. The own page skips that and sets mime. Either way the list is reset to
                // just the header, and then fetchProduct continues the chain.
                if (ServiceFactory.accountService.getMyUserInfo().u_base_info.uid != uid) {
                    userService.getFollowStatus(uid) { status ->
                        headModel.liked_status_rel = status
                        homeModelList.value = arrayListOf(headModel)
                        onSuccess(headModel)
                        fetchProduct(uid,onSuccess)
                    }
                } else {
                    mime = true
                    homeModelList.value = arrayListOf(headModel)
                    onSuccess(headModel)
                    fetchProduct(uid,onSuccess)
                }
            }

            override fun onFailed(errCode: Int, msg: String) {
               // On failure the list becomes EmptyModel(null, 2), and products and moments are not
               // requested.
               homeModelList.value = listOf(EmptyModel(null,2))
            }

        })
    }

    fun fetchMoments(uid: Long) {
        ApiRequest().path("/api2/moments/user/moment")
                .addParam("count", 10)
                .addParam("last_id", fetchLastId)
                .addParam("uid", uid)
                .get(ApiRequest.Parameters(UserMomentsReponse::class.java, false, "查询个人动态")) {
                    // The moments section label is added whether or not any moments come back.
                    val list = homeModelList.value!!.toMutableList()
                    list.add(LabelModel("动态", 0, 16, 10))
                    if (it.moment_info != null ) {
                        for (m in it.moment_info) {
                            m.dateStr = formatShortTime(m.create_time)
                            // Cover is the first image, otherwise the video cover when the video is complete
                            if (m.img.isNotEmpty()) {
                                m.cover = m.img[0]
                            } else {
                                if (m.video != null) {
                                    if (m.video.cover_url.isNotEmpty()) {
                                        if (m.video.video_url.isNotEmpty()) {
                                            m.cover = m.video.cover_url
                                        }
                                    }
                                }
                            }
                        }

                        list.addAll(it.moment_info)
                        // A closing label is added after the moments whenever moment_info is
                        // non-null. An empty but non-null list therefore gets both this label and
                        // the HomeEmptyModel below.
                        list.add(LabelModel("", 0, 0, 23))

                    }
                    if (it.moment_info == null || it.moment_info.isEmpty() ) {
                        list.add(HomeEmptyModel(mime))
                    }
                    homeModelList.value = list
                }

    }

    /**
     * onSuccess may be called here a second time, with the first product, after getUserInfo has
     * already passed it the header.
     */
    fun fetchProduct(uid: Long, onSuccess: ((BaseModel) -> Unit)) {
        ApiRequest().path("/api2/finance/product/list")
                .addParam("count", 10)
                .addParam("offset", 0)
                .addParam("uid", uid)
                .get(ApiRequest.Parameters(ProductReponse::class.java, false, "获取服务信息") {
                    // This lambda, given to Parameters, also calls fetchMoments.
                    fetchMoments(uid)
                }) {
                    val list = homeModelList.value!!.toMutableList()
                    // The "服务" label and the products are added only when products is non-null.
                    if (it.products != null) {
                        list.add(LabelModel("服务", 16, 16, null))
                        it.products.firstOrNull()?.let { first -> onSuccess(first) }
                        list.addAll(it.products)
                    }
                    homeModelList.value = list

                    fetchMoments(uid)

                }

    }

    /**
     * The count and flag change before the request is sent. For example, a liked moment with likes
     * 5 becomes unliked with 4, and only then is unlike sent. onSuccess fires from the request's
     * callback.
     */
    fun praise(momentModel: MomentModel, positon: Int, onSuccess: () -> Unit) {
        if (momentModel.if_like) {
            momentModel.if_like = false
            momentModel.likes = momentModel.likes - 1
            unlike(momentModel, positon){
                onSuccess()
            }
        } else {
            momentModel.if_like = true
            momentModel.likes = momentModel.likes + 1
            like(momentModel, positon){
                onSuccess()
            }
        }
    }

    fun like(momentModel: MomentModel, positon: Int, onSuccess: () -> Unit) {

        // The moment id is sent as both moment_id and like_id, and uid is the moment author's id.
        ApiRequest().path("/api2/moments/like")
                .addParam("moment_id", momentModel._id)
                .addParam("like_id", momentModel._id)
                .addParam("uid", momentModel.user_info.uid)
                .addParam("style", 0)
                .PUT(ApiRequest.Parameters(BaseApiResponse::class.java, false, "动态点赞")) {
                    onSuccess()
                }

    }

    fun unlike(momentModel: MomentModel, positon: Int, onSuccess: () -> Unit) {
        ApiRequest().path("/api2/moments/cancel/like")
                .addParam("like_id", momentModel._id)
                .addParam("style", 0)
                .PUT(ApiRequest.Parameters(BaseApiResponse::class.java, false, "动态取消点赞")) {
                    onSuccess()
                }

    }

    /**
     * Removes administrative suffixes from a place name, e.g. "广东省" becomes "广东" and "新疆维吾尔自治区"
     * becomes "新疆". An ethnic-name suffix is tried at its own first character, so it is removed
     * whole rather than leaving the ethnic name behind.
     */
    fun formatLocation(str: String): String {
        val p = Pattern.compile("市辖区|黎族自治县|黎族苗族自治县|藏族自治州|哈尼族彝族自治州|彝族自治州|布依族苗族自治州|苗族侗族自治州|壮族自治区|维吾尔自治区|回族自治区|傣族自治州|朝鲜族自治州|土家族苗族自治州|特别行政区|自治区|自治州|省|市")
        val m = p.matcher(str)
        return m.replaceAll("")
    }

    fun  getAstro(m: Int, d :Int): String {
        // Day of each month on which the next zodiac sign begins
        val astro = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
        // Holds 13 entries, with 摩羯座 at both ends, so that index m is valid for December. For
        // example, (12, 25) gives 25 ≥ 22, so list[12] is returned, while (1, 19) gives 19 < 20,
        // so list[0] is returned.
        val list = arrayListOf(
                mapOf("星座:" to "摩羯座"),
                mapOf("星座:" to "水瓶座"),
                mapOf("星座:" to "双鱼座"),
                mapOf("星座:" to "白羊座"),
                mapOf("星座:" to "金牛座"),
                mapOf("星座:" to "双子座"),
                mapOf("星座:" to "巨蟹座"),
                mapOf("星座:" to "狮子座"),
                mapOf("星座:" to "处女座"),
                mapOf("星座:" to "天秤座"),
                mapOf("星座:" to "天蝎座"),
                mapOf("星座:" to "射手座"),
                mapOf("星座:" to "摩羯座")
        )
        return when (m) {
            // The day is only checked against 1 to 31, not against the real length of the month.
            // Bad input returns an error string and does not throw.
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 ->
                if (d > 31 || d < 1) {
                    "天数格式错误！"
                } else {
                    if (d < astro[m - 1]) {
                        list[m - 1]["星座:"].toString()
                    } else
                        list[m]["星座:"].toString()
                }
            else ->
                "月份格式错误！"
        }
    }
    /**
     * With EventBus's default thread mode this runs on the posting thread, and LiveData.value may
     * only be set on the main thread.
     */
    @Subscribe
    fun onTrendDeleted(event: TrendDeletedEvent) {
      val list =  homeModelList.value
        if (list != null){
            if (list.size == 0){
                return
            }else{
                val mList = list.toMutableList()
                // The filtered list is posted first. The index is then looked up in the copy taken
                // before filtering, so deletePosition gives where the moment used to be.
                homeModelList.value = mList.filterNot {
                    it is MomentModel && it._id == event.id
                }

                mList.forEachIndexed{ p ,v ->
                    if (v is MomentModel) {
                        if (v._id == event.id) {
                            deletePosition.value = p
                        }
                    }
                }
            }
        }
    }



    /**
     * Changes the matching MomentModel objects in place and reports their index before the counts
     * change and before the list is posted again. The posted list holds the same objects in a new
     * list.
     */
    @Subscribe
    fun onTrendLike(event: TrendLikeEvent) {
        val list =  homeModelList.value
        if (list != null){
            if (list.size == 0){
                return
            }else{
                val mList = list.toMutableList()
                mList.forEachIndexed { index, baseModel ->
                    if (baseModel is MomentModel) {
                        if (baseModel._id == event.id) {
                            likePosition.value = index
                            baseModel.if_like = event.isLike
                            if (event.isLike){
                                baseModel.likes = baseModel.likes + 1
                            }else{
                                baseModel.likes = baseModel.likes - 1
                            }
                        }
                    }
                }
                homeModelList.value = mList
            }
        }
    }
}
