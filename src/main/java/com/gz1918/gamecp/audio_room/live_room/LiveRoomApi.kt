/*
 * Builds relative HTTP paths for live-room server endpoints as plain strings and sends no requests
 * itself. Private constant templates each hold one %s placeholder. Each public api function fills
 * that placeholder with the room id through String.format, so callers only ever see finished
 * paths. Paths fall under two bases: room-level paths under /api2/media/room/{id} and mic-seat
 * paths under /api2/media/party/{id}. The gift path is a public constant used as is.
 */
package com.gz1918.gamecp.audio_room.live_room

object LiveRoomApi {

    private const val prefix = "/api2/media"
    /**
     * This template writes out the /api2/media base itself instead of reusing prefix, so changing
     * prefix alone does not move any room path.
     */
    private const val roomPrefix = "/api2/media/room/%s"
    /**
     * Each room template appends a segment after the id. Because const interpolation leaves the %s
     * untouched, collect becomes /api2/media/room/%s/collect until a room id is formatted in.
     */
    private const val collectRoomApi = "$roomPrefix/collect"
    private const val enterRoom = "$roomPrefix/entering"
    private const val exitRoom = "$roomPrefix/exiting"
    private const val kickUser = "$roomPrefix/getout"
    private const val startLive = "$roomPrefix/open"
    private const val stopLive = "$roomPrefix/close"
    private const val editRoom = "$roomPrefix/edit"
    private const val delSubRoom = "$roomPrefix/delete"
    private const val setManager = "$roomPrefix/manager"
    private const val fireManager = "$roomPrefix/fire/manager"
    private const val managerList = "$roomPrefix/manager/get"
    private const val userList = "$roomPrefix/audience"
    private const val refreshInfo = "$roomPrefix/refresh_info"

    // 控制连麦位置
    private const val partyPrefix = "$prefix/party/%s"

    // 申请连麦、下麦、踢出连麦、锁麦、邀请连麦
    private const val requestMic = "$partyPrefix/join"
    /**
     * Mic-seat templates share partyPrefix, so they sit under /party/{id} rather than /room/{id}.
     */
    private const val releaseMic = "$partyPrefix/go_out"
    private const val kickMic = "$partyPrefix/kick"
    private const val lockMic = "$partyPrefix/lock"
    private const val inviteMic = "$partyPrefix/invite"

    // 队长相关接口
    private const val bossMicQueue = "$partyPrefix/boss_mic_queue"
    private const val reqBossMic = "$partyPrefix/boss_mic"
    private const val cancelBossMic = "$partyPrefix/cancel_boss_mic"
    private const val clearBossMic = "$partyPrefix/clear_boss_mic_queue"
    private const val moveToBossSite = "$partyPrefix/move_boss_to_mic"

    // “项目”相关接口
    private const val providerMicQueue = "$partyPrefix/provider_mic_queue"
    private const val reqProviderMic = "$partyPrefix/provider_mic"
    private const val cancelProviderMic = "$partyPrefix/cancel_provider_mic"
    private const val clearProviderMic = "$partyPrefix/clear_provider_mic_queue"
    private const val moveToProviderSite = "$partyPrefix/move_provider_to_mic"

    // 禁言接口
    private const val banSomeone = "$partyPrefix/ban_someone"
    private const val myselfBanStatus = "$partyPrefix/myself_ban_status"

    // 清除麦位以及用户房间内状态
    private const val clearMicSites = "$partyPrefix/clear_sites"
    private const val clearUserRoomInfo = "$partyPrefix/clear_user_room_info"


    /**
     * format inserts the id verbatim, so apiCollectRoom("42") returns /api2/media/room/42/collect.
     */
    fun apiCollectRoom(roomId: String): String = collectRoomApi.format(roomId)

    fun apiEnterRoom(roomId: String): String = enterRoom.format(roomId)

    fun apiExitRoom(roomId: String): String = exitRoom.format(roomId)

    /**
     * Uses the party base, so apiRequestMic("42") returns /api2/media/party/42/join, not a room
     * path.
     */
    fun apiRequestMic(roomId: String): String = requestMic.format(roomId)

    fun apiReleaseMic(roomId: String): String = releaseMic.format(roomId)

    fun apiKickMic(roomId: String): String = kickMic.format(roomId)

    fun apiKickUser(roomId: String): String = kickUser.format(roomId)

    fun apiStartLive(roomId: String): String = startLive.format(roomId)

    fun apiStopLive(roomId: String): String = stopLive.format(roomId)

    fun apiEditRoom(roomId: String): String = editRoom.format(roomId)

    fun apiDelSubRoom(roomId: String): String = delSubRoom.format(roomId)

    fun apiSetManager(roomId: String): String = setManager.format(roomId)

    fun apiFireManager(roomId: String): String = fireManager.format(roomId)

    fun apiManagerList(roomId: String): String = managerList.format(roomId)

    fun apiUserList(roomId: String): String = userList.format(roomId)

    fun apiLockMic(roomId: String): String = lockMic.format(roomId)

    fun apiInviteToMic(roomId: String): String = inviteMic.format(roomId)

    fun apiRefreshInfo(roomId: String): String = refreshInfo.format(roomId)


    /**
     * Unlike the other paths, this one is public and has no placeholder, so callers use it
     * directly without any room id.
     */
    const val sendGiftApi = "/api2/finance/gift"

    /**
     * The boss and provider families mirror each other step for step (queue, request, cancel,
     * clear, move) and differ only in the boss_ or provider_ segment.
     */
    fun apiBossMicQueue(roomId: String): String = bossMicQueue.format(roomId)

    fun apiReqBossMic(roomId: String): String = reqBossMic.format(roomId)

    fun apiCancelBossMic(roomId: String): String = cancelBossMic.format(roomId)

    fun apiClearBossMic(roomId: String): String = clearBossMic.format(roomId)

    fun apiMoveToBossSite(roomId: String): String = moveToBossSite.format(roomId)

    fun apiProviderMicQueue(roomId: String): String = providerMicQueue.format(roomId)

    fun apiReqProviderMic(roomId: String): String = reqProviderMic.format(roomId)

    fun apiCancelProviderMic(roomId: String): String = cancelProviderMic.format(roomId)

    fun apiClearProviderMic(roomId: String): String = clearProviderMic.format(roomId)

    fun apiMoveToProviderSite(roomId: String): String = moveToProviderSite.format(roomId)

    /**
     * The function name differs from its template: apiBanUser("42") returns
     * /api2/media/party/42/ban_someone.
     */
    fun apiBanUser(roomId: String): String = banSomeone.format(roomId)

    fun apiMyselfBanStatus(roomId: String): String = myselfBanStatus.format(roomId)

    fun apiClearMicSites(roomId: String): String = clearMicSites.format(roomId)

    fun apiClearUserRoomInfo(roomId: String): String = clearUserRoomInfo.format(roomId)

    // 创建语聊房
    fun apiCreateRoom(): String = "/api2/media/vchat_room/create"

    // 获取用户房间详情
    fun apiGetMyRoom(): String = "$prefix/my_room/get"

    // 语聊房分组接口
    fun apiRoomGroup(): String = "/api2/media/vchat_room/kid"

}
