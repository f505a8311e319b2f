/*
 * Lists the stages of sending a message, including upload and two failure kinds.
 */
package com.gz1918.gamecp.session

enum class SendStatus {
    Sending,
    Uploading,
    Success,
    FailedUpload,
    FailedSend,
}
