/*
 * Builds an HTTP request step by step, sends it with OkHttp and turns the JSON reply into a typed
 * BaseApiResponse for an ApiCallback. The setters only record state. A call to get, post or PUT
 * then runs generateRequestBuilder, which adds token and version headers, and executeRequest,
 * which wraps the callback and either enqueues the call or runs it on the current thread. The
 * reply is parsed with Gson and routed by its code to onResponse or onInvalidResponse, while
 * transport and parse errors go to onFailure. When postToUI is set, delivery moves to
 * Dispatchers.Main through the chosen coroutine scope.
 */
package com.gz1918.gamecp.common.net.http_api

import com.google.gson.Gson
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.WEB_HEADER_APPID
import com.gz1918.gamecp.common.net.WEB_HEADER_APPID_VALUE
import com.gz1918.gamecp.common.net.WEB_HEADER_APP_MAJOR_VER
import com.gz1918.gamecp.common.net.WEB_HEADER_APP_MINOR_VER
import com.gz1918.gamecp.common.net.WEB_HEADER_APP_REVISE_VER
import com.gz1918.gamecp.common.net.WEB_HEADER_APP_VERSION_CODE
import com.gz1918.gamecp.common.net.WEB_HEADER_CLIENT_TYPE
import com.gz1918.gamecp.common.net.WEB_HEADER_CLIENT_TYPE_VALUE
import com.gz1918.gamecp.common.net.WEB_HEADER_TOKEN
import com.gz1918.gamecp.common.net.WEB_HEADER_UID
import com.gz1918.gamecp.service.ServiceFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Each instance holds mutable settings that every send reads, so setters must be called before
 * get, post or PUT.
 */
class ApiRequest {
    private var path = ""
    private var host: String? = null
    /**
     * Every value is sent as its toString(), as query parameters for GET or as form fields for
     * POST and PUT.
     */
    private val params = HashMap<String, Any>()
    private var withToken = true
    /**
     * When true, callback results are launched on Dispatchers.Main; a blocking send turns this off
     * for the rest of the instance's life.
     */
    private var postToUI = true
    /**
     * Used only to launch callback delivery on the main dispatcher.
     */
    private var scope: CoroutineScope = GlobalScope

    private fun url(): String = "${resolvedHost}$path"
    private val resolvedHost: String
        get() = host ?: overwriteHost ?: "https://api2.backend.example"

    fun host(host: String): ApiRequest {
        this.host = host
        return this
    }

    fun notPostToUI(): ApiRequest {
        postToUI = false
        return this
    }

    /**
     * Skips the token check and the uid and token headers, so the request can go out without a
     * logged-in account.
     */
    fun withoutToken(): ApiRequest {
        withToken = false
        return this
    }

    fun path(path: String): ApiRequest {
        this.path = path
        return this
    }

    fun coroutineScope(scope: CoroutineScope): ApiRequest {
        this.scope = scope
        return this
    }

    /**
     * Replaces any value already stored under the same key.
     */
    fun addParam(key: String, value: Any): ApiRequest {
        this.params[key] = value
        return this
    }


    // -------------------------------------- Get ---------------------------------------//

    fun get(): Boolean = get(false)
    /**
     * With no callback or class, executeRequest falls back to defaultApiCallback parsing into
     * BaseApiResponse.
     */
    fun get(block: Boolean): Boolean = get<BaseApiResponse>(null, null, block)
    /**
     * Returns false, without sending or calling back, when the URL fails to parse or a token is
     * required but missing; block true runs the call synchronously on the calling thread.
     */
    fun <T : BaseApiResponse> get(callback: ApiCallback<T>?, clazz: Class<T>?, block: Boolean = false): Boolean {
        generateRequestBuilder(true)?.let {
            executeRequest(it, callback, clazz, block)
            return true
        }
        return false
    }

    fun <T : BaseApiResponse> get(clazz: Class<T>, onResponse: (T) -> Unit): Boolean
            = get(clazz, false, onResponse)
    fun <T : BaseApiResponse> get(clazz: Class<T>, block: Boolean, onResponse: (T) -> Unit): Boolean
            = get(callback = ApiCallbackFactory.get(onResponse), clazz = clazz, block = block)

    /**
     * Only clazz and block are read here; the Parameters object itself is passed on to
     * ApiCallbackFactory.
     */
    fun <T : BaseApiResponse> get(param: Parameters<T>, onResponse: (T) -> Unit): Boolean
            = get(callback = ApiCallbackFactory.get(param, onResponse), clazz = param.clazz, block = param.block)

