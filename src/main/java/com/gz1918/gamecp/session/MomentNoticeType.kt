/*
 * Two notice kinds, like then comment, whose ordinals follow declaration order.
 */
package com.gz1918.gamecp.session

enum class MomentNoticeType{
    MOMENT_NOTICE_LIKE,
    MOMENT_NOTICE_COMMENT
}
