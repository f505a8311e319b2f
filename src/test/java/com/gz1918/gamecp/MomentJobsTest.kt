/*
 * Drives the app under Robolectric against the backend inherited from AppTest and checks the
 * moments features end to end: feed paging and refresh, the banner, a moment's detail, comments
 * and replies, and publishing from the camera, the album and the video recorder. Each test logs a
 * user in and seeds data through the backend or a fake media-store provider. It then starts
 * screens with the helpers, which take the intent the app started and build that activity from it,
 * and polls with waitUntil until the screen and the backend agree. started() consumes the
 * application's queue of started activities, so each open must come after the click that starts
 * that activity.
 */
package com.gz1918.gamecp

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import androidx.viewpager.widget.ViewPager
import com.daimajia.slider.library.SliderLayout
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gz1918.gamecp.component.CPCustomDialog
import com.gz1918.gamecp.component.album.AlbumFileListAdapter
import com.gz1918.gamecp.component.album.SelectedVideoPreviewActivity
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.home_page.MomentSquareFragment
import com.gz1918.gamecp.home_page.comments.CommentReplyActivity
import com.gz1918.gamecp.home_page.comments.MomentCommentsViewModel
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.home_page.trend_detail.TrendPlayer
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.moment.publish.MomentAlbumFragment
import com.gz1918.gamecp.moment.publish.PublishMomentActivity
import com.gz1918.gamecp.moment.publish.RecordVideoFragment
import com.gz1918.gamecp.moment.publish.TakePhotoFragment
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.session.ChatActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.wonderkiln.camerakit.CameraView
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast

/** The moments feed, a moment's detail, comments and replies, publishing. */
class MomentJobsTest : AppTest() {

    /**
     * Runs before each test, so no test inherits the comments board or the crash handling left by
     * the one before.
     */
    @Before
    fun noCommentsBoardLeft() {
        // The detail screen keeps its comments board in a static slot until it is destroyed.
        MomentCommentsViewModel.destroyInstance()
        // A crash is printed and the test fails on its wait, instead of the crash reporter ending the test run.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The handler in place is saved first so restoreHandler can put it back. The replacement
        // prints the thread and the stack trace on stderr and rethrows nothing.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("UNCAUGHT in $t"); e.printStackTrace() }
    }

    /**
     * The default handler that was in place before the test. It is null when none was set, and
     * passing null back clears the default again.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    @After
    fun restoreHandler() {
        // JUnit runs @After whether the test passed or failed, so the replaced handler never
        // outlives its test.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    // ------------------------------------------------------------------ helpers

    /** storedLogin, also giving the token (for setting up the backend as that user). */
    private fun login(phone: String, nick: String): Pair<Long, String> {
        // The backend creates the user and returns its uid and token. storeToken hands that login
        // to the app, so tests call this before home() launches it.
        val (uid, token) = backend.createUser(phone, nick, 0)
        storeToken(uid.toLong(), token)
        // The uid comes back as a Long because post, momentIds and the JSON checks all work with
        // Long uids.
        return uid.toLong() to token
    }

    /** A form POST to the backend as the given user, outside the app. */
    private fun post(uid: Long, token: String, path: String, vararg params: Pair<String, String>): String {
        // Each pair becomes one form field, in the order given. With no pairs the form is simply
        // empty.
        val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        // The token and uid travel as headers, so the backend treats the request as coming from
        // that user without the app taking part.
        val request = Request.Builder().url(backend.httpUrl() + path).post(form)
            .header("X-App-Token", token).header("X-App-Uid", uid.toString()).build()
        // execute() blocks until the reply arrives, and use closes the response afterwards. The
        // body is returned whatever the HTTP status, and body()!! throws if the response has none.
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    /**
     * Publishes a text-only moment as the user. The backend's reply is returned, but the tests
     * ignore it.
     */
    private fun publishOutside(uid: Long, token: String, content: String) =
        post(uid, token, "/api2/moments/publish", "content" to content)

    /** The intent of the activity of class [cls] that the app started (others started meanwhile are passed by). */
    private fun started(cls: Class<out Activity>): Intent {
        // Holds the match found inside the polling lambda, so it can be returned after the wait.
        var intent: Intent? = null
        // Each poll removes one intent from the application's queue of started activities. Intents
        // for other classes are thrown away and cannot be found later by another call.
        waitUntil("${cls.simpleName} to be started") {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // Matches on the full class name of the intent's component. Implicit intents have no
            // component and are skipped.
            if (next?.component?.className == cls.name) intent = next
            intent != null
        }
        // This relies on waitUntil returning only once the condition held. If it returned
        // otherwise, the !! would throw here.
        return intent!!
    }

    /**
     * Builds the activity from the very intent the app started, so its extras arrive as they would
     * on a device. setup() then takes it through create, start and resume until it is visible.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    private fun home(): HomePageActivity {
        // The launch step is expected to lead the app to start its home page, which open then
        // picks up and builds.
        launch()
        return open(HomePageActivity::class.java)
    }

    /** The feed on home tab 1, once its first page is shown. */
    private fun feed(home: HomePageActivity, firstPage: Int): RecyclerView {
        // Selecting navigation_party brings the MomentSquareFragment in. The doc comment calls
        // this home tab 1.
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_party
        // single() throws unless exactly one such fragment is attached.
        val square = home.supportFragmentManager.fragments.filterIsInstance<MomentSquareFragment>().single()
        val list = square.requireView().findViewById<RecyclerView>(R.id.moment_recycler_view)
        // The item count alone is not enough: at least one child must be laid out, because
        // feedTexts reads bound views.
        waitUntil("the feed's first page") { list.adapter?.itemCount == firstPage && list.childCount > 0 }
        return list
    }

    /**
     * Only bound view holders yield text, and positions off screen give null and are dropped. The
     * result can therefore be shorter than the item count. Its first entry is the top card only
     * while position 0 is bound.
     */
    private fun feedTexts(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.text_view)?.text?.toString()
    }

