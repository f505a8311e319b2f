/*
 * Holds the client-side state of one live room and is not thread-safe. The state is a status and
 * room info exposed as LiveData, an ordered user list with a uid lookup map, a manager set, a
 * two-way mic-site mapping and a message queue. The user list keeps the owner first, managers
 * before the first normal user and everyone else at the end; role changes re-insert the user to
 * keep that order. The uid map keeps users after they leave and marks them with an inRoom flag, so
 * `inRoom` and `addUser` depend on that flag rather than on map membership.
 */
package com.gz1918.gamecp.audio_room.live_room

import androidx.lifecycle.MutableLiveData
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.throwIllegalExceptionInDebug
import java.util.LinkedList
import java.util.PriorityQueue

/**
 * LiveRoomRepository
 *
 * Repository Pattern
 *
 * 非线程安全
 */
class LiveRoomRepository {

    // 麦位数上限
    companion object {
        /**
         * Site keys 0 until this value are the only ones `getMicUsers` scans, and `fullMic`
         * compares the occupied count against it.
         */
        const val MAX_MIC_USER = 9
    }

    private val TAG = "LiveRoomRepository"

    // 当前状态，用于驱动页面对应更新
    val status: MutableLiveData<LiveStatus> = MutableLiveData()
    // 房间信息
    val roomInfo: MutableLiveData<RoomInfo> = MutableLiveData()
    // 房间管理员列表
    private val managerSet: HashSet<Long> = HashSet()
    // 用户信息列表
    private val mutableUserList: LinkedList<RoomUserInfo> = LinkedList()
    /**
     * Read-only view of the same LinkedList, so callers see every insertion and removal.
     */
    val userList: List<RoomUserInfo> = mutableUserList

    // 人员快速查找缓存
    private val roomUserMap: HashMap<Long, RoomUserInfo> = HashMap()

    // 麦序 { uid -> site }
    private val userMicSites: HashMap<Long, Int> = HashMap()
    // 麦序 { site -> uid }
    private val micSiteUsers: HashMap<Int, Long> = HashMap()

    // 房间消息
    private val roomMessageList: PriorityQueue<RoomMessage> = PriorityQueue()

    // 第一个正常用户的位置
    private val managerPosition: Int
        get() {
            // Linear scan for the first NORMAL-role user. For [OW, MANAGER, NORMAL, NORMAL] it
            // returns 2, so a new manager goes in before the normal users; with no normal users it
            // falls back to the list size.
            for (i: Int in mutableUserList.indices) {
                val user = mutableUserList[i]
                if (user.role == LIVE_ROOM_ROLE_NORMAL) {
                    return i
                }
            }
            return normalPosition
        }

    // 下一个正常用户的位置
    private val normalPosition: Int
        get() = mutableUserList.size

    // 直播进度
    enum class LiveStatus {
        READY, ENTERING, ENTER, LEAVING, LEFT, KICKED, ERROR
    }

    /**
     * Description: 重置状态、消息、用户列表和麦序
     */
    fun reset() {
        // Neither the manager set nor roomInfo is cleared here.
        setStatus(LiveStatus.READY)
        roomMessageList.clear()
        mutableUserList.clear()
        roomUserMap.clear()
        userMicSites.clear()
        micSiteUsers.clear()
    }

    /**
     * Description: 重置麦序、用户列表和管理员列表，保留用户缓存并标记为不在房间
     */
    fun resetButKeepInRoom() {
        userMicSites.clear()
        micSiteUsers.clear()
        mutableUserList.clear()
        managerSet.clear()
        // Cached users stay in the map but are flagged out of the room, so `inRoom` returns false
        // and `addUser` will accept them again.
        for ((_, value) in roomUserMap) {
            value.inRoom = false
        }
    }

    fun setStatus(status: LiveStatus) {
        // Skips equal values so observers are not notified twice for the same status; the LiveData
        // value setter must be called on the main thread.
        if (this.status.value != status) {
            this.status.value = status
        }
    }

    /**
     * Description:
     * @param RoomUserInfo info 用户信息
     * 角色 1 管理员（普通用户之前），角色 10 主播（第一位），其他用户加到最后
     */
    fun addUser(info: RoomUserInfo): Int {
        // Returns -1 for a user already in the room, so the list never holds the same uid twice.
        if (inRoom(info.uid)) {
            return -1
        }
        val position: Int = when (info.role) {
            LIVE_ROOM_ROLE_MANAGER -> managerPosition
            LIVE_ROOM_ROLE_OW -> 0  // 主播在列表第一位
            else -> {
                normalPosition    // 用户加到最后
            }
        }
        // Returns the insert index so callers can update an adapter at that position.
        mutableUserList.add(position, info)
        roomUserMap[info.uid] = info
        info.inRoom = true
        return position
    }

    fun removeUser(uid: Long): Int {
        if (!inRoom(uid)) {
            return -1
        }

        // Non-null because `inRoom` returning true requires a map entry.
        val user = roomUserMap[uid]!!
        user.inRoom = false

        // 顺序查找用户位置
        var exist = false
        var position: Int = -1
        // `position` counts up from -1, so on a match it equals the index of that user.
        for (roomUser in mutableUserList) {
            position++
            if (roomUser.uid == uid) {
                exist = true
                break
            }
        }

        if (exist) {
            mutableUserList.removeAt(position)
        }

        if (position < -1) {
            throwIllegalExceptionInDebug("illegal position while remove user", TAG)
        }

        return position
    }

