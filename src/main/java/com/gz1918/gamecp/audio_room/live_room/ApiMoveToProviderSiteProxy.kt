/*
 * Bound function reference to LiveRoomApi.apiMoveToProviderSite, letting the call be passed around
 * as a (String) -> Any? while reflection still reports its name and owner.
 */
package com.gz1918.gamecp.audio_room.live_room

import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

internal class ApiMoveToProviderSiteProxy(api: LiveRoomApi) :
    FunctionReference(1, api), (String) -> Any? {
    override val name: String
        get() = "apiMoveToProviderSite"

    override fun getOwner(): KDeclarationContainer = LiveRoomApi::class

    override fun getSignature(): String = "apiMoveToProviderSite(Ljava/lang/String;)Ljava/lang/String;"

    override fun invoke(p1: String): String {
        // The receiver is the api given at construction.
        return (receiver as LiveRoomApi).apiMoveToProviderSite(p1)
    }

}
