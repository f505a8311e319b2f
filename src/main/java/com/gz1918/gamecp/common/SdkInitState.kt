/*
 * Lists the SDK initialization states: not yet started, succeeded or failed.
 */
package com.gz1918.gamecp.common

enum class SdkInitState {
    NotInit, InitOk, InitFail
}
