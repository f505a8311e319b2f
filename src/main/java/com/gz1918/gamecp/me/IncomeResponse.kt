/*
 * Numeric codes for the currency types and balance change reasons described in the notes below.
 */
package com.gz1918.gamecp.me

const val CURRENTCY_GEM = 1
const val CURRENTCY_CHARM = 2
const val REASON_ORDER = 1
const val REASON_WITHDRAW = 2
const val REASON_BACK = 3
const val REASON_CHARM = 4
const val REASON_CHARM_WITHDRAW = 5
//当前货币类型 1 为宝石 2 为魅力值
//变动理由1.声音充值,2.提现用掉,3.退款扣掉,4.魅力值转入,5.魅力值提现
