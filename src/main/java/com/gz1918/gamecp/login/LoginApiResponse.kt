/*
 * Declares named integer sub-code constants for third-party login responses.
 */
package com.gz1918.gamecp.login

const val THIRD_PART_LOGIN_SUB_CODE_PHONE_BIND = 13200
const val THIRD_PART_LOGIN_SUB_CODE_BIND_PHONE = 10
const val THIRD_PART_LOGIN_SUB_CODE_SUCCESS = 0
const val THIRD_PART_LOGIN_SUB_CODE_OLD_BIND_PHONE = 11
