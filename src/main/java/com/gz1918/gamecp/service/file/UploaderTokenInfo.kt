/*
 * Temporary credential fields from the backend; beginTime and expiredTime become the
 * SessionQCloudCredentials time window.
 */
package com.gz1918.gamecp.service.file

data class UploaderTokenInfo(
    val sessionToken: String,
    val tmpSecretId: String,
    val tmpSecretKey: String,
    val expiredTime: Long,
    val beginTime: Long
)
