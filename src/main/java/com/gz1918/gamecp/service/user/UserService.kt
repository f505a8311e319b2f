/*
 * Fetches user profiles, follow status and product lists over HTTP and keeps each in a per-uid
 * Guava cache so repeated lookups within the expiry window skip the network. Readers such as
 * queryUserInfo, getFollowStatus and getProducts check their cache first and call back at once on
 * a hit, before returning. On a miss, the request's callback fills the cache and then notifies the
 * caller. Writes such as setFollowStatus refresh the cache from the server's reply, so later reads
 * see the new value without another request.
 */
package com.gz1918.gamecp.service.user

import com.google.common.cache.CacheBuilder
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ErrorCode
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.me.ProductReponse
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.service.ServiceFactory

import java.util.concurrent.TimeUnit

import okhttp3.Call

class UserService {

    private val TAG = "UserService"

    /**
     * Entries expire 30 minutes after they are written, so cached profiles can lag server changes
     * by up to that long.
     */
    private val userInfoCache = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build<Long, UserBaseInfo>()

    private val followCache =
        CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build<Long, Int>()

    private val productCache =
        CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build<Long, List<ProductModel>>()

    /**
     * This cache expires after 10 minutes, sooner than the others; delVerifyState can clear an
     * entry earlier.
     */
    private val verifyCache =
        CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.MINUTES).build<Long, Boolean>()

    private fun setUserInfoCache(uid: Long, info: UserBaseInfo) {
        userInfoCache.put(uid, info)
    }

    fun queryUserInfo(uid : Long, callback: QueryUserInfoCallback? = null) {
        Log.d(TAG, "query user info uid: $uid")
        // On a hit the callback runs synchronously and the method returns before any request is
        // made.
        userInfoCache.getIfPresent(uid)?.let {
            callback?.onGetUserinfo(it)
            return
        }
        ApiRequest().path("/api2/user/user/$uid/all").get(object : ApiCallback<UserInfoResponse> {
            override fun onResponse(response: UserInfoResponse) {
                if (response.code == ErrorCode.success) {
                    Log.d(TAG, "got user info" + response.user_all_info.u_base_info.toString())
                    // The key comes from the uid inside the response, not the requested uid, so
                    // later lookups hit only when the two match.
                    setUserInfoCache(response.user_all_info.u_base_info.uid, response.user_all_info)
                    callback?.onGetUserinfo(response.user_all_info)
                } else {
                    callback?.onFailed(response.code, response.msg)
                    Log.w(TAG, "query user info message response error code " + response.code + " error message is " + response.msg)
                }
            }

            override fun onFailure(call: Call, e: Exception) {
                Log.e(TAG, "query user info exception " + e.message)
                super.onFailure(call, e)
                callback?.onFailed(e.hashCode(), "system error")
            }
        }, UserInfoResponse::class.java)
    }

    /**
     * The operation runs only when the profile loads; any failure is dropped without a call.
     */
    fun operationAfterQueryUserInfo(uid : Long, operation: (info: UserBaseInfo) -> Unit) {
        queryUserInfo(uid, object : QueryUserInfoCallback {
            override fun onGetUserinfo(info: UserBaseInfo) {
                operation(info)
            }

            override fun onFailed(result: Int, error_msg: String) {}
        })
    }

    fun getFollowData(uid: Long, callback: ((FollowDataResponse) -> Unit)?) {
        // Results are neither cached nor reported on a non-success code, so the callback may never
        // run.
        ApiRequest().path("/api2/friend/like/follow_data/$uid").get(object : ApiCallback<FollowDataResponse> {
            override fun onResponse(response: FollowDataResponse) {
                if (response.code == ErrorCode.success) {
                    callback?.invoke(response)
                }
            }
        }, FollowDataResponse::class.java)
    }

    private fun setFollowStatusCache(uid: Long, status: Int) {
        followCache.put(uid, status)
    }

    fun getFollowStatus(uid: Long, onSuccess: (Int) -> Unit) {
        followCache.getIfPresent(uid)?.also {
            onSuccess(it)
            return
        }
        ApiRequest().path("/api2/friend/like/one/$uid")
            .get(ApiRequest.Parameters(RelationResponse::class.java, desc = "获取关注状态")) {
                // The status the server returns is cached before the caller is notified, so a
                // caller that reads the cache again from its callback finds the new value.
                setFollowStatusCache(uid, it.liked_status_rel)
                onSuccess(it.liked_status_rel)
            }
    }

    fun setFollowStatus(uid: Long, status: Int, source : Int, onSuccess: (Int) -> Unit) {
        ApiRequest().path("/api2/friend/like/one/$uid")
            .addParam("status", status)
            .addParam("source", source)
            .post(ApiRequest.Parameters(RelationResponse::class.java, desc = "修改关注状态")) {
                // Caches the status the server reports back, which may differ from the status that
                // was requested.
                setFollowStatusCache(uid, it.liked_status_rel)
                onSuccess(it.liked_status_rel)
            }
    }

    /**
     * The source defaults to 100 when the caller gives none, and the same default applies to
     * unfollowOne.
     */
    fun followOne(uid: Long, source: Int = 100, onSuccess: (Int) -> Unit) {
        setFollowStatus(uid, RelationResponse.FOLLOW, source, onSuccess)
    }

    fun unfollowOne(uid: Long, source: Int = 100, onSuccess: (Int) -> Unit) {
        setFollowStatus(uid, RelationResponse.NORMAL, source, onSuccess)
    }

    fun fetchMyProducts(onSuccess: (List<ProductModel>) -> Unit) {
        // If no uid is logged in, nothing is fetched and onSuccess is never called.
        ServiceFactory.accountService.getMyUid()?.also {
            fetchProducts(it, onSuccess)
        }
    }

    fun fetchProducts(uid: Long, onSuccess: (List<ProductModel>) -> Unit) {
        // Requests only the first page: up to 20 products from offset 0.
        ApiRequest().path("/api2/finance/product/list")
            .addParam("count", 20).addParam("offset", 0).addParam("uid", uid)
            .get(ApiRequest.Parameters(ProductReponse::class.java, desc = "获取服务信息")) {
                // A null list becomes an empty list, and that empty list is cached for 30 minutes
                // like any other result.
                val products = it.products ?: listOf()
                setProductCache(uid, products)
                onSuccess(products)
            }
    }

    /**
     * A cached list may have been loaded by fetchProducts for the same uid up to 30 minutes
     * earlier.
     */
    fun getProducts(uid: Long, onSuccess: (List<ProductModel>) -> Unit) {
        productCache.getIfPresent(uid)?.let {
            onSuccess(it)
            return
        }
        fetchProducts(uid, onSuccess)
    }

    fun getMyProducts(onSuccess: (List<ProductModel>) -> Unit) {
        ServiceFactory.accountService.getMyUid()?.also {
            getProducts(it, onSuccess)
        }
    }

    private fun setProductCache(uid: Long, products: List<ProductModel>) {
        productCache.put(uid, products)
    }

    private fun setVerifyState(uid: Long, verify: Boolean) {
        verifyCache.put(uid, verify)
    }

    /**
     * Clears the entry at once rather than waiting for its expiry.
     */
    fun delVerifyState(uid: Long) {
        verifyCache.invalidate(uid)
    }

    // sex 2 is female; everything else falls back to the male avatar
    fun getDefaultAvatar(sex : Int = 0) = when(sex) {
        SEX_FEMALE -> R.drawable.ic_default_female
        else -> R.drawable.ic_default_male
    }

}
