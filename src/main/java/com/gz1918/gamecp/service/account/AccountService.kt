/*
 * Keeps the signed-in user's uid and token in memory and persists them through TokenInfoDao under
 * the fixed key active_user. It also serves the cached profile and makes the finance requests. A
 * login path calls setAccountToken before saveAccountToken, reloadTokenFromDb restores the stored
 * token, and logout clears both copies.
 */
package com.gz1918.gamecp.service.account

import android.app.Activity
import android.content.SharedPreferences

import androidx.annotation.WorkerThread

import com.gz1918.gamecp.common.AppRoomDatabase
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.service.user.GameArgs
import com.gz1918.gamecp.service.user.GameCard
import com.gz1918.gamecp.service.user.UserBaseInfo
import com.gz1918.gamecp.service.user.UserGameInfo
import com.gz1918.gamecp.service.user.UserInfo

class AccountService {

    private val TAG = "AccountService"

    private val tokenInfoDao: TokenInfoDao = AppRoomDatabase.getInstance().tokenInfoDao()

    /**
     * Null until a token is set or reloaded; getMyUid and saveAccountToken read it.
     */
    var currentTokenInfo: TokenInfoEntry? = null
    private var myInfo: UserBaseInfo? = null

    var pushToken: String? = null

    fun getMyUid(): Long? = currentTokenInfo?.uid
    // Falls back to a placeholder profile until the real one has been set
    fun getMyUserInfo(): UserBaseInfo = myInfo ?: run {
        val defArgs = GameArgs(0, 0, null, null, null)
        val defCards = listOf(
            GameCard("100001", 0, defArgs)
        )
        // The uid comes from the token, or is 0 when no token is loaded.
        val defUseInfo = UserInfo(getMyUid()?:0, 0, "noname", "", 0, "2019-01-01", 1, "", "", "")
        UserBaseInfo(defUseInfo, UserGameInfo(defCards))
    }
    fun updateMyUserInfo(myInfo: UserBaseInfo) {
        this.myInfo = myInfo
    }

    /**
     * The file name uses the profile uid, so uid 42 gives user_sp_42; before any profile or token
     * exists it is user_sp_0.
     */
    fun getUserSharedPreferences(): SharedPreferences = CPApplication.INSTANCE!!.getSharedPreferences("user_sp_" + getMyUserInfo().u_base_info.uid, Activity.MODE_PRIVATE)

    fun setAccountToken(uid: Long, token: String) {
        Log.i(TAG, "saveAccountToken {uid: $uid}")
        currentTokenInfo = TokenInfoEntry("active_user", uid, token)
    }

    fun saveAccountToken() {
        // Requires setAccountToken first, since a null token throws here; REPLACE overwrites any
        // earlier active_user row.
        tokenInfoDao.insert(currentTokenInfo!!)
    }

    @WorkerThread
    suspend fun logout() {

        // The in-memory token is dropped before the stored row is deleted.
        currentTokenInfo = null

        tokenInfoDao.deleteActiveUser()
    }

    @WorkerThread
    suspend fun reloadTokenFromDb() {
        currentTokenInfo = tokenInfoDao.getCurrentUserTokenInfo()
        Log.d(TAG, "local token info: uid=${currentTokenInfo?.uid}")
    }

    fun fetchBalance(success: (coins: Int, fenCoins: Long) -> Unit) {
        ApiRequest()
            .path("/api2/finance/balance")
            .get(
                ApiRequest.Parameters(BalanceResponse::class.java, desc = "获取余额")
            ) {
                success(it.coins, it.fen_coin)
            }
    }

    fun fetchIncome(success: (inCome: IncomeResponse) -> Unit) {
        ApiRequest()
            .path("/api2/finance/income")
            .get(
                ApiRequest.Parameters(IncomeResponse::class.java, desc = "获取收入")
            ) {
                success(it)
            }
    }
}