    // -------------------------------------- post ---------------------------------------//

    fun post(): Boolean = post(false)
    fun post(block: Boolean): Boolean = post<BaseApiResponse>(null, null, block)
    /**
     * Shares postOrPut with PUT; its last argument picks the HTTP method.
     */
    fun <T : BaseApiResponse> post(callback: ApiCallback<T>?, clazz: Class<T>?, block: Boolean = false): Boolean
        = postOrPut(callback, clazz, block, true)

    fun <T : BaseApiResponse> post(clazz: Class<T>, onResponse: (T) -> Unit): Boolean
        = post<T>(clazz, false, onResponse)
    fun <T : BaseApiResponse> post(clazz: Class<T>, block: Boolean, onResponse: (T) -> Unit): Boolean
        = post<T>(callback = ApiCallbackFactory.get(onResponse), clazz = clazz, block = block)

    fun <T : BaseApiResponse> post(param: Parameters<T>, onResponse: (T) -> Unit): Boolean
        = post(callback = ApiCallbackFactory.get(param, onResponse), clazz = param.clazz, block = param.block)


    // -------------------------------------- put ---------------------------------------//

    fun PUT(): Boolean = PUT(false)
    fun PUT(block: Boolean): Boolean = PUT<BaseApiResponse>(callback = null, clazz = null, block = block)
    fun <T : BaseApiResponse> PUT(callback: ApiCallback<T>?, clazz: Class<T>?, block: Boolean = false): Boolean
        = postOrPut(callback, clazz, block, false)


    fun <T : BaseApiResponse> PUT(clazz: Class<T>, onResponse: (T) -> Unit): Boolean
        = PUT(clazz, false, onResponse)
    fun <T : BaseApiResponse> PUT(clazz: Class<T>, block: Boolean, onResponse: (T) -> Unit): Boolean
        = PUT(callback = ApiCallbackFactory.get(onResponse), clazz = clazz, block = block)

    fun <T : BaseApiResponse> PUT(param: Parameters<T>, onResponse: (T) -> Unit): Boolean
        = PUT(callback = ApiCallbackFactory.get(param, onResponse), clazz = param.clazz, block = param.block)

    // --------------------------------- private request -----------------------------------//
    private fun <T : BaseApiResponse> postOrPut(callback: ApiCallback<T>?, clazz: Class<T>?, block: Boolean, post: Boolean): Boolean {
        // Passing false keeps params out of the query string, so they are sent only in the form
        // body.
        generateRequestBuilder(false)?.let { builder ->
            val formBuilder = FormBody.Builder()
            // An empty map still yields an empty form body, so the method is set either way.
            params.forEach {
                formBuilder.add(it.key, it.value.toString())
            }
            if (post)
                builder.post(formBuilder.build())
            else
                builder.put(formBuilder.build())
            executeRequest(builder, callback, clazz, block)
            return true
        }
        return false
    }

    private fun <T : BaseApiResponse> executeRequest(builder: Request.Builder, callback: ApiCallback<T>?, clazz: Class<T>?, block: Boolean) {
        val okHttpBuilder = OkHttpClient.Builder()
        // A fresh client is built for each request, with a 10000 ms limit covering the whole call
        // from connect to body read.
        okHttpBuilder.callTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
        val client = okHttpBuilder.build()
        val call = client.newCall(builder.build())
        // A callback without a class, or a class without a callback, is treated as neither and
        // falls back to the default pair.
        val callBack: Callback =
            if (callback != null && clazz != null)
                generateCallback(callback, clazz)
            else
                generateCallback(defaultApiCallback, BaseApiResponse::class.java)
        realExecuteRequest(call, callBack, block)
    }

    private fun realExecuteRequest(call: Call, callback: Callback, block: Boolean) {
        Log.v(TAG, "request: ${call.request()} with $params")
        // Async calls return at once; OkHttp invokes the callback on its own worker thread.
        if (!block)
            call.enqueue(callback)
        else {
            // Turning delivery off makes the callback run before this method returns, on the
            // caller's thread; the flag stays false for later sends with this instance.
            postToUI = false
            try {
                // Network errors from execute take the same onFailure path that enqueue would use.
                callback.onResponse(call, call.execute())
            } catch (e: IOException) {
                callback.onFailure(call, e)
            }
        }
    }

