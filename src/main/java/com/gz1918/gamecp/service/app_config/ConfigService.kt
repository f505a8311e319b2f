/*
 * Fetches three configuration lists over HTTP (game types, tags and gifts) and keeps the latest of
 * each in memory. Lookups search only those copies, so each returns nothing useful until its fetch
 * has answered. Game type lists are also pushed to a LiveData for observers. A fixed list of
 * support QQ numbers is served at random.
 */
package com.gz1918.gamecp.service.app_config

import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.audio_room.ktv_room.KtvProp
import com.gz1918.gamecp.common.net.http_api.ApiRequest

import java.util.Random

class ConfigService {

    private var serviceConfigList: List<GameTypeConfig> = emptyList()
    val getServiceConfigList: List<GameTypeConfig>
        get() =  serviceConfigList

    val serviceConfigListLiveData = MutableLiveData<List<GameTypeConfig>>()

    private var serviceTagList: List<GameTagConfig> = emptyList()

    //客服QQ列表
    private val helpQQList: ArrayList<String> = arrayListOf("10000001",
        "10000002")

    private var giftList: MutableList<GiftItem> = mutableListOf()

    fun fetchGameList() {
        ApiRequest().path("/api2/finance/product/config")
            .get(ApiRequest.Parameters(GameTypeReponse::class.java, desc = "获取服务配置")) {
                // A null product_config leaves both the stored list and the LiveData unchanged.
                if (it.product_config != null) {
                    serviceConfigList = it.product_config!!
                    serviceConfigListLiveData.postValue(it.product_config)
                }
            }
    }

    fun serviceConfigForName(name: String): GameTypeConfig {
        // Unknown names return a placeholder with an empty name and unit "局" instead of null, so
        // callers never need a null check.
        return serviceConfigList.find { it.name == name} ?: GameTypeConfig(name = "", unit = "局")
    }

    fun fetchGameTag() {
        ApiRequest().path("/api2/finance/config")
            .get(ApiRequest.Parameters(GameTagResponse::class.java, desc = "获取服务标签配置")) {
                // A response without configs keeps the previous tag list.
                it.configs?.let {
                    serviceTagList = it
                }
            }
    }

    fun serviceTagFroName(name: String): GameTagConfig? {
        return serviceTagList.find { it.name == name }
    }

    fun getHelpQQ(): String? {
        if (helpQQList.isEmpty()) {
            return null
        }
        // Picks a uniformly random index; with the two numbers here, each comes back about half
        // the time.
        val randomIndex = Random().nextInt(helpQQList.size)
        return helpQQList[randomIndex]
    }

    fun fetchGiftList() {
        ApiRequest().path("/api2/finance/gifts")
            .get(ApiRequest.Parameters(GiftListResponse::class.java, desc = "获取礼物列表")) {
                // The list is rebuilt on each response: two built-in KtvProp gifts first, then the
                // server's gifts. Because giftItemWithId returns the first match, a built-in gift
                // wins over a duplicate id.
                giftList.clear()
                giftList.add(KtvProp.flower)
                giftList.add(KtvProp.egg)
                if (it.gifts != null) {
                    giftList.addAll(it.gifts)
                }
            }
    }

    fun visibleGiftList(): List<GiftItem> {
        // Built-in gifts appear only if their status also equals GIFT_STATUS_VISIBLE.
        return giftList.filter { it.status == GIFT_STATUS_VISIBLE }
    }

    fun giftItemWithId(giftId: String): GiftItem? {
        return giftList.find { it.gift_id == giftId }
    }
}
