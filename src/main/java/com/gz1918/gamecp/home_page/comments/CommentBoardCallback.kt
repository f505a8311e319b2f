/*
 * Declares a single hook, hideCommentsBoard, for a host to implement.
 */
package com.gz1918.gamecp.home_page.comments

interface CommentBoardCallback {
    fun hideCommentsBoard()
}
