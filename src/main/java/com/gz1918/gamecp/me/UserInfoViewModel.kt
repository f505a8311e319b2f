/*
 * Holds profile LiveData for the own and viewed user and collects pending edits in baseInfo, keyed
 * by field key. updateBaseInfo records an edit, applies it to the userInfo object by reflection
 * and then calls emitInfo, which sends all pending edits as JSON in a PUT and clears them only on
 * success. getUserInfo must have filled userInfo before any update, since updates dereference it
 * with !!. getMyUserInfo re-reads the account's own info once per second while it looks unloaded.
 */
package com.gz1918.gamecp.me

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.QueryUserInfoCallback
import com.gz1918.gamecp.service.user.UserBaseInfo

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class UserInfoViewModel(application: Application) : AndroidViewModel(application){
    val myInfo = MutableLiveData<UserBaseInfo>()
    val userInfo = MutableLiveData<UserBaseInfo>()
    var activeDate = MutableLiveData<String>()
    val gson by lazy{ Gson() }
    var tagsInfo = HashMap<String, List<String>>()
    var baseInfo = HashMap<String, Any>()
    /**
     * Counts polls in getMyUserInfo; it is never reset.
     */
    private var retryTime:Int =0
    var listener:updateStateListener? = null

    fun getMyUserInfo(){
        val myUserInfo = ServiceFactory.accountService.getMyUserInfo()
        myInfo.value = myUserInfo
        // A short_uid of 0 is treated as not yet loaded. Retries are scheduled while retryTime is
        // 0 through 5, so at most six follow-up reads happen.
        if(myUserInfo.u_base_info.short_uid == 0L){
            if(retryTime <= 5) {
                postDelayMainExecute(1_000) {
                    retryTime++
                    getMyUserInfo()
                }
            }
        }
    }

    fun getUserInfo(uid:String){
        // uid.toLong() throws NumberFormatException for a non-numeric string.
        ServiceFactory.userService.queryUserInfo(uid.toLong(), object : QueryUserInfoCallback {
            // A failed query leaves userInfo at its previous value.
            override fun onFailed(result: Int, error_msg: String) {
            }

            override fun onGetUserinfo(info: UserBaseInfo) {
                userInfo.value = info
            }
        })
    }

    private fun activeDate(uid:Long){
        val uids = arrayListOf(uid)
        // A single uid becomes a JSON array such as [42], and the response map is keyed by the uid
        // as a string.
        val uids_json = gson.toJson(uids)
        val request = ApiRequest().path("/api2/online/user_online")
        request.addParam("uids", uids_json)
            .get(object : ApiCallback<activeDataResponse> {
                override fun onResponse(response: activeDataResponse) {
                    // getValue throws NoSuchElementException if the response has no entry for this
                    // uid.
                    activeDate.value = response.data.getValue(uid.toString()).toString()
                }
            },activeDataResponse::class.java)
    }

    fun updateBaseInfo(infoKey:String, newValue:String){
        // An empty value is neither recorded nor applied locally, and no request is sent.
        if(newValue.isEmpty()){
            return
        }
        // Avatar edits are sent under the AVATAR key; sex edits change the local object but are
        // not added to baseInfo.
        if(infoKey == UserBaseInfoKey.HEADIMAGE.key){
            baseInfo[UserBaseInfoKey.AVATAR.key] = newValue
        }
        else if(infoKey != UserBaseInfoKey.SEX.key){
            baseInfo[infoKey] = newValue
        }

        // Looks up a setter named "set" plus the key with one String parameter; getMethod throws
        // NoSuchMethodException if none matches.
        userInfo.value!!.let{
            //通过反射调用对应字段的setter
            "set$infoKey".let { methodName ->
                val method = it.u_base_info.javaClass.getMethod(methodName, String::class.java)
                method.invoke(it.u_base_info, newValue)
            }
            // Reassigning the same object re-notifies userInfo observers.
            userInfo.value = it
        }
        emitInfo()
    }

    fun updatePositionInfo(province:String, city:String){
        // Each call emits, so this can send two PUTs; baseInfo is cleared only on a response, so
        // the second may carry both values.
        updateBaseInfo(UserBaseInfoKey.PROVINCE.key, province)
        updateBaseInfo(UserBaseInfoKey.CITY.key, city)
    }

    fun emitInfo(){
        // With nothing pending, no request is made.
        if(baseInfo.size == 0){
            return
        }

        val user_info_json = gson.toJson(baseInfo)
        // The target uid comes from the account service, not from the userInfo object.
        val myInfo = ServiceFactory.accountService.getMyUserInfo()
        val uid = myInfo.u_base_info.uid
        val request = ApiRequest().path("/api2/user/user/$uid")
        request.addParam("u_base_info", user_info_json)
            .PUT(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) {
                    // Cleared only on success; on failure the edits stay pending, so hasChanged
                    // stays true and the next emit resends them.
                    baseInfo = HashMap()
                    // Pushes the locally edited userInfo to the account service as the new own
                    // profile.
                    ServiceFactory.accountService.updateMyUserInfo(userInfo.value!!)
                    listener?.onUpdateSuccess()
                    EventBus.getDefault().post(MyInfoUpdatedEvent(true))
                }

                override fun onFailure(call: Call, e: Exception) {
                    super.onFailure(call, e)
                    listener?.onUpdateFailed()
                }

                override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                    super.onInvalidResponse(call, code, msg, subMsg)
                    listener?.onUpdateFailed()
                }
            }, BaseApiResponse::class.java)
    }

    fun hasChanged():Boolean{
        return baseInfo.size != 0
    }

    fun resetBaseInfo(){
        // Re-queries the own profile into userInfo, replacing local edits there; baseInfo is not
        // cleared here.
        getUserInfo(ServiceFactory.accountService.getMyUid().toString())
    }
}
