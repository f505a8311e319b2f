package com.gz1918.gamecp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gz1918.gamecp.component.CPCustomDialog
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.home_page.MomentSquareFragment
import com.gz1918.gamecp.home_page.comments.CommentReplyActivity
import com.gz1918.gamecp.home_page.comments.MomentCommentsViewModel
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.moment.publish.PublishMomentActivity
import com.gz1918.gamecp.moment.publish.TakePhotoFragment
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.session.ChatActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Issue 10: the moments feed, a moment's detail, comments and replies, publishing. */
class MomentJobsTest : AppTest() {

    @Before
    fun noCommentsBoardLeft() {
        // The detail screen keeps its comments board in a static slot until it is destroyed.
        MomentCommentsViewModel.destroyInstance()
        // A crash is printed and the test fails on its wait, instead of the crash reporter ending the test run.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("UNCAUGHT in $t"); e.printStackTrace() }
    }

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    @After
    fun restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    // ------------------------------------------------------------------ helpers

    /** storedLogin, also giving the token (for setting up the backend as that user). */
    private fun login(phone: String, nick: String): Pair<Long, String> {
        val (uid, token) = backend.createUser(phone, nick, 0)
        ServiceFactory.accountService.setAccountToken(uid.toLong(), token)
        Thread { ServiceFactory.accountService.saveAccountToken() }.apply { start(); join() }
        return uid.toLong() to token
    }