    /** The feed card showing [content], scrolled into view. */
    private fun feedCard(list: RecyclerView, content: String): View {
        // The huge negative offset is clamped by RecyclerView, which puts the list at its top.
        list.scrollBy(0, -100000)
        var card: View? = null
        waitUntil("the card '$content'") {
            // Searches only the children that are attached now, not the whole adapter.
            card = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.text_view)?.text?.toString() == content }
            // Moves down 120 pixels after each miss, so repeated polls walk through the list until
            // the card is laid out.
            if (card == null) list.scrollBy(0, 120)
            card != null
        }
        return card!!
    }

    /** The feed after a pull to refresh, which brings [first] to its top. */
    private fun refreshedFeedStartingWith(home: HomePageActivity, first: String): RecyclerView {
        // Expects the 4 items shown before the new moment and only then pulls. The new moment
        // appears only after the refresh.
        val list = feed(home, 4)
        val refresh = refreshLayoutOf(list)
        // A drag starting at 20% of the height and going 400 pixels down, made while the list is
        // at its top, is the pull-down that refreshes.
        drag(refresh, refresh.height * 0.2f, refresh.height * 0.2f + 400)
        // Only the top card is checked, not the count, so the pull can add or drop items freely.
        waitUntil("\"$first\" on top of the feed") { feedTexts(list).firstOrNull() == first }
        return list
    }

    /**
     * Walks the parents upward from the list. first() throws if no TwinklingRefreshLayout encloses
     * it.
     */
    private fun refreshLayoutOf(list: RecyclerView) = generateSequence(list.parent) { it.parent }
        .filterIsInstance<TwinklingRefreshLayout>().first()

    private fun openFromFeed(list: RecyclerView, content: String): TrendDetailActivity {
        // Clicks the card's own view with the id card, which is the part that opens the detail.
        feedCard(list, content).findViewById<View>(R.id.card).performClick()
        val detail = open(TrendDetailActivity::class.java)
        // The detail screen fills in after it loads, so the wait lasts until the moment's text is
        // on screen.
        waitUntil("the moment '$content' on its detail") { visibleTexts(detail).contains(content) }
        return detail
    }

    /** Opens a video moment from the feed: its player fills the first row, its text stands in the next. */
    private fun openVideoFromFeed(list: RecyclerView, content: String): TrendPlayer {
        feedCard(list, content).findViewById<View>(R.id.card).performClick()
        val detail = open(TrendDetailActivity::class.java)
        val rows = detail.findViewById<RecyclerView>(R.id.trend_detail_recycler)
        var player: TrendPlayer? = null
        waitUntil("the video player set up") {
            // The player sits in detail row 0. Its jzDataSource stays null until the detail has
            // given the player its video.
            player = rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.videoplayer)
            player?.jzDataSource != null
        }
        // Row 1 carries the text, so this confirms the detail belongs to the tapped moment.
        assertEquals(content, detailRow(detail, 1).findViewById<TextView>(R.id.trend_detail_content).text.toString())
        return player!!
    }

    private fun detailRow(detail: TrendDetailActivity, position: Int): View {
        val list = detail.findViewById<RecyclerView>(R.id.trend_detail_recycler)
        var row: View? = null
        waitUntil("detail row $position") {
            row = list.findViewHolderForAdapterPosition(position)?.itemView
            // When the row is not bound, the list is scrolled to it and the next poll looks again.
            if (row == null) list.scrollToPosition(position)
            row != null
        }
        return row!!
    }

    /**
     * Returns the content of the latest popup the app showed. If a click opened no popup, this is
     * still an earlier one.
     */
    private fun popupView(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    private fun dialog(activity: AppCompatActivity): View {
        var dialog: CPCustomDialog? = null
        waitUntil("the app's dialog") {
            // Takes the newest CPCustomDialog fragment, so a dialog shown over another is the one
            // used.
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<CPCustomDialog>().lastOrNull()
            // The dialog counts as ready once it has either a fragment view or a window decor
            // view.
            dialog?.view != null || dialog?.dialog?.window?.decorView != null
        }
        // Prefers the fragment's own view and falls back to the window's decor view. The button
        // lookups work in either.
        return dialog!!.view ?: dialog!!.dialog!!.window!!.decorView
    }

    private fun sendOnBar(detail: TrendDetailActivity, text: String) {
        val bar = detail.findViewById<View>(R.id.emoji_edit_bar)
        // The text goes straight into the bar's input. Whether sending it makes a comment or a
        // reply depends on what was tapped before: the comment bar or a comment.
        bar.findViewById<EditText>(R.id.editInput).setText(text)
        bar.findViewById<View>(R.id.send_button).performClick()
    }

    /**
     * Returns the backend's text for the moment, or null. Tests match substrings of it or parse it
     * as JSON.
     */
    private fun state(momentId: String) = backend.momentState(momentId)

    /** My own home page, through the avatar on the home page's self tab. */
    private fun myHomePage(home: HomePageActivity): UserHomeActivity {
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_self
        // The avatar gets its click listener only once the app attaches one, so clicking before
        // that would do nothing.
        waitUntil("my avatar") { home.findViewById<View>(R.id.self_small_avatar)?.hasOnClickListeners() == true }
        home.findViewById<View>(R.id.self_small_avatar).performClick()
        return open(UserHomeActivity::class.java)
    }

    private fun albumPage(publish: PublishMomentActivity) =
        publish.supportFragmentManager.fragments.filterIsInstance<MomentAlbumFragment>().single().requireView()

    /** The album item of [file] on the publish page, once the media store is read. */
    private fun albumItem(publish: PublishMomentActivity, file: File): View {
        // The grid of the album fragment. Its adapter's albumFiles list gives the position of each
        // file.
        val grid = albumPage(publish).findViewById<RecyclerView>(R.id.thumbs_recycler_view)
        var item: View? = null
        waitUntil("${file.name} in the album") {
            val files = (grid.adapter as? AlbumFileListAdapter)?.albumFiles ?: emptyList()
            // The index stays -1 until the media store has been read and the file is listed. Paths
            // are compared as absolute paths.
            val position = files.indexOfFirst { it.albumFile?.path == file.absolutePath }
            item = if (position < 0) null else grid.findViewHolderForAdapterPosition(position)?.itemView
            // A listed item that is not yet bound is scrolled into view, and the next poll picks
            // up its view.
            if (item == null && position >= 0) grid.scrollToPosition(position)
            item != null
        }
        return item!!
    }

    /** Checks the album item and takes the next step, to the caption page. */
    private fun pickAndGoOn(publish: PublishMomentActivity, item: View) {
        // check_container toggles the pick, while item_container opens a preview instead. The
        // next-step button becomes enabled once something is picked.
        item.findViewById<View>(R.id.check_container).performClick()
        val next = albumPage(publish).findViewById<View>(R.id.next_step)
        waitUntil("the next step enabled") { next.isEnabled }
        next.performClick()
        // The caption page counts as reached once its publish button is actually shown.
        waitUntil("the caption page") { publish.findViewById<View>(R.id.publish_btn)?.isShown == true }
    }

    /** Photos and videos (lasting the given milliseconds, first frames readable) in the device's media store. */
    private fun mediaStore(photos: Int, vararg videoMillis: Long): List<File> {
        val app = RuntimeEnvironment.getApplication()
        // Uses the app's own external DCIM folder, created if it is missing.
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.apply { mkdirs() }
        // The photos are numbered from 1, and each is a 40×30 PNG that matches the width and
        // height columns below.
        val images = (1..photos).map { File(dir, "IMG_100$it.png").apply { writeBytes(png(40, 30)) } }
        val videos = videoMillis.indices.map { i ->
            File(dir, "VID_100$i.mp4").apply {
                // Each video is 150 KiB of a fixed byte pattern. Tests compare it byte for byte
                // with the uploaded copy.
                writeBytes(ByteArray(150 * 1024) { (it % 251).toByte() })
                // Registers a 30×40 frame at time 0 for this path, so reading a first frame works.
                // The published cover's width of 30 comes from this frame.
                ShadowMediaMetadataRetriever.addFrame(absolutePath, 0, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))
            }
        }
        // The columns are listed in the same order as the values each addRow writes.
        val imageColumns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT)
        val videoColumns = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION)
        // the media store of the device: its images and video tables
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            // The projection, selection and sort order are ignored: every query on a table returns
            // all of its rows.
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?,
                               sortOrder: String?) = when (uri) {
                // DATE_ADDED grows with the index, and every video gets a larger value than every
                // image.
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI -> MatrixCursor(imageColumns).apply {
                    images.forEachIndexed { i, f ->
                        addRow(arrayOf<Any>(f.absolutePath, "Camera", 1700000000L + i, f.length(), "image/png", 40L, 30L))
                    }
                }
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI -> MatrixCursor(videoColumns).apply {
                    videos.forEachIndexed { i, f ->
                        addRow(arrayOf<Any>(f.absolutePath, "Camera", 1700000100L + i, f.length(), "video/mp4", videoMillis[i]))
                    }
                }
                else -> null
            }
            // Only reads are served. There is no type, insert returns null, and delete and update
            // change 0 rows.
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        })
        // Read permission is granted so the album can query the provider registered above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Images come first, then videos in argument order. The destructuring in the tests depends
        // on this order.
        return images + videos
    }

    /** My home page's publish button, opening the publish page on its album. */
    private fun publishPage(home: HomePageActivity): PublishMomentActivity {
        myHomePage(home).findViewById<View>(R.id.home_publish).performClick()
        return open(PublishMomentActivity::class.java)
    }

    private fun selectedMedia(publish: PublishMomentActivity, count: Int): RecyclerView {
        var list: RecyclerView? = null
        waitUntil("$count items on the caption page") {
            list = publish.findViewById(R.id.selected_media_list)
            // Also waits for the last position to be bound, so callers can take its view holder
            // with !!.
            list?.adapter?.itemCount == count && list?.findViewHolderForAdapterPosition(count - 1) != null
        }
        return list!!
    }

    /**
     * The image at [url] in Fresco's disk cache, as after an earlier load (Fresco's network pipeline needs native code
     * that the host lacks; the app reads this cache first).
     */
    private fun imageCached(url: String, bytes: ByteArray) {
        // The entry is keyed by the URL string exactly as given. A later load of the same string
        // finds these bytes.
        Fresco.getImagePipelineFactory().mainFileCache.insert(SimpleCacheKey(url)) { it.write(bytes) }
    }

    /**
     * Encodes a blank ARGB bitmap of the given size. PNG is lossless, so the quality of 100 has no
     * effect.
     */
    private fun png(width: Int, height: Int): ByteArray = java.io.ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Gives null until the poster holds a BitmapDrawable. After that it is the bitmap's width: 36
     * for the cached seed cover, 30 for the album frame.
     */
    private fun posterWidth(player: TrendPlayer) = (player.posterImageView.drawable as? BitmapDrawable)?.bitmap?.width

    /**
     * A blocking GET that returns the whole body. It is used to compare uploaded files with the
     * originals.
     */
    private fun download(url: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }

    // ------------------------------------------------------------------ the feed

    @Test
    fun feedPagesByLastIdRefreshesLikesAndOpensAMoment() {
        // The backend already holds 4 moments, so the 8 below make 12, enough for a full first
        // page.
        val (me, token) = login("13900001001", "刷动态")
        // 4 seed moments and 8 more: a page of 10, then 2
        for (i in 1..8) publishOutside(me, token, "第${i}条")
        val home = home()
        // The first page has 10 items, out of the 12.
        val list = feed(home, 10)
        // The moment published last heads the page.
        assertEquals("第8条", feedTexts(list).first())

        val refresh = refreshLayoutOf(list)
        // Scrolls to the bottom so the drag below starts loading more, not a refresh.
        list.scrollBy(0, 100000)
        // An upward drag of 400 pixels from 80% of the height is the pull-up that loads the next
        // page.
        drag(refresh, refresh.height * 0.8f, refresh.height * 0.8f - 400)
        // 10 items plus the remaining 2 gives 12, so the page after the last id was appended.
        waitUntil("the second page") { list.adapter?.itemCount == 12 }

        publishOutside(me, token, "刚发的")
        list.scrollBy(0, -100000)
        drag(refresh, refresh.height * 0.2f, refresh.height * 0.2f + 400)
        // The refresh replaces the list instead of adding to it. The count is 10 again, not 13,
        // and the new moment is on top.
        waitUntil("the refreshed first page") { list.adapter?.itemCount == 10 && feedTexts(list).firstOrNull() == "刚发的" }

        feedCard(list, "刚发的").findViewById<View>(R.id.like_icon).performClick()
        // The last id in momentIds is taken as the moment just published.
        val id = backend.momentIds(me).last()
        // Only my uid is listed among the likes.
        waitUntil("the like in the backend") { state(id)!!.contains("\"likes\":\"[$me]\"") }
        // The card is found again on each poll because its view may have been rebound since the
        // click.
        waitUntil("the like on the card") { feedCard(list, "刚发的").findViewById<TextView>(R.id.like_count).text.toString() == "1" }

        val detail = openFromFeed(list, "刚发的")
        // The detail also shows the author's nickname.
        assertTrue(visibleTexts(detail).contains("刷动态"))
    }

    @Test
    fun theMomentsBannerAboveTheFeedOpensItsMoment() {
        login("13900001011", "看横幅")
        val home = home()
        feed(home, 4)
        val square = home.supportFragmentManager.fragments.filterIsInstance<MomentSquareFragment>().single()
        // The SliderLayout's first child is used as its ViewPager.
        val pager = square.requireView().findViewById<SliderLayout>(R.id.slider).getChildAt(0) as ViewPager
        // Exactly one banner page, and that page is attached, so it can be clicked.
        waitUntil("the moments banner") { pager.adapter?.count == 1 && pager.childCount == 1 }
        pager.getChildAt(0).performClick()
        val bannerMoment = open(TrendDetailActivity::class.java)
        waitUntil("the banner's moment") { visibleTexts(bannerMoment).contains("今晚八点语音房见，王者五排来人！") }
    }

    // ------------------------------------------------------------------ the detail

    @Test
    fun detailShowsImagesAndTopicLikesUnlikesReportsSharesAndChats() {
        val (me, _) = login("13900001002", "看详情")
        val list = feed(home(), 4)
        // The seeded moment with a topic and images.
        val detail = openFromFeed(list, "今晚八点语音房见，王者五排来人！")
        // The topic's name appears on the detail.
        assertTrue(visibleTexts(detail).contains("王者荣耀"))
        // Row 0 of the detail holds the image slider.
        val slider = detailRow(detail, 0).findViewById<com.daimajia.slider.library.SliderLayout>(R.id.trend_detail_slider)
        assertTrue(slider != null)

        val info = detailRow(detail, 1)
        info.findViewById<View>(R.id.like_icon).performClick()
        // Each poll looks up the row again, since a refresh can rebind it.
        waitUntil("liked") { detailRow(detail, 1).findViewById<TextView>(R.id.like_count).text.toString() == "1" }
        // 900001 is the id this test expects for that seeded moment.
        assertTrue(state("900001")!!.contains("\"likes\":\"[$me]\""))
        // A second tap on the same icon removes the like, and the backend's list is empty again.
        detailRow(detail, 1).findViewById<View>(R.id.like_icon).performClick()
        waitUntil("unliked") { detailRow(detail, 1).findViewById<TextView>(R.id.like_count).text.toString() == "0" }
        assertTrue(state("900001")!!.contains("\"likes\":\"[]\""))

        // not my moment: the panel offers report, not delete
        detail.findViewById<View>(R.id.btn_more_black).performClick()
        // btn_more_black opens the panel on someone else's moment, and delete is hidden there.
        assertEquals(View.GONE, popupView().findViewById<View>(R.id.btn_delete).visibility)
        popupView().findViewById<View>(R.id.btn_report).performClick()
        // The first TextView among the action rows is tapped as the reason for the report.
        val actions = detail.findViewById<ViewGroup>(R.id.actions_layout)
        (0 until actions.childCount).map { actions.getChildAt(it) }.first { it is TextView }.performClick()
        waitUntil("the report toast") { ShadowToast.getTextOfLatestToast() == "我们已收到你的举报信息~" }
        // The reports text is also the assertion message, so a failure shows what was reported.
        assertTrue(backend.reports(), backend.reports().contains("900001"))

        detail.findViewById<View>(R.id.btn_more_black).performClick()
        popupView().findViewById<View>(R.id.share_qq).performClick()
        // Sharing is checked through the ShareAction log tag: one message must name the target and
        // the moment's text.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").any { it.msg.contains("QQ") && it.msg.contains("今晚八点") })

        detailRow(detail, 1).findViewById<View>(R.id.chat_icon).performClick()
        // The chat screen is only started and never built. Its intent is enough to check the
        // extras.
        val chat = started(ChatActivity::class.java)
        // Some extra must equal 100001, the seed author's uid, which the deletion test below also
        // posts as.
        assertTrue(chat.extras.toString(), chat.extras!!.keySet().any { chat.extras!!.get(it).toString() == "100001" })
    }

    @Test
    fun deletingMyOwnMomentTakesItFromTheBackendAndTheFeed() {
        val (me, token) = login("13900001003", "删动态")
        publishOutside(me, token, "要删的")
        // The 4 seeded moments plus mine make 5.
        val list = feed(home(), 5)
        val detail = openFromFeed(list, "要删的")
        // My own moment shows btn_more instead of btn_more_black, once the detail knows the
        // author.
        waitUntil("my moment's more button") { detail.findViewById<View>(R.id.btn_more).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.btn_more).performClick()
        // On my own moment the panel hides report and offers delete.
        assertEquals(View.GONE, popupView().findViewById<View>(R.id.btn_report).visibility)
        popupView().findViewById<View>(R.id.btn_delete).performClick()
        // Deleting asks for confirmation in the app's dialog.
        dialog(detail).findViewById<View>(R.id.btn_confirm).performClick()
        val id = backend.momentIds(me).single()
        waitUntil("deleted in the backend") { state(id)!!.contains("\"deleted\":true") }
        // The detail is already finishing once the backend has marked the moment deleted.
        assertTrue(detail.isFinishing)
        // The feed drops the card without a manual refresh and goes back to 4 items.
        waitUntil("gone from the feed") { list.adapter?.itemCount == 4 }
        assertTrue(!feedTexts(list).contains("要删的"))
    }

    @Test
    fun aMomentDeletedMeanwhileShowsTheDeletedDialogAndCloses() {
        login("13900001004", "晚到的")
        val list = feed(home(), 4)
        // Deleted by its author through the backend after the feed loaded, so the card is still
        // shown when tapped.
        post(100001, "seed-token-100001", "/api2/moments/delete", "moment_id" to "900004", "to_uid" to "100001")
        feedCard(list, "周末愉快~").findViewById<View>(R.id.card).performClick()
        val detail = open(TrendDetailActivity::class.java)
        val dialog = dialog(detail)
        // The detail learns of the deletion when it loads and says so in a dialog.
        assertEquals("动态已删除", dialog.findViewById<TextView>(R.id.txt_message).text.toString())
        // Confirming the dialog closes the detail.
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aVideoMomentsDetailSetsUpItsPlayerWithTheVideoAndCover() {
        login("13900001007", "看视频")
        // The 36×48 cover goes into Fresco's disk cache first, so the player's poster can load it.
        imageCached("https://img.appfiles.example/seed/m900003_cover.png", png(36, 48))
        val player = openVideoFromFeed(feed(home(), 4), "KTV房新歌单上线")
        // The player's source is exactly the video URL the seed moment carries.
        assertEquals("https://video1.appfiles.example/seed/m900003.mp4", player.jzDataSource.currentUrl.toString())
        // A width of 36 shows the poster came from that cached cover.
        waitUntil("the cover on the player") { posterWidth(player) == 36 }
    }

    // ------------------------------------------------------------------ comments

    @Test
    fun commentLikeACommentAndReplyToIt() {
        val (me, _) = login("13900001005", "评论的人")
        val list = feed(home(), 4)
        val detail = openFromFeed(list, "吃鸡十连胜，求夸")

        // Tapping the comment bar readies the input for a new comment on the moment.
        detail.findViewById<View>(R.id.trend_detail_comment_bar).performClick()
        sendOnBar(detail, "厉害")
        // The backend's text lists each comment as its text and its likers.
        waitUntil("the comment in the backend") { state("900002")!!.contains("厉害 likes=[]") }
        waitUntil("the comment on the screen") {
            // Row 2 is the first comment: row 0 holds the media and row 1 the moment's text and
            // counts.
            detailRow(detail, 2).findViewById<TextView>(R.id.comment_content).text.toString() == "厉害"
        }
        // The count on the moment's row went from none to one.
        assertEquals("1条", detailRow(detail, 1).findViewById<TextView>(R.id.comments_count).text.toString())

        detailRow(detail, 2).findViewById<View>(R.id.comment_like).performClick()
        waitUntil("the comment's like") { state("900002")!!.contains("厉害 likes=[$me]") }
        // The comment's like count is shown in the view with the id reply_count.
        waitUntil("the like count on the row") { detailRow(detail, 2).findViewById<TextView>(R.id.reply_count).text.toString() == "1" }

        // Tapping the comment's text makes the next send a reply to it.
        detailRow(detail, 2).findViewById<View>(R.id.comment_content).performClick()
        sendOnBar(detail, "谢谢夸奖")
        waitUntil("the reply in the backend") { state("900002")!!.contains("replies=[谢谢夸奖]") }
        waitUntil("the reply under the comment") {
            // The comment's row links to its single reply.
            detailRow(detail, 2).findViewById<TextView>(R.id.replayNum).text.toString() == "查看1条回复"
        }

        // The link opens the reply screen for that comment.
        detailRow(detail, 2).findViewById<View>(R.id.commentReplayC).performClick()
        val replies = open(CommentReplyActivity::class.java)
        waitUntil("the reply on the reply screen") { visibleTexts(replies).any { it.contains("谢谢夸奖") } }
    }

    // ------------------------------------------------------------------ publishing

    @Test
    fun publishAPhotoFromTheCameraWithCaptionAndTopic() {
        val (me, _) = login("13900001006", "发动态")
        // The camera page needs the camera, storage and microphone permissions before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO)
        // the device's pictures folder, where the camera page saves its photo
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs()
        // Launches home once here. The feed checked at the end belongs to this same home page.
        val home = home()
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_self
        waitUntil("my avatar") { home.findViewById<View>(R.id.self_small_avatar)?.hasOnClickListeners() == true }
        home.findViewById<View>(R.id.self_small_avatar).performClick()
        val userHome = open(UserHomeActivity::class.java)
        userHome.findViewById<View>(R.id.home_publish).performClick()
        val publish = open(PublishMomentActivity::class.java)

        // The camera button on the publish page switches to the camera fragment.
        publish.findViewById<View>(R.id.take_photo).performClick()
        val camera = publish.supportFragmentManager.fragments.filterIsInstance<TakePhotoFragment>().single()
        // view may still be null before the fragment is created, hence the safe calls.
        waitUntil("the camera page") { camera.view?.findViewById<View>(R.id.take)?.isShown == true }
        camera.requireView().findViewById<View>(R.id.take).performClick()
        // The confirm row appears once the shot is taken.
        waitUntil("the photo taken") { camera.requireView().findViewById<View>(R.id.confirm_container).isShown }
        camera.requireView().findViewById<View>(R.id.confirm).performClick()
        waitUntil("the caption page") { publish.findViewById<View>(R.id.publish_btn)?.isShown == true }

        publish.findViewById<EditText>(R.id.content_edit).setText("新拍的照片")
        val topics = publish.findViewById<ViewGroup>(R.id.topic_view)
        // The first topic chip is used, and its name is read before the tap so the backend can be
        // checked against it.
        val topic = topics.getChildAt(0)
        val topicName = topic.findViewById<TextView>(R.id.topic_item).text.toString()
        topic.performClick()
        publish.findViewById<View>(R.id.publish_btn).performClick()

        // The longer wait covers the upload of the photo and then the publish.
        waitUntil("the moment in the backend", 25) { backend.momentIds(me).isNotEmpty() }
        val moment = state(backend.momentIds(me).single())!!
        // The moment must carry the caption, the chosen topic in brackets and an image list of
        // https URLs.
        assertTrue(moment, moment.contains("新拍的照片") && moment.contains("[$topicName]") && moment.contains("\"img\":\"[https://"))
        // The publish page closes by itself after success and shows its toast.
        waitUntil("the publish page closes") { publish.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        refreshedFeedStartingWith(home, "新拍的照片")
    }

    @Test
    fun publishAlbumPhotoWithALinkedServiceThenItStandsOnMyHomePageAndInTheFeed() {
        // Logs in as a seeded user who already has one moment, which is why the count below
        // reaches 2.
        storeToken(100003)
        val photo = photoInMediaStore()
        val home = home()
        val userHome = myHomePage(home)
        userHome.findViewById<View>(R.id.home_publish).performClick()
        val publish = open(PublishMomentActivity::class.java)
        // The photo file is picked in the album, and the page moves on to the caption.
        pickAndGoOn(publish, albumItem(publish, photo))
        publish.findViewById<EditText>(R.id.content_edit).setText("相册里的照片")

        val productRow = publish.findViewById<View>(R.id.product_wrap)
        // The row for the linked service appears only once its data has loaded.
        waitUntil("the linked-service row") { productRow.isShown }
        productRow.performClick()
        val products = publish.findViewById<ViewGroup>(R.id.product_group)
        (0 until products.childCount).map { products.getChildAt(it) as TextView }.single { it.text == "和平精英" }.performClick()
        assertEquals("和平精英", publish.findViewById<TextView>(R.id.product_name).text.toString())
        // Back closes only the service list and leaves the publish page open.
        publish.onBackPressed()
        assertTrue(!products.isShown && publish.findViewById<View>(R.id.publish_btn).isShown)
        publish.findViewById<View>(R.id.publish_btn).performClick()

        // The seeded moment plus the new one make 2.
        waitUntil("the moment in the backend", 25) { backend.momentIds(100003).size == 2 }
        val moment = state(backend.momentIds(100003).last())!!
        // 800003 is the product id this test expects for the chosen chip.
        assertTrue(moment, moment.contains("相册里的照片") && moment.contains("\"product_id\":\"800003\"")
                && moment.contains("\"img\":\"[http"))
        waitUntil("the publish page closes") { publish.isFinishing }

        // The first home page is closed so the next one loads my moments again, now with the new
        // one.
        userHome.finish()
        val again = myHomePage(home)
        val myMoments = again.findViewById<RecyclerView>(R.id.rvMain)
        waitUntil("the moment on my home page") {
            // The page scrolls 150 pixels after each miss until the new moment is shown.
            visibleTexts(again).contains("相册里的照片").also { if (!it) myMoments.scrollBy(0, 150) }
        }
        again.finish()
        refreshedFeedStartingWith(home, "相册里的照片")
    }

    @Test
    fun publishAnAlbumVideoUploadsItWithItsCoverAndItsDetailPlaysIt() {
        val (me, _) = login("13900001009", "发视频")
        // No photos and one video of 15 s, which is under the album's length limit.
        val video = mediaStore(0, 15000L).single()
        val home = home()
        val publish = publishPage(home)
        val item = albumItem(publish, video)
        // Tapping the item's body, not its check box, opens a preview of the video.
        item.findViewById<View>(R.id.item_container).performClick()
        val preview = open(SelectedVideoPreviewActivity::class.java)
        // The preview plays the very file that was picked.
        assertEquals(video.absolutePath, shadowOf(preview.findViewById<VideoView>(R.id.video_view)).videoPath)
        preview.finish()
        pickAndGoOn(publish, item)
        publish.findViewById<EditText>(R.id.content_edit).setText("新视频")
        publish.findViewById<View>(R.id.publish_btn).performClick()

        waitUntil("the moment in the backend", 25) { backend.momentIds(me).isNotEmpty() }
        // The backend's text for a moment is JSON, so its fields can be read by name.
        val moment = org.json.JSONObject(state(backend.momentIds(me).single())!!)
        val videoUrl = moment.getString("video")
        val coverUrl = moment.getString("cover_url")
        // The uploaded video is served from the test backend under /cos/.
        assertTrue(videoUrl, videoUrl.startsWith(backend.httpUrl() + "/cos/") && videoUrl.endsWith(".mp4"))
        // The upload kept every byte of the file.
        assertTrue(video.readBytes().contentEquals(download(videoUrl)))
        assertTrue(coverUrl, coverUrl.startsWith(backend.httpUrl() + "/cos/") && coverUrl.endsWith(".jpg"))
        // The downloaded cover is cached so the detail's poster can show it.
        imageCached(coverUrl, download(coverUrl))
        waitUntil("the publish page closes") { publish.isFinishing }

        val list = refreshedFeedStartingWith(home, "新视频")
        val player = openVideoFromFeed(list, "新视频")
        // the detail plays through the app's video cache: the URL, or the cached copy once downloaded
        val playing = player.jzDataSource.currentUrl.toString()
        // The detail may play the URL itself or a cached local copy. In the second case the copy's
        // bytes must equal the original file.
        assertTrue(playing, playing == videoUrl || File(java.net.URI(playing)).readBytes().contentEquals(video.readBytes()))
        // The cover is the 30×40 frame that mediaStore registered, so its width is 30.
        waitUntil("the cover on the player") { posterWidth(player) == 30 }
    }

    @Test
    fun recordAVideoRedoItThenPublishTheSecondTakeWithItsCover() {
        val (me, _) = login("13900001012", "录视频")
        // Only camera and storage permissions are granted here, not the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val publish = publishPage(home())
        publish.findViewById<View>(R.id.record_video).performClick()
        val recorder = publish.supportFragmentManager.fragments.filterIsInstance<RecordVideoFragment>().single()
        val page = recorder.requireView()
        // The camera view is used to check whether the preview is running.
        val camera = page.findViewById<CameraView>(R.id.recorder)
        val record = page.findViewById<View>(R.id.record)
        val durationText = page.findViewById<TextView>(R.id.duration_text)
        // The record button is used only once the preview is running and the button is shown.
        waitUntil("the camera preview") { camera.isStarted && record.isShown }
        // Builds a MotionEvent at the centre of the record button at the current uptime,
        // dispatches it to the button and recycles it.
        fun touch(action: Int) = SystemClock.uptimeMillis().let { t ->
            MotionEvent.obtain(t, t, action, record.width / 2f, record.height / 2f, 0).also { record.dispatchTouchEvent(it); it.recycle() }
        }

        // a take released at once: its result is shown with the camera off; redo brings the preview back
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        // After an instant release the result stays on screen: confirm is shown, record is hidden
        // and the camera is stopped.
        assertTrue(page.findViewById<View>(R.id.confirm_container).isShown && !record.isShown && !camera.isStarted)
        assertEquals("00:00", durationText.text.toString())
        // The first take's file is kept to prove that the second press makes a new one.
        val firstTake = recorder.currentFile!!
        page.findViewById<View>(R.id.redo).performClick()
        waitUntil("the preview again") { camera.isStarted && record.isShown }
        // Redo hides the result again.
        assertTrue(!page.findViewById<View>(R.id.result_container).isShown)

        // held for a second: the recording timer shows it, the take lasts as long as the hold
        touch(MotionEvent.ACTION_DOWN)
        // Pressing again starts a new take in a new file.
        val clip = recorder.currentFile!!
        assertTrue(clip != firstTake)
        // the device's decoder reads the clip's first frame
        ShadowMediaMetadataRetriever.addFrame(clip.absolutePath, 0, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))
        // The timer is expected to read 00:01 after about a second of holding.
        waitUntil("a second recorded") { durationText.text.toString() == "00:01" }
        touch(MotionEvent.ACTION_UP)
        // duration is in milliseconds, so at least 1000 means the take lasted the whole hold.
        assertTrue(recorder.duration >= 1000 && page.findViewById<View>(R.id.confirm_container).isShown)
        page.findViewById<View>(R.id.confirm).performClick()
        waitUntil("the caption page") { publish.findViewById<View>(R.id.publish_btn)?.isShown == true }
        // The caption page lists just the one recorded clip.
        val selected = selectedMedia(publish, 1).findViewHolderForAdapterPosition(0)!!.itemView
        // The clip's label shows the same duration as the recorder's timer.
        assertEquals(durationText.text.toString(), selected.findViewById<TextView>(R.id.duration).text.toString())
        publish.findViewById<EditText>(R.id.content_edit).setText("刚录的视频")
        publish.findViewById<View>(R.id.publish_btn).performClick()

        waitUntil("the moment in the backend", 25) { backend.momentIds(me).isNotEmpty() }
        val moment = org.json.JSONObject(state(backend.momentIds(me).single())!!)
        assertEquals("刚录的视频", moment.getString("content"))
        val videoUrl = moment.getString("video")
        val coverUrl = moment.getString("cover_url")
        assertTrue(videoUrl, videoUrl.startsWith(backend.httpUrl() + "/cos/") && videoUrl.endsWith(".mp4"))
        // The uploaded video has the second take's bytes, not the first's.
        assertTrue(clip.readBytes().contentEquals(download(videoUrl)))
        assertTrue(coverUrl, coverUrl.startsWith(backend.httpUrl() + "/cos/") && coverUrl.endsWith(".jpg"))
        // The cover is only checked for being non-empty. Its size depends on the frame registered
        // above.
        assertTrue(download(coverUrl).isNotEmpty())
        waitUntil("the publish page closes") { publish.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAlbumRefusesLongVideosKeepsToOneKindAndAddsMorePhotos() {
        val (me, _) = login("13900001010", "多图")
        // Two photos, then one video of 15 s and one of 90 s, in the order mediaStore returns
        // them.
        val (photoA, photoB, shortVideo, longVideo) = mediaStore(2, 15000L, 90000L)
        val publish = publishPage(home())
        val album = albumPage(publish)
        val flag = album.findViewById<TextView>(R.id.selected_flag)
        albumItem(publish, longVideo).findViewById<View>(R.id.check_container).performClick()
        // A video over 60 s is refused with a toast, and nothing is picked.
        assertEquals("视频长度不能超过60s哦", ShadowToast.getTextOfLatestToast())
        // With nothing picked the next step stays disabled.
        assertTrue(!album.findViewById<View>(R.id.next_step).isEnabled)

        albumItem(publish, photoA).findViewById<View>(R.id.check_container).performClick()
        // The flag counts picks out of 9.
        waitUntil("one photo checked") { flag.text.toString() == "1/9" }
        // Once a photo is picked, videos are masked, so photos and videos cannot be mixed.
        assertEquals(View.VISIBLE, albumItem(publish, shortVideo).findViewById<View>(R.id.disable_mask).visibility)
        album.findViewById<View>(R.id.next_step).performClick()

        // the caption page's more button: the album again, photos only, for the 8 left
        selectedMedia(publish, 2).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // With one photo already in, the album offers 8 more and starts that count at 0.
        waitUntil("the album for more photos") { flag.text.toString() == "0/8" }
        // In this mode the caption editor and the bottom navigation stay hidden.
        assertEquals(View.GONE, publish.findViewById<View>(R.id.edit_fragment_container).visibility)
        assertEquals(View.GONE, publish.findViewById<View>(R.id.bottom_navigation).visibility)
        // Videos are still masked while adding to photos.
        assertEquals(View.VISIBLE, albumItem(publish, shortVideo).findViewById<View>(R.id.disable_mask).visibility)
        pickAndGoOn(publish, albumItem(publish, photoB))
        // Two photos plus the more button make 3 items.
        selectedMedia(publish, 3)
        publish.findViewById<EditText>(R.id.content_edit).setText("两张")
        publish.findViewById<View>(R.id.publish_btn).performClick()

        waitUntil("the moment in the backend", 25) { backend.momentIds(me).isNotEmpty() }
        val images = org.json.JSONObject(state(backend.momentIds(me).single())!!).getString("img")
        // The brackets are trimmed and the list is split on ", ". Exactly 2 distinct https URLs
        // must remain.
        assertEquals(images, 2, images.trim('[', ']').split(", ").filter { it.startsWith("https://") }.distinct().size)
    }

    @Test
    fun aRemovedPickIsRefusedAndAVanishedVideoFailsThePublish() {
        val (me, _) = login("13900001011", "发不出")
        // One 15 s video and nothing else.
        val video = mediaStore(0, 15000L).single()
        val publish = publishPage(home())
        pickAndGoOn(publish, albumItem(publish, video))
        // a video takes no more items
        selectedMedia(publish, 1).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.remove).performClick()
        // Publishing with nothing picked is refused with a toast.
        publish.findViewById<View>(R.id.publish_btn).performClick()
        assertEquals("请选择图片或视频", ShadowToast.getTextOfLatestToast())

        // with nothing left, the more button starts the selection over
        selectedMedia(publish, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Starting over shows the album with its bottom navigation again.
        waitUntil("the album with its navigation") { publish.findViewById<View>(R.id.bottom_navigation).isShown }
        pickAndGoOn(publish, albumItem(publish, video))
        // The file is deleted after it was picked, so the publish cannot read it.
        assertTrue(video.delete())
        publish.findViewById<View>(R.id.publish_btn).performClick()
        // A publish that fails shows the failure toast.
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "发布失败" }
        // The waiting overlay is hidden again after the failure.
        assertEquals(View.GONE, publish.findViewById<View>(R.id.waiting_container).visibility)
        // The page stays open, and the backend holds no moment for this user.
        assertTrue(!publish.isFinishing && backend.momentIds(me).isEmpty())
    }
}
