/*
 * Holds the comment list and the selected comment for one moment as LiveData, and keeps them in
 * step with the server. fetchMore pages comments in by offset. postComment puts a new comment at
 * the front of the list. opLikeComment and postReply change a comment object in place once their
 * request succeeds, then reassign the LiveData so observers redraw. postReply acts on
 * current_comment, so selectComment must run before it. A single shared instance lives in the
 * companion, created with createInstance and released with destroyInstance.
 */
package com.gz1918.gamecp.home_page.comments

import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

import okhttp3.Call

class MomentCommentsViewModel(val momentId: String) {
    private val TAG = "MomentCommentsViewModel"

    /**
     * Stops overlapping page requests; each of the three callback paths clears it again.
     */
    private var isFetching = false
    val comments = MutableLiveData<List<MomentComment>>()
    // 当前显示的comment
    val current_comment = MutableLiveData<MomentComment>()

    init {
        // Starts as an empty list so the !! reads below never fail before the first page arrives.
        comments.value = listOf()
    }

    fun fetchMore(count: Int = 10, callback: () -> Unit = {}) {
        if (isFetching) {
            return
        }
        isFetching = true

        // The offset is the number already loaded: with 20 comments and the default count of 10,
        // the request asks for items 20 to 29.
        val size = comments.value!!.size

        Log.d(TAG, "fetchMore")
        ApiRequest()
                .path("/api2/moments/hot/comment")
                .addParam("moment_id", momentId)
                .addParam("offset", size)
                .addParam("count", count)
                .get(object : ApiCallback<MomentCommentsResponse> {
                    override fun onResponse(response: MomentCommentsResponse) {
                        // A null page leaves the list untouched but still completes the call.
                        if (response.moment_detail != null) {
                            // Builds a new list with the page appended after the comments already
                            // shown.
                            val list:MutableList<MomentComment> = comments.value!!.toMutableList()
                            list.addAll(response.moment_detail)
                            comments.value = list
                        }

                        // callback runs before isFetching is cleared, so a fetchMore started from
                        // inside callback returns at once.
                        callback()
                        isFetching = false
                    }

                    override fun onFailure(call: Call, e: Exception) {
                        super.onFailure(call, e)
                        // Failures still invoke callback and release the guard, so a later
                        // fetchMore can retry.
                        callback()
                        isFetching = false
                    }

                    override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                        super.onInvalidResponse(call, code, msg, subMsg)
                        callback()
                        isFetching = false
                    }
                }, MomentCommentsResponse::class.java)
    }

    /**
     * select current comment
     */
    fun selectComment(commentId: String) {
        // get the target
        val value = comments.value!!
        // Matches by comment_id; an unknown id only logs and leaves the previous selection in
        // place.
        val comment = value.find { comment -> comment.comment_id == commentId }
        if (comment == null) {
            Log.e(TAG, "can't find comment $commentId")
            return
        }

        // select
        current_comment.value = comment
    }

    fun opLikeComment(commentId: String) {
        Log.d(TAG, "likeComment")
        // get the target
        val value = comments.value!!
        // The comment found here is the same object held in the list, so the callbacks below
        // change it in place.
        val comment = value.find { comment -> comment.comment_id == commentId }
        if (comment == null) {
            Log.e(TAG, "can't find comment $commentId")
            return
        }

        // operate like/dislike
        // change like data once the request succeeds
        if (comment.if_like) {
            // dislike
            ApiRequest()
                    .path("/api2/moments/cancel/like")
                    .addParam("moment_id", momentId)
                    .addParam("like_id", comment.comment_id)
                    .addParam("uid", comment.user_info.uid)
                    .addParam("style", 1)
                    .PUT(object : ApiCallback<BaseApiResponse> {
                        override fun onResponse(response: BaseApiResponse) {
                            // Count and flag change only in this success callback, after the
                            // server has accepted the cancel.
                            comment.likes -= 1
                            comment.if_like = false
                            // Reassigns the same list so observers redraw with the changed
                            // comment.
                            comments.value = value
                        }
                    }, BaseApiResponse::class.java)

        } else {
            // like
            ApiRequest()
                    .path("/api2/moments/like")
                    .addParam("moment_id", momentId)
                    .addParam("like_id", comment.comment_id)
                    .addParam("uid", comment.user_info.uid)
                    .addParam("style", 3)
                    .PUT(object : ApiCallback<BaseApiResponse> {
                        override fun onResponse(response: BaseApiResponse) {
                            comment.likes += 1
                            comment.if_like = true
                            comments.value = value
                        }
                    }, BaseApiResponse::class.java)
        }

        // Runs right after the request is sent and before any response, re-emitting the list
        // unchanged.
        comments.value = value
    }

    fun postComment(content: String, uid: String) {
        ApiRequest()
                .path("/api2/moments/reply")
                .addParam("moment_id", momentId)
                .addParam("uid", uid)
                .addParam("comment_content", content)
                .post(object : ApiCallback<PostCommentResponse> {
                    override fun onResponse(response: PostCommentResponse) {
                        // Builds the comment locally from the posted text and the id the server
                        // returns, with the time in seconds since the epoch, instead of fetching
                        // it again.
                        val comment = MomentComment(response.comment_id,
                                content,
                                null,
                                (System.currentTimeMillis() / 1000).toInt(),
                                myCommentInfo(),
                                false,
                                0)

                        val value = comments.value!!

                        val list = value.toMutableList()
                        // Index 0 puts the new comment first, ahead of the paged comments.
                        list.add(0, comment)
                        comments.value = list
                    }
                }, PostCommentResponse::class.java)
    }

    fun postReply(content: String, replyToUid: String? = null) {
        val list = comments.value!!
        // current_comment must already be set by selectComment, or the !! throws.
        val comment_id = current_comment.value!!.comment_id

        // Looks the selected comment up again by id, so a selection no longer in the list only
        // logs.
        val comment = list.find { comment -> comment.comment_id == comment_id }
        if (comment == null) {
            Log.e(TAG, "can't find comment $comment_id")
            return
        }

        // find nick if uid is set
        var replyNick = ""
        // With no break, the last reply by replyToUid supplies the nick; if none matches or
        // replyToUid is null, replyNick stays empty.
        if (replyToUid != null && comment.comment_reply != null) {
            for (reply in comment.comment_reply!!) {
                if (reply.reply_user_info.uid == replyToUid) {
                    replyNick = reply.reply_user_info.nick
                }
            }
        }

        ApiRequest()
                .path("/api2/moments/reply/comment")
                .addParam("moment_id", momentId)
                .addParam("comment_uid", comment.user_info.uid)
                .addParam("comment_id", comment.comment_id)
                .addParam("reply_content", content)
                .addParam("reply_to_uid", replyToUid ?: comment.user_info.uid)
                .addParam("reply_nick", replyNick)
                .post(object : ApiCallback<PostCommentResponse> {
                    override fun onResponse(response: PostCommentResponse) {
                        val reply = CommentReply(content,
                                (System.currentTimeMillis() / 1000).toInt(),
                                myCommentInfo(),
                                replyNick)

                        // A comment with no replies yet gets an empty list so the new reply can be
                        // added to it.
                        if (comment.comment_reply == null) {
                            comment.comment_reply = listOf()
                        }
                        val comment_reply = comment.comment_reply!!

                        val list = comment_reply.toMutableList()
                        // The newest reply goes first.
                        list.add(0, reply)

                        comment.comment_reply = list

                        // update current comment, which will triggle UI changes
                        current_comment.value = comment
                        // Emits a fresh copy of the list so list observers also pick up the
                        // changed replies.
                        comments.value = comments.value!!.toMutableList()
                    }
                }, PostCommentResponse::class.java)
    }

    companion object {
        var INSTANCE: MomentCommentsViewModel? = null

        fun createInstance(momentId: String): MomentCommentsViewModel {
            // Only one instance may exist at a time, so destroyInstance must run before another is
            // created. Kotlin's assert checks only when JVM assertions are enabled; otherwise the
            // old instance is simply replaced.
            assert(INSTANCE == null)
            INSTANCE = MomentCommentsViewModel(momentId)
            return INSTANCE!!
        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
