package com.gz1918.gamecp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gz1918.gamecp.backend.Backend
import com.gz1918.gamecp.debug.DebugActivity
import com.gz1918.gamecp.login.LoadingActivity
import com.gz1918.gamecp.service.ServiceFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

    /** The activity that the app started last, created and resumed as Android would. */
    fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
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
        ServiceFactory.accountService.setAccountToken(uid.toLong(), token)
        // Room refuses the main thread, as the app's own callers know
        Thread { ServiceFactory.accountService.saveAccountToken() }.apply { start(); join() }
        return uid.toLong()
    }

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

    fun <V : View> view(activity: Activity, id: Int): V = assertNotNull(activity.findViewById<V>(id)).let { activity.findViewById(id) }
}
