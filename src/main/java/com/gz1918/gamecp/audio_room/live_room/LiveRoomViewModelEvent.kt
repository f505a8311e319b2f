/*
 * Holds only a reference to a LiveRoomViewModel and has no behavior.
 */
package com.gz1918.gamecp.audio_room.live_room

class LiveRoomViewModelEvent(val viewModel: LiveRoomViewModel)
