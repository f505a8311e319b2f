/*
 * Shared network constants: the names and fixed values of the common HTTP request headers, grouped
 * into app information and authentication, plus the close code used when closing the server
 * connection.
 */
package com.gz1918.gamecp.common.net

//公共请求头
//---------- app信息 ----------
const val WEB_HEADER_APPID = "X-Appid"    //appid
const val WEB_HEADER_APPID_VALUE = "10004"
const val WEB_HEADER_CLIENT_TYPE = "X-Client-Type" //客户端类型
const val WEB_HEADER_CLIENT_TYPE_VALUE = "4"
const val WEB_HEADER_APP_MAJOR_VER = "X-App-Major-Ver" //app大版本号
const val WEB_HEADER_APP_MINOR_VER = "X-App-Minor-Ver" //app小版本号
const val WEB_HEADER_APP_REVISE_VER = "X-App-Revise-Ver" //app修正版本号
const val WEB_HEADER_APP_VERSION_CODE = "X-App-Version-Code" //app版本号

//---------- 认证信息 ----------
const val WEB_HEADER_UID = "X-App-Uid" //用户id
const val WEB_HEADER_TOKEN = "X-App-Token" //用户token

//服务端连接关闭码
const val NORMAL_CLOSURE_STATUS = 1000
