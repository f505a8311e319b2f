/*
 * Keeps one authenticated WebSocket session to the game server and turns its traffic into EventBus
 * events. connect opens a socket with uid and token headers. On open it sends a login request, and
 * a successful login response starts a ping loop in which each ping response schedules the next
 * ping. Incoming binary frames lose an 8-byte header, are parsed from JSON into FrontendPk and
 * routed by uri; message notices are parsed again into MsgPk and posted for subscribers. The
 * webSocket field marks the current session, so callbacks from other sockets are ignored, and
 * failures or network-reconnect events on a live session schedule a delayed reconnect whose delay
 * grows with failureCount.
 */
package com.gz1918.gamecp.common.net.websocket

import com.google.protobuf.Message
import com.google.protobuf.util.JsonFormat
import com.gz1918.gamecp.CodeOuterClass.Code
import com.gz1918.gamecp.Frontend.FrontendPk
import com.gz1918.gamecp.Frontend.MinaUserLoginReq
import com.gz1918.gamecp.Frontend.MinaUserLoginRes
import com.gz1918.gamecp.Frontend.MsgNotice
import com.gz1918.gamecp.Frontend.UserPingReq
import com.gz1918.gamecp.Frontend.UserPingRes
import com.gz1918.gamecp.Msg
import com.gz1918.gamecp.Msg.MsgPk
import com.gz1918.gamecp.Types.MSG_TYPE
import com.gz1918.gamecp.UriOuterClass.Uri
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.event.NetworkReconnectEvent
import com.gz1918.gamecp.common.getBytesFromInt
import com.gz1918.gamecp.common.net.NORMAL_CLOSURE_STATUS
import com.gz1918.gamecp.common.net.NetworkState
import com.gz1918.gamecp.common.net.WEB_HEADER_APPID
import com.gz1918.gamecp.common.net.WEB_HEADER_APPID_VALUE
import com.gz1918.gamecp.common.net.WEB_HEADER_CLIENT_TYPE
import com.gz1918.gamecp.common.net.WEB_HEADER_CLIENT_TYPE_VALUE
import com.gz1918.gamecp.common.net.WEB_HEADER_TOKEN
import com.gz1918.gamecp.common.net.WEB_HEADER_UID
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.runOnMainDispatch
import com.gz1918.gamecp.service.EventService
import com.gz1918.gamecp.service.ServiceFactory
import java.util.Random
import java.util.Timer
import kotlin.concurrent.schedule
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object WebSocketService {
    private const val TAG = "WebSocketService"
    /**
     * wss服务器地址
     */
    private var WSS_HOST = "wss://wss2.service.example/user_ws"
    /**
     * wss重连间隔基数, 单位 ms
     */
    private const val baseReconnectInterval = 3000
    /**
     * Adds jitter of 0 to 2999 ms to each reconnect delay.
     */
    private val random = Random()

    /**
     * The current session; null once close() ran or the server began closing it, which stops
     * automatic reconnects.
     */
    private var webSocket: WebSocket? = null

    /**
     * Holds the pending one-shot ping timer so the next schedule can cancel it.
     */
    private var pingTimer: Timer? = null

    /**
     * 指定的host地址
     */
    var overwriteHost: String? = null
        set(value) {
            field = value
            // A null value keeps the current host, and a new host only takes effect on the next
            // connect().
            WSS_HOST = value ?: WSS_HOST
        }

    init {
        WSS_HOST = overwriteHost ?: WSS_HOST
        // Runs once, when the object is first used, so that onNetworkReconnect receives events.
        EventBus.getDefault().register(this)
    }

    /**
     * 连续未成功连接次数
     */
    private var failureCount = 0

    /**
     * The delay grows linearly with consecutive failures: failureCount 0 gives 0–2999 ms, 1 gives
     * 3000–5999 ms, and 2 gives 6000–8999 ms.
     */
    private fun nextReconnectInterval() =
        (failureCount * baseReconnectInterval + random.nextInt(baseReconnectInterval)).toLong()

    /**
     * 连接websocket
     */
    fun connect() {
        // Closes any previous socket first; its later callbacks no longer match the webSocket
        // field and are ignored.
        webSocket?.close(NORMAL_CLOSURE_STATUS, null)
        // Without token info, no new socket is opened.
        val tokenInfo = ServiceFactory.accountService.currentTokenInfo ?: return
        Log.d(TAG, "connect wss $WSS_HOST")

        val client = OkHttpClient()
        val reqBuilder = Request.Builder().url(WSS_HOST).header("Origin", WSS_HOST)
        reqBuilder.addHeader(WEB_HEADER_UID, tokenInfo.uid.toString())
        reqBuilder.addHeader(WEB_HEADER_TOKEN, tokenInfo.token)
        reqBuilder.addHeader(WEB_HEADER_APPID, WEB_HEADER_APPID_VALUE)
        reqBuilder.addHeader(WEB_HEADER_CLIENT_TYPE, WEB_HEADER_CLIENT_TYPE_VALUE)
        val req = reqBuilder.build()

        // The listener callbacks run on OkHttp's threads, not the main thread.
        this.webSocket = client.newWebSocket(req, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.d(TAG, "onOpen: $webSocket, $response")
                // Login is sent on every open. A nonzero failureCount means this open followed a
                // failure, so a reconnect event is emitted before the counter resets.
                sendLoginReq()
                if (failureCount > 0) {
                    EventService.websockReconnect()
                }
                failureCount = 0 // 重连成功
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                Log.v(TAG, "bytes{$bytes} from $webSocket")
                parseMsg(bytes)
            }

            // Text frames are only logged; all handled traffic arrives as binary frames.
            override fun onMessage(webSocket: WebSocket, text: String) {
                Log.v(TAG, "text{$text} from $webSocket")
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close handshake and drops the reference if it is the current
                // socket, which also stops onNetworkReconnect from reconnecting.
                webSocket.close(NORMAL_CLOSURE_STATUS, null)
                Log.d(TAG, "$webSocket closing: $reason")
                if (webSocket === this@WebSocketService.webSocket) {
                    this@WebSocketService.webSocket = null
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e(TAG, "web socket failure: $t, $response")
                // Only the current socket triggers recovery, so a failure on a socket that
                // connect() has replaced does not start a second reconnect loop.
                if (webSocket === this@WebSocketService.webSocket) {
                    EventService.websockDisconnect()
                    // A null network state counts as disconnected; reconnection then waits for a
                    // NetworkReconnectEvent.
                    if (NetworkState.connected == true) {
                        reconnect()
                    }
                }
            }
        })
    }

    fun close() {
        Log.d(TAG, "close wss $webSocket")
        this.webSocket?.close(NORMAL_CLOSURE_STATUS, null)
        // Clearing the field keeps onNetworkReconnect and late onFailure callbacks from
        // reconnecting.
        this.webSocket = null
    }

    private fun reconnect() {
        Log.d(TAG, "reconnect")
        // The delay is computed before failureCount is incremented, so the first retry comes after
        // 0–2999 ms; connect() is run through postDelayMainExecute.
        postDelayMainExecute(nextReconnectInterval()) {
            connect()
        }
        failureCount++
    }

    @Subscribe
    fun onNetworkReconnect(event: NetworkReconnectEvent) {
        if (webSocket != null) {
            // 该客户端未主动断开连接时, 模拟一次失败回调
            reconnect()
        }
    }

    private fun parseMsg(bytes: ByteString) {
        val builder = FrontendPk.newBuilder()
        // 舍弃前8个字节（长度，消息类型）
        val json = bytes.substring(8).utf8()
        // ignoringUnknownFields lets fields the client does not know pass without error, but
        // malformed JSON still throws from merge.
        JsonFormat.parser().ignoringUnknownFields().merge(json, builder)
        val pk = builder.build()

        Log.v(TAG, "parse msg uri: ${pk.uri}")

        // Each response uri has its own handler, and unhandled uris are only logged.
        when(pk.uri) {
            Uri.URI_MINA_USER_LOGIN_RES -> {
                onLoginRes(pk.minaUserLoginRes)
            }
            Uri.URI_USER_PING_RES -> {
                onPingRes(pk.userPingRes)
            }
            Uri.URI_MSG_NOTICE -> {
                onMsgNotify(pk.msgNotice)
            }
            else -> {
                Log.w(TAG, "no processor for uri: ${pk.uri}")
            }
        }
    }

    private fun startPingTask(intervalSeconds: Int) {
        // The server gives seconds, so 30 becomes 30000 ms.
        val interval = intervalSeconds * 1000L
        Log.v(TAG, "ping interval: $interval ms")
        // One-shot timer: the next ping is scheduled only when a ping response arrives, so pinging
        // stops if a response never comes. Each call cancels the previous timer and starts a new
        // non-daemon timer thread.
        pingTimer?.cancel()
        val timer = Timer("ping task", false)
        pingTimer = timer
        timer.schedule(interval) {
            sendPingReq()
        }
    }

    private fun sendLoginReq() {
        val pkBuilder = FrontendPk.newBuilder()
        pkBuilder.uri = Uri.URI_MINA_USER_LOGIN_REQ
        val builder = MinaUserLoginReq.newBuilder()
        builder.appVer = CPApplication.appVer
        // The app id and client type constants are strings, converted here to the ints the login
        // message needs.
        builder.appId = WEB_HEADER_APPID_VALUE.toInt()
        builder.clientType = WEB_HEADER_CLIENT_TYPE_VALUE.toInt()
        // The token is read again here rather than reused from connect(), so it reflects the
        // account state when the socket opened.
        builder.uid = ServiceFactory.accountService.currentTokenInfo!!.uid.toString()
        builder.token = ServiceFactory.accountService.currentTokenInfo!!.token
        pkBuilder.minaUserLoginReq = builder.build()
        val pk = pkBuilder.build()
        sendProtoMsg(MSG_TYPE.FRONTEND_JSON, pk)
    }

    private fun onLoginRes(msg: MinaUserLoginRes) {
        // A rejected login closes the session and logs the user out; close() clears webSocket, so
        // no reconnect follows.
        if (msg.code != Code.EC_SUCCESS) {
            Log.e(TAG, "login web socket error: ${msg.code}")
            close()
            EventService.logout()
            return
        }
        // On success, starts the ping loop and publishes the response for other subscribers.
        startPingTask(msg.nextPingInterval)
        postEvent(msg)
    }

    private fun sendPingReq() {
        val pkBuilder = FrontendPk.newBuilder()
        pkBuilder.uri = Uri.URI_USER_PING_REQ
        val builder = UserPingReq.newBuilder()
        // The ping request carries no fields; only the uri matters.
        pkBuilder.userPingReq = builder.build()
        val pk = pkBuilder.build()
        sendProtoMsg(MSG_TYPE.FRONTEND_JSON, pk)
    }

    private fun onPingRes(msg: UserPingRes) {
        // Each response sets the delay until the next ping, which keeps the loop going.
        startPingTask(msg.nextInterval)
    }

    /**
     * 处理消息推送
     */
    private fun onMsgNotify(msg: MsgNotice) {
        try {
            val builder = MsgPk.newBuilder()
            // The notice carries a second JSON document as a string, which is parsed here into
            // MsgPk.
            JsonFormat.parser().ignoringUnknownFields().merge(msg.dataStr, builder)
            val pk = builder.build()

            Log.v(TAG, "msg notify  ${pk.uri}")

            // Each known uri posts its typed payload. EventBus delivers by the object's class, so
            // subscribers choose notices by parameter type.
            when(pk.uri) {
                Msg.Uri.URI_PARTY_NOTICE_MSG -> {
                    postEvent(pk.partyNoticeMsg)
                }
                Msg.Uri.URI_PARTY_SITE_MSG -> {
                    postEvent(pk.partySiteMsg)
                }
                Msg.Uri.URI_SEND_ORDER_NOTICE_MSG -> {
                    postEvent(pk.sendOrderMsg)
                }
                Msg.Uri.URI_SEND_GIFT_NOTICE_MSG -> {
                    postEvent(pk.sendGiftMsg)
                }
                Msg.Uri.URI_NEW_IM_MSG -> {
                    postEvent(pk.newImMsg)
                }
                Msg.Uri.URI_ORDER_NOTICE_MSG -> {
                    postEvent(pk.orderMsg)
                }
                Msg.Uri.URI_MOMENT_NOTICE_MSG -> {
                    postEvent(pk.momentNoticeMsg)
                }
                Msg.Uri.URI_KARAOKE_TIME_CHANGE_MSG -> {
                    postEvent(pk.singerTimeChange)
                }
                else -> {
                    Log.w(TAG, "no processor for notify-msg uri: ${pk.uri}")
                }
            }
        } catch (e: Exception) {
            // Parse failures are logged and dropped, so one bad notice does not escape into the
            // socket listener.
            Log.w(TAG, "parse error $e")
        }
    }

    private fun sendProtoMsg(type: MSG_TYPE, msg: Message) {
        // Messages sent while there is no session are dropped.
        val webSocket = this.webSocket ?: return
        // Keys keep the .proto field names instead of lowerCamelCase.
        val jsonStr = JsonFormat.printer().preservingProtoFieldNames().print(msg.toBuilder())
        val length = jsonStr.length
        // The header is the JSON length followed by the message type number, each encoded by
        // getBytesFromInt, matching the header that parseMsg skips on receive.
        val msgBytes = getBytesFromInt(length) + getBytesFromInt(type.number)
        val msg = String(msgBytes) + jsonStr
        // 数据中可能含有登录token, 只记录类型和长度
        Log.v(TAG, "send proto data: type=$type, length=$length")
        // Sent as a text frame, with the header bytes turned into characters by String(msgBytes).
        webSocket.send(msg)
    }

    private fun postEvent(msg: Message) {
        // The post happens through runOnMainDispatch rather than on the socket thread that parsed
        // the message.
        runOnMainDispatch {
            // 统一分发事件
            EventBus.getDefault().post(msg)
        }
    }
}
