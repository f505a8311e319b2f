package com.gz1918.gamecp.common.net.http_api

//接口成功
const val API_CODE_SUCCESS = 0

//接口token过期
const val API_CODE_EXPIRED_TOKEN = 20

//接口被踢下线
const val API_CODE_KICKED = 21

//接口冻结账号
const val API_CODE_FREEZE_ACCOUNT = 22

//接口无效token
const val API_CODE_INVALID_TOKEN = 24

//麦位已满
const val HTTP_EC_MIC_SITE_FULL = 12010

//数据库中无数据
const val HTTP_EC_DB_NO_DATA = 6000

//已经在排麦中
const val HTTP_EC_ALREADY_IN_QUEUE = 12101

//不在排麦中
const val HTTP_EC_NOT_IN_QUEUE = 12102

//未实名认证
const val HTTP_EC_RP_NOT_PASS = 13202
