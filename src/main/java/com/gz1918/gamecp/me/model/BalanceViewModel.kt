/*
 * Exposes a balance and a list of recharge values as LiveData; each fetch method starts a request
 * whose callback writes into the matching field, so observers update when results arrive.
 */
package com.gz1918.gamecp.me.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.service.ServiceFactory

class BalanceViewModel(application: Application) : AndroidViewModel(application) {
    var TAG = "BalanceViewModel"

    val coins = MutableLiveData<Int>()
    val fenCoins = MutableLiveData<Long>()
    val recharges = MutableLiveData<List<Int>>()

    fun fetchBalance() {
        ServiceFactory.accountService.fetchBalance { tempCoins, tempFenCoins ->
            coins.value = tempCoins
            fenCoins.value = tempFenCoins
        }
    }

    fun fetchRecharges() {
        ApiRequest().path("/api2/finance/pay/config").get(ApiRequest.Parameters(RechargeListResponse::class.java,
                desc = "充值列表")) {
            // A null config is stored as is, so observers may receive null.
            recharges.value = it.config
        }
    }
}
