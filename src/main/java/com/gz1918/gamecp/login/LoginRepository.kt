/*
 * A process-wide singleton holding login state: a LiveData status that starts at LOGOUT for
 * screens to observe, plus the last third-party profile. setStatus assigns value, so it must be
 * called on the main thread.
 */
package com.gz1918.gamecp.login

import androidx.lifecycle.MutableLiveData

object LoginRepository {

    enum class LoginStatus {
        LOGOUT,
        LOGINED,
        NEED_BIND,
        PHONE_BIND,
        INVALID_PHONE,
        NEED_REGISTER_INFO,
        CANCEL,
        LOGIN_ERROR
    }

    val status: MutableLiveData<LoginStatus> = MutableLiveData()

    init {
        status.value = LoginStatus.LOGOUT
    }

    var thirdPartInfo: ThirdPartInfo? = null

    fun setStatus (status: LoginStatus) {
        this.status.value = status
    }

    fun logined(): Boolean {
        return status.value == LoginStatus.LOGINED
    }
}
