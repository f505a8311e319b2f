/*
 * Bound function reference to LiveRoomApi.apiClearProviderMic that passes its string argument to
 * the constructor's api and returns that call's string.
 */
package com.gz1918.gamecp.audio_room.live_room

import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

internal class ApiClearProviderMicProxy(api: LiveRoomApi) :
    FunctionReference(1, api), (String) -> Any? {
    override val name: String
        get() = "apiClearProviderMic"

    override fun getOwner(): KDeclarationContainer = LiveRoomApi::class

    /**
     * The JVM descriptor must match the target: one String parameter, String return.
     */
    override fun getSignature(): String = "apiClearProviderMic(Ljava/lang/String;)Ljava/lang/String;"

    override fun invoke(p1: String): String {
        return (receiver as LiveRoomApi).apiClearProviderMic(p1)
    }

}
