/*
 * Adapts LiveRoomApi.apiClearBossMic into a (String) -> String function object by delegation.
 */
package com.gz1918.gamecp.audio_room.live_room

private class ApiClearBossMicRef(val api: LiveRoomApi) : (String) -> String by { api.apiClearBossMic(it) }
