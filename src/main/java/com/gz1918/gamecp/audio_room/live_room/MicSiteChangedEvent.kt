/*
 * Carries a mic seat number and that seat's optional MicInfo as an event.
 */
package com.gz1918.gamecp.audio_room.live_room

class MicSiteChangedEvent(val micSite: Int, val micInfo: MicInfo? = null)