    // 该用户是否已经在房间
    fun inRoom(uid: Long): Boolean {
        return roomUserMap[uid]?.inRoom ?: false
    }

    /**
     * Description: 用户是否房间管理员
     */
    fun isManager(uid: Long): Boolean {
        return managerSet.contains(uid)
    }

    /**
     * Description: 添加房间管理员
     * @param Long uid 用户 uid
     * @return Boolean 处理结果
     */
    fun addManager(uid: Long): Boolean {
        if (this.isManager(uid)) {
            return false
        }

        managerSet.add(uid)

        // The uid is added to the set even when the user is not cached or not in the room; the
        // return value only reports whether the list was reordered.
        return onRoleChanged(uid, LIVE_ROOM_ROLE_MANAGER)
    }

    /**
     * Description: 移除房间管理员
     * @param Long uid 用户 uid
     * @return Boolean 处理结果
     */
    fun removeManager(uid: Long): Boolean {
        if (!isManager(uid)) {
            return false
        }

        managerSet.remove(uid)

        // Returns true only if the user was cached and in the room.
        return onRoleChanged(uid, LIVE_ROOM_ROLE_NORMAL)
    }

    /**
     * Description: 权限变更处理
     * @param Long uid 用户 uid
     * @param Int role 新角色
     * @return Boolean 处理结果
     */
    private fun onRoleChanged(uid: Long, role: Int): Boolean {
        val info = getRoomUserInfo(uid)
        if (info != null) {
            info.role = role
            if (info.inRoom) {
                // Removal then re-adding moves the user to the slot for the new role. For example,
                // demoting the manager in [OW, M, N] gives [OW, N] and then appends them at index
                // 2.
                removeUser(uid)
                addUser(info)
                return true
            }
        }

        return false
    }

    /**
     * Description: 通过 uid 获取缓存中的用户信息
     * @param Long uid 用户 uid
     * @return RoomUserInfo 用户信息
     */
    fun getRoomUserInfo(uid: Long): RoomUserInfo? {
        return roomUserMap[uid]
    }

    fun addMicSite(site: Int, uid: Long) {
        // Both maps are written together so lookups by uid and by site agree.
        userMicSites[uid] = site
        micSiteUsers[site] = uid
    }

    /**
     * @param Long uid 用户 uid
     * @return Int? 被移除的麦序，null 就是不在麦上
     */
    fun removeMicSite(uid: Long): Int? {
        // Removes the site from the reverse map only when the uid had one.
        return userMicSites.remove(uid)?.also {
            micSiteUsers.remove(it)
        }
    }

    /**
     * @param Long uid 用户 uid
     * @return Int? 的麦序，null 就是不在麦上
     */
    fun getMicSite(uid: Long): Int? {
        return userMicSites[uid]
    }

    /**
     * Description: 获取有人的麦位列表（麦位， uid）
     */
    fun getMicUsers(): List<Pair<Int, Long?>> {
        val micUsers = ArrayList<Pair<Int, Long?>>()
        // Walks sites in ascending order, so the result is sorted by site, and empty sites are
        // left out.
        for (site in 0 until MAX_MIC_USER) {
            val uid = micSiteUsers[site]
            if (uid != null) {
                micUsers.add(site to uid)
            }
        }
        return micUsers
    }

    /**
     * Description: 遍历用户麦序
     * @param action 回调（用户， 麦位）
     */
    fun traverMicSite(action: (Long, Int) -> Unit) {
        for ((u, s) in userMicSites.entries) action(u, s)
    }

    /**
     * 清空用户麦序
     */
    fun clearMicSite() {
        userMicSites.clear()
        micSiteUsers.clear()
    }

    /**
     * 麦上人数
     */
    fun getMicSitesLength(): Int {
        return micSiteUsers.size
    }

    /**
     * @param site 麦序
     * @return Long? 的用户 uid
     */
    fun getMicSiteUser(site: Int): Long? {
        return micSiteUsers[site]
    }

    /**
     * Description: 用户是否在麦上
     */
    fun onMic(uid: Long): Boolean {
        return getMicSite(uid) != null
    }

    /**
     * Description: 麦位是否已满
     */
    fun fullMic(): Boolean {
        // Counts occupied entries, so with MAX_MIC_USER 9 the mic is full once 9 users hold sites.
        return userMicSites.size == MAX_MIC_USER
    }

    // ============================== 房间消息队列 ==============================

    /**
     * @param RoomMessage 房间消息
     */
    fun addRoomMsg(msg: RoomMessage) {
        // Stamps the enqueue time, which `timeout()` presumably checks when the message is
        // fetched.
        msg.timestamp = System.currentTimeMillis()
        roomMessageList.add(msg)
    }

    /**
     * 从 roomMessageList 取出最前的消息，若消息已经超时，则丢弃并打印警告日志
     * @return RoomMessage 房间消息
     */
    fun fetchRoomMsg(): RoomMessage? {
        while (!roomMessageList.isEmpty()) {
            // Keeps polling past expired messages, logging and dropping each one. It returns the
            // first live message, or null once the queue is drained.
            val msg = roomMessageList.poll()
            if (msg == null) {
                break
            } else {
                if (msg.timeout()) {
                    Log.w(TAG, "msg ${msg} is timeout")
                } else {
                    return msg
                }
            }
        }
        return null
    }

    fun setRoomInfo(info: RoomInfo) {
        roomInfo.value = info
    }
}
