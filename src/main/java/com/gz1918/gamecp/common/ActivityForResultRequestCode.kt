/*
 * Gives each activity-for-result request a distinct integer code offset from 10000.
 */
package com.gz1918.gamecp.common

enum class ActivityForResultRequestCode {
    SelectAlbumFile, EditRoomInfo, SystemImageCapture, RequestOverlayWindow, BaseNotification, EndFlag;

    fun code(): Int {
        // The code is the ordinal plus 10000, so SelectAlbumFile gives 10000 and EndFlag gives
        // 10005.
        return this.ordinal + 10000
    }
}
