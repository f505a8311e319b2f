/*
 * Adapts LiveRoomApi.apiBossMicQueue into a (String) -> String function object by delegation.
 */
package com.gz1918.gamecp.audio_room.live_room

private class ApiBossMicQueueRef(val api: LiveRoomApi) : (String) -> String by { api.apiBossMicQueue(it) }
