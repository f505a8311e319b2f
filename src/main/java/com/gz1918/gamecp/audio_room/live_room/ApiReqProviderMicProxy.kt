/*
 * Bound function reference to LiveRoomApi.apiReqProviderMic that forwards one string to the
 * constructor's api and returns its string result.
 */
package com.gz1918.gamecp.audio_room.live_room

import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

internal class ApiReqProviderMicProxy(api: LiveRoomApi) :
    FunctionReference(1, api), (String) -> Any? {
    override val name: String
        get() = "apiReqProviderMic"

    /**
     * Reflection reports LiveRoomApi as the owner.
     */
    override fun getOwner(): KDeclarationContainer = LiveRoomApi::class

    override fun getSignature(): String = "apiReqProviderMic(Ljava/lang/String;)Ljava/lang/String;"

    override fun invoke(p1: String): String {
        return (receiver as LiveRoomApi).apiReqProviderMic(p1)
    }

}