    private fun generateRequestBuilder(get: Boolean): Request.Builder? {
        // A URL that HttpUrl cannot parse, such as a path with no scheme and host, makes this
        // return null.
        HttpUrl.parse(url())?.let { url ->
            var builder = Request.Builder()
            // The uid and token headers come from the account service's current token; with none,
            // the request is logged and dropped rather than sent without them.
            if (withToken) {
                val tokenInfo = ServiceFactory.accountService.currentTokenInfo
                tokenInfo?.let { token ->
                    builder.addHeader(WEB_HEADER_UID, token.uid.toString())
                    builder.addHeader(WEB_HEADER_TOKEN, token.token)
                } ?: let {
                    Log.e(TAG, "no token info for ${url()}")
                    return null
                }
            }
            // "1.7.390" splits into "1", "7" and "390", sent as the major, minor and revise
            // version headers next to a fixed version code of "10".
            val ver = "1.7.390".split(".")
            builder.addHeader(WEB_HEADER_APPID, WEB_HEADER_APPID_VALUE)
            builder.addHeader(WEB_HEADER_CLIENT_TYPE, WEB_HEADER_CLIENT_TYPE_VALUE)
            builder.addHeader(WEB_HEADER_APP_VERSION_CODE, "10")
            builder.addHeader(WEB_HEADER_APP_MAJOR_VER, ver[0])
            builder.addHeader(WEB_HEADER_APP_MINOR_VER, ver[1])
            builder.addHeader(WEB_HEADER_APP_REVISE_VER, ver[2])

            // For GET with params, each entry is appended as an encoded query parameter, e.g. path
            // "/a" with id=3 becomes "/a?id=3"; HashMap iteration decides the parameter order.
            builder = if (get && params.size > 0) {
                val urlBuilder = url.newBuilder()
                params.forEach {
                    urlBuilder.addQueryParameter(it.key, it.value.toString())
                }
                val u = urlBuilder.build()
                builder.url(u.url())
            } else {
                builder.url(url.url())
            }
            return builder
        }
        return null
    }

    private fun <T : BaseApiResponse> generateCallback(callback: ApiCallback<T>, clazz: Class<T>): Callback {
        val callBack = object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body gives null here, which Gson maps to null and the next line
                    // reports as an IOException.
                    val data = response.body()?.string()
                    Log.v(TAG, "${call.request().url()}: $data")
                    // A Gson syntax error or this IOException falls to the catch below and reaches
                    // the callback's onFailure.
                    val result = Gson().fromJson(data, clazz) ?: throw IOException("empty response body")
                    // When delivery is not posted, an exception thrown by the callback's own
                    // onResponse is also caught and reported as a failure.
                    if (postToUI)
                        scope.launch(Dispatchers.Main) {
                            onResponse(call, result, callback)
                        }
                    else
                        onResponse(call, result, callback)
                } catch (e: Exception) {
                    onFailure(call, e, callback)
                }

            }

            // Called by OkHttp for transport errors such as timeouts or refused connections, and
            // by realExecuteRequest in blocking mode.
            override fun onFailure(call: Call, e: IOException) {
                this@ApiRequest.onFailure(call, e, callback)
            }

        }

        return callBack
    }

    private fun <T : BaseApiResponse>onResponse(call: Call, resp: T, callback: ApiCallback<T>) {
        // The HTTP status is not read; routing rests only on the parsed code, and any code other
        // than API_CODE_SUCCESS passes code, msg and subMsg to onInvalidResponse.
        if (resp.code == API_CODE_SUCCESS)
            callback.onResponse(resp)
        else
            callback.onInvalidResponse(call, resp.code, resp.msg, resp.subMsg)
    }

    private fun <T : BaseApiResponse>onFailure(call: Call, e: java.lang.Exception, callback: ApiCallback<T>) {
        // Uses the same thread choice as successful results: the main dispatcher when postToUI is
        // set, otherwise the current thread.
        takeIf { postToUI }?.let {
            scope.launch(Dispatchers.Main) {
                callback.onFailure(call, e)
            }
        } ?: let {
            callback.onFailure(call, e)
        }
    }

    /**
     * Carries the target class and blocking flag read by the get, post and PUT overloads, plus a
     * description and optional timeout and failure hooks handed to ApiCallbackFactory.
     */
    data class Parameters<T: BaseApiResponse> (
        val clazz: Class<T>? = null,
        val block: Boolean = false,
        val desc: String = "网络请求",
        val onTimeout: (()->Unit)? = null,
        val onFailed: (()->Unit)? = null
    )

    companion object {
        private const val TAG = "ApiRequest"
        private const val TIMEOUT = 10000L

        /**
         * Global host used by every request that has not set its own host.
         */
        var overwriteHost: String? = null
    }
}
