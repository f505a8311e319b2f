package com.gz1918.gamecp

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.audio_room.ktv_room.KtvRoomActivity
import com.gz1918.gamecp.backend.Backend
import com.gz1918.gamecp.component.album.SelectAlbumFileActivity
import com.gz1918.gamecp.debug.DebugActivity
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.login.LoadingActivity
import com.gz1918.gamecp.service.ServiceFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part for the app's jobs: the backend replacement on a loopback port, the app pointed at it by its own
 * setting (DebugActivity.overwriteHost), the launcher started as Android starts it, and the screens the app opens
 * itself followed one by one. Robolectric's main looper is paused: waitUntil idles it while okhttp's threads work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend.start(0)
        DebugActivity.overwriteHost(backend.httpUrl(), backend.wsUrl())
        // the device's sounds (the message alert's among them): Robolectric's player plays what it is told of
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Idles the main looper (its clock moving on too) until [done] holds, for at most [seconds] of real time. */
    fun waitUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * The activity that the app started last, created and resumed as Android would, passing over the KTV room that
     * the home page's first load may enter at random.
     */
    fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (intent?.component?.className == KtvRoomActivity::class.java.name && cls != KtvRoomActivity::class.java) {
                intent = null
            }
            intent != null
        }
        assertEquals(cls.name, intent!!.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the app at its launcher. */
    fun launch(): LoadingActivity = Robolectric.buildActivity(LoadingActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    /** A user of the backend whose token the app has stored, as after an earlier login. */
    fun storedLogin(phone: String = "13900000001", nick: String = "测试用户", role: Int = 0): Long {
        val (uid, token) = backend.createUser(phone, nick, role)
        storeToken(uid.toLong(), token)
        return uid.toLong()
    }

    /** Stores [token] of [uid] as the app does after a login (a seed user's token by default), so that the next start logs in. */
    fun storeToken(uid: Long, token: String = "seed-token-$uid") {
        ServiceFactory.accountService.setAccountToken(uid, token)
        // Room refuses the main thread, as the app's own callers know
        Thread { ServiceFactory.accountService.saveAccountToken() }.apply { start(); join() }
    }

    /** A vertical drag on the refresh layout, as a finger pulls it. */
    fun drag(layout: View, fromY: Float, toY: Float) {
        val x = layout.width / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            .also { layout.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, fromY)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10)
        send(MotionEvent.ACTION_UP, toY)
    }

    /** A seed user (seed.json) whose token the app has stored, as after an earlier login: the home page, once the app knows the profile. */
    fun seedLogin(uid: Long): HomePageActivity {
        storeToken(uid)
        launch()
        val home = follow(HomePageActivity::class.java)
        waitUntil("my profile") { ServiceFactory.accountService.getMyUserInfo().u_base_info.uid == uid }
        return home
    }

    /** The bytes that the storage replacement holds for a file that the app uploaded, by its download address. */
    fun storedBytes(downloadUrl: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(backend.httpUrl().trimEnd('/') + "/cos/xdfile/" + downloadUrl.substringAfterLast('/'))
            .build()).execute().use { assertEquals(200, it.code()); it.body()!!.bytes() }

    /** The texts on the screen that a user can see. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** A photo in the device's media store, as the gallery lists it. */
    fun photoInMediaStore(): File {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "IMG_0001.png")
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT))
        cursor.addRow(arrayOf<Any>(file.absolutePath, "Camera", 1700000000L, file.length(), "image/png", 40L, 30L))
        // the media store of the device: its images table holds the photo
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?,
                               sortOrder: String?) = if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) cursor else null
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        })
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return file
    }

    /** In the album that [screen] opened, checks the photo of [photoInMediaStore] and hands it back to [screen]. */
    fun pickTheAlbumPhotoFor(screen: Activity) {
        val album = follow(SelectAlbumFileActivity::class.java)
        val grid = album.findViewById<RecyclerView>(R.id.thumbs_recycler_view)
        waitUntil("the camera entry and the photo") { grid.adapter?.itemCount == 2 && grid.childCount == 2 }
        grid.getChildAt(1).findViewById<View>(R.id.check_container).performClick()
        waitUntil("the photo checked") { album.findViewById<TextView>(R.id.selected_flag).text.startsWith("1/") }
        album.findViewById<View>(R.id.next_step).performClick()
        shadowOf(screen).receiveResult(album.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
    }
}

/**
 * The device's microphone under Robolectric (whose recorder writes nothing): the recorder that the app started
 * records [SOUND] into the file that the app set.
 */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    @Implementation
    override fun start() {
        super.start()
        lastPath = outputPath
        java.io.File(outputPath).writeBytes(SOUND)
    }

    companion object {
        val SOUND = ByteArray(6000) { (it * 7).toByte() }
        var lastPath: String? = null
    }
}