    /** A form POST to the backend as the given user, outside the app. */
    private fun post(uid: Long, token: String, path: String, vararg params: Pair<String, String>): String {
        val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(backend.httpUrl() + path).post(form)
            .header("X-App-Token", token).header("X-App-Uid", uid.toString()).build()
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    private fun publishOutside(uid: Long, token: String, content: String) =
        post(uid, token, "/api2/moments/publish", "content" to content)

    /** The intent of the activity of class [cls] that the app started (others started meanwhile are passed by). */
    private fun started(cls: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component?.className == cls.name) intent = next
            intent != null
        }
        return intent!!
    }

    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    private fun home(): HomePageActivity {
        launch()
        return open(HomePageActivity::class.java)
    }

    /** The feed on home tab 1, once its first page is shown. */
    private fun feed(home: HomePageActivity, firstPage: Int): RecyclerView {
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_party
        val square = home.supportFragmentManager.fragments.filterIsInstance<MomentSquareFragment>().single()
        val list = square.requireView().findViewById<RecyclerView>(R.id.moment_recycler_view)
        waitUntil("the feed's first page") { list.adapter?.itemCount == firstPage && list.childCount > 0 }
        return list
    }

    private fun feedTexts(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.text_view)?.text?.toString()
    }

    /** The feed card showing [content], scrolled into view. */
    private fun feedCard(list: RecyclerView, content: String): View {
        list.scrollBy(0, -100000)
        var card: View? = null
        waitUntil("the card '$content'") {
            card = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.text_view)?.text?.toString() == content }
            if (card == null) list.scrollBy(0, 120)
            card != null
        }
        return card!!
    }

    /** A vertical drag on the refresh layout, as a finger pulls it. */
    private fun drag(layout: View, fromY: Float, toY: Float) {
        val x = layout.width / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            .also { layout.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, fromY)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10)
        send(MotionEvent.ACTION_UP, toY)
    }

    private fun refreshLayoutOf(list: RecyclerView) = generateSequence(list.parent) { it.parent }
        .filterIsInstance<TwinklingRefreshLayout>().first()

    private fun openFromFeed(list: RecyclerView, content: String): TrendDetailActivity {
        feedCard(list, content).findViewById<View>(R.id.card).performClick()
        val detail = open(TrendDetailActivity::class.java)
        waitUntil("the moment '$content' on its detail") { visibleTexts(detail).contains(content) }
        return detail
    }

    private fun detailRow(detail: TrendDetailActivity, position: Int): View {
        val list = detail.findViewById<RecyclerView>(R.id.trend_detail_recycler)
        var row: View? = null
        waitUntil("detail row $position") {
            row = list.findViewHolderForAdapterPosition(position)?.itemView
            if (row == null) list.scrollToPosition(position)
            row != null
        }
        return row!!
    }

    private fun popupView(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    private fun dialog(activity: AppCompatActivity): View {
        var dialog: CPCustomDialog? = null
        waitUntil("the app's dialog") {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<CPCustomDialog>().lastOrNull()
            dialog?.view != null || dialog?.dialog?.window?.decorView != null
        }
        return dialog!!.view ?: dialog!!.dialog!!.window!!.decorView
    }

    private fun sendOnBar(detail: TrendDetailActivity, text: String) {
        val bar = detail.findViewById<View>(R.id.emoji_edit_bar)
        bar.findViewById<EditText>(R.id.editInput).setText(text)
        bar.findViewById<View>(R.id.send_button).performClick()
    }

    private fun state(momentId: String) = backend.momentState(momentId)

    // ------------------------------------------------------------------ job 1: the feed

    @Test
    fun feedPagesByLastIdRefreshesLikesAndOpensAMoment() {
        val (me, token) = login("13900001001", "刷动态")
        // 4 seed moments and 8 more: a page of 10, then 2
        for (i in 1..8) publishOutside(me, token, "第${i}条")
        val home = home()
        val list = feed(home, 10)
        assertEquals("第8条", feedTexts(list).first())

        val refresh = refreshLayoutOf(list)
        list.scrollBy(0, 100000)
        drag(refresh, refresh.height * 0.8f, refresh.height * 0.8f - 400)
        waitUntil("the second page") { list.adapter?.itemCount == 12 }

        publishOutside(me, token, "刚发的")
        list.scrollBy(0, -100000)
        drag(refresh, refresh.height * 0.2f, refresh.height * 0.2f + 400)
        waitUntil("the refreshed first page") { list.adapter?.itemCount == 10 && feedTexts(list).firstOrNull() == "刚发的" }

        feedCard(list, "刚发的").findViewById<View>(R.id.like_icon).performClick()
        val id = backend.momentIds(me).last()
        waitUntil("the like in the backend") { state(id)!!.contains("\"likes\":\"[$me]\"") }
        waitUntil("the like on the card") { feedCard(list, "刚发的").findViewById<TextView>(R.id.like_count).text.toString() == "1" }

        val detail = openFromFeed(list, "刚发的")
        assertTrue(visibleTexts(detail).contains("刷动态"))
    }

    // ------------------------------------------------------------------ job 2: the detail

    @Test
    fun detailShowsImagesAndTopicLikesUnlikesReportsSharesAndChats() {
        val (me, _) = login("13900001002", "看详情")
        val list = feed(home(), 4)
        val detail = openFromFeed(list, "今晚八点语音房见，王者五排来人！")
        assertTrue(visibleTexts(detail).contains("王者荣耀"))
        val slider = detailRow(detail, 0).findViewById<com.daimajia.slider.library.SliderLayout>(R.id.trend_detail_slider)
        assertTrue(slider != null)

        val info = detailRow(detail, 1)
        info.findViewById<View>(R.id.like_icon).performClick()
        waitUntil("liked") { detailRow(detail, 1).findViewById<TextView>(R.id.like_count).text.toString() == "1" }
        assertTrue(state("900001")!!.contains("\"likes\":\"[$me]\""))
        detailRow(detail, 1).findViewById<View>(R.id.like_icon).performClick()
        waitUntil("unliked") { detailRow(detail, 1).findViewById<TextView>(R.id.like_count).text.toString() == "0" }
        assertTrue(state("900001")!!.contains("\"likes\":\"[]\""))

        // not my moment: the panel offers report, not delete
        detail.findViewById<View>(R.id.btn_more_black).performClick()
        assertEquals(View.GONE, popupView().findViewById<View>(R.id.btn_delete).visibility)
        popupView().findViewById<View>(R.id.btn_report).performClick()
        val actions = detail.findViewById<ViewGroup>(R.id.actions_layout)
        (0 until actions.childCount).map { actions.getChildAt(it) }.first { it is TextView }.performClick()
        waitUntil("the report toast") { ShadowToast.getTextOfLatestToast() == "我们已收到你的举报信息~" }
        assertTrue(backend.reports(), backend.reports().contains("900001"))

        detail.findViewById<View>(R.id.btn_more_black).performClick()
        popupView().findViewById<View>(R.id.share_qq).performClick()
        assertTrue(ShadowLog.getLogsForTag("ShareAction").any { it.msg.contains("QQ") && it.msg.contains("今晚八点") })

        detailRow(detail, 1).findViewById<View>(R.id.chat_icon).performClick()
        val chat = started(ChatActivity::class.java)
        assertTrue(chat.extras.toString(), chat.extras!!.keySet().any { chat.extras!!.get(it).toString() == "100001" })
    }

    @Test
    fun deletingMyOwnMomentTakesItFromTheBackendAndTheFeed() {
        val (me, token) = login("13900001003", "删动态")
        publishOutside(me, token, "要删的")
        val list = feed(home(), 5)
        val detail = openFromFeed(list, "要删的")
        waitUntil("my moment's more button") { detail.findViewById<View>(R.id.btn_more).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.btn_more).performClick()
        assertEquals(View.GONE, popupView().findViewById<View>(R.id.btn_report).visibility)
        popupView().findViewById<View>(R.id.btn_delete).performClick()
        dialog(detail).findViewById<View>(R.id.btn_confirm).performClick()
        val id = backend.momentIds(me).single()
        waitUntil("deleted in the backend") { state(id)!!.contains("\"deleted\":true") }
        assertTrue(detail.isFinishing)
        waitUntil("gone from the feed") { list.adapter?.itemCount == 4 }
        assertTrue(!feedTexts(list).contains("要删的"))
    }

    @Test
    fun aMomentDeletedMeanwhileShowsTheDeletedDialogAndCloses() {
        login("13900001004", "晚到的")
        val list = feed(home(), 4)
        post(100001, "seed-token-100001", "/api2/moments/delete", "moment_id" to "900004", "to_uid" to "100001")
        feedCard(list, "周末愉快~").findViewById<View>(R.id.card).performClick()
        val detail = open(TrendDetailActivity::class.java)
        val dialog = dialog(detail)
        assertEquals("动态已删除", dialog.findViewById<TextView>(R.id.txt_message).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(detail.isFinishing)
    }

    // ------------------------------------------------------------------ job 3: comments

    @Test
    fun commentLikeACommentAndReplyToIt() {
        val (me, _) = login("13900001005", "评论的人")
        val list = feed(home(), 4)
        val detail = openFromFeed(list, "吃鸡十连胜，求夸")

        detail.findViewById<View>(R.id.trend_detail_comment_bar).performClick()
        sendOnBar(detail, "厉害")
        waitUntil("the comment in the backend") { state("900002")!!.contains("厉害 likes=[]") }
        waitUntil("the comment on the screen") {
            detailRow(detail, 2).findViewById<TextView>(R.id.comment_content).text.toString() == "厉害"
        }
        assertEquals("1条", detailRow(detail, 1).findViewById<TextView>(R.id.comments_count).text.toString())

        detailRow(detail, 2).findViewById<View>(R.id.comment_like).performClick()
        waitUntil("the comment's like") { state("900002")!!.contains("厉害 likes=[$me]") }
        waitUntil("the like count on the row") { detailRow(detail, 2).findViewById<TextView>(R.id.reply_count).text.toString() == "1" }

        detailRow(detail, 2).findViewById<View>(R.id.comment_content).performClick()
        sendOnBar(detail, "谢谢夸奖")
        waitUntil("the reply in the backend") { state("900002")!!.contains("replies=[谢谢夸奖]") }
        waitUntil("the reply under the comment") {
            detailRow(detail, 2).findViewById<TextView>(R.id.replayNum).text.toString() == "查看1条回复"
        }

        detailRow(detail, 2).findViewById<View>(R.id.commentReplayC).performClick()
        val replies = open(CommentReplyActivity::class.java)
        waitUntil("the reply on the reply screen") { visibleTexts(replies).any { it.contains("谢谢夸奖") } }
    }

    // ------------------------------------------------------------------ job 4: publishing

    @Test
    fun publishAPhotoFromTheCameraWithCaptionAndTopic() {
        val (me, _) = login("13900001006", "发动态")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO)
        // the device's pictures folder, where the camera page saves its photo
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs()
        val home = home()
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_self
        waitUntil("my avatar") { home.findViewById<View>(R.id.self_small_avatar)?.hasOnClickListeners() == true }
        home.findViewById<View>(R.id.self_small_avatar).performClick()
        val userHome = open(UserHomeActivity::class.java)
        userHome.findViewById<View>(R.id.home_publish).performClick()
        val publish = open(PublishMomentActivity::class.java)

        publish.findViewById<View>(R.id.take_photo).performClick()
        val camera = publish.supportFragmentManager.fragments.filterIsInstance<TakePhotoFragment>().single()
        waitUntil("the camera page") { camera.view?.findViewById<View>(R.id.take)?.isShown == true }
        camera.requireView().findViewById<View>(R.id.take).performClick()
        waitUntil("the photo taken") { camera.requireView().findViewById<View>(R.id.confirm_container).isShown }
        camera.requireView().findViewById<View>(R.id.confirm).performClick()
        waitUntil("the caption page") { publish.findViewById<View>(R.id.publish_btn)?.isShown == true }

        publish.findViewById<EditText>(R.id.content_edit).setText("新拍的照片")
        val topics = publish.findViewById<ViewGroup>(R.id.topic_view)
        val topic = topics.getChildAt(0)
        val topicName = topic.findViewById<TextView>(R.id.topic_item).text.toString()
        topic.performClick()
        publish.findViewById<View>(R.id.publish_btn).performClick()

        waitUntil("the moment in the backend", 25) { backend.momentIds(me).isNotEmpty() }
        val moment = state(backend.momentIds(me).single())!!
        assertTrue(moment, moment.contains("新拍的照片") && moment.contains("[$topicName]") && moment.contains("\"img\":\"[https://"))
        waitUntil("the publish page closes") { publish.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val list = feed(home, 4)
        val refresh = refreshLayoutOf(list)
        drag(refresh, refresh.height * 0.2f, refresh.height * 0.2f + 400)
        waitUntil("the new moment in the feed") { feedTexts(list).firstOrNull() == "新拍的照片" }
    }
}
