/*
 * Adapts LiveRoomApi.apiReqBossMic into a (String) -> String function object by delegation.
 */
package com.gz1918.gamecp.audio_room.live_room

private class ApiReqBossMicRef(val api: LiveRoomApi) : (String) -> String by { api.apiReqBossMic(it) }
