/*
 * An EventBus event with no fields, received by CallRoomViewModel.onPeerHang.
 */
package com.gz1918.gamecp.audio_room.call_room

class PeerHangEvent
