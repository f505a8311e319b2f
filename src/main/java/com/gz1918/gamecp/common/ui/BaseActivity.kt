/*
 * Base activity that tracks how many activities are started, through a count shared by every
 * instance, to tell when the app goes to the background or returns to the foreground. On that
 * change it flushes queued toasts, toggles PopupViewController and notifies EventService. Runtime
 * permission requests get numbered request codes whose callbacks wait in a map until
 * onRequestPermissionsResult consumes them. Album picking keeps one pending callback that
 * onActivityResult consumes. The class also hides the soft keyboard on pause, on finish and on
 * touches above a focused EditText, and lazily adds a blocking progress overlay to the content
 * root.
 */
package com.gz1918.gamecp.common.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.TAGObject
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.isViewVisible
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.permissions.CameraPermission
import com.gz1918.gamecp.common.permissions.CheckAudioPermission
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.PopupViewController
import com.gz1918.gamecp.component.album.AlbumSelectorParameter
import com.gz1918.gamecp.component.album.SelectAlbumFileActivity
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.login.LoadingActivity
import com.gz1918.gamecp.service.EventService
import com.gz1918.gamecp.service.album.AlbumFile
import com.umeng.analytics.MobclickAgent

import java.lang.ref.WeakReference
import java.util.LinkedList

abstract class BaseActivity: AppCompatActivity(), TAGObject {

    /**
     * calculateLuminance returns 0 to 1, so white (1.0) counts as light and black (0.0) as dark.
     */
    private fun isLightColor(@ColorInt color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    /**
     * The status bar color only takes effect with system bar backgrounds drawn and translucency
     * cleared; light colors then get lightStatusBarMode, and all others get normalStatusBarMode.
     */
    protected fun setStatusBar(@ColorInt color: Int) {
        window.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color
            if (isLightColor(color)) {
                ComponentUtil.lightStatusBarMode(window)
            }
            else {
                ComponentUtil.normalStatusBarMode(window)
            }
        }
    }

    /**
     * State here is shared by every BaseActivity in the process.
     */
    companion object {

        /**
         * onStart increments this and onStop decrements it, so zero means no activity is started,
         * which is read as the app being in the background.
         */
        private var runningActivityCount: Int = 0
        /**
         * The reference is weak so that a destroyed activity is not kept alive; each onStart
         * overwrites it, so it points at the most recently started activity.
         */
        private var topActivityWeakReference: WeakReference<BaseActivity>? = null

        fun getTopActivity(): BaseActivity? {
            return topActivityWeakReference?.get()
        }

        private var requestPermissionIndex: Int = 1
        /**
         * Post-increment returns 1, 2, 3 and so on, giving each pending request its own key in
         * requestPermissionsCallbackMap.
         */
        private fun getRequestPermissionIndex(): Int {
            return requestPermissionIndex++
        }

        /**
         * This is also true before any activity has started.
         */
        val appBackground: Boolean
            get() = runningActivityCount == 0

        private val waitingToast = LinkedList<String>()
        /**
         * In the background the message is queued for the next onStart; otherwise it is shown on
         * the top activity, and it is dropped if the weak reference has been cleared.
         */
        fun addWaitingToast(msg: String) {
            if (appBackground) {
                waitingToast.add(msg)
            }
            else {
                getTopActivity()?.let { showToast(it, msg) }
            }
        }
    }

    /**
     * Set after onSaveInstanceState and reset by the next onCreate.
     */
    var inSaveInstanceState: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is restored from a saved bundle but no LoadingActivity instance
        // exists, it hands off to restartLoadingActivity and finishes itself; the type check stops
        // LoadingActivity from restarting itself.
        if (
            savedInstanceState != null &&
            LoadingActivity.instance == null &&
            this !is LoadingActivity
        ) {
            Log.w(TAG, "resume app")
            LoadingActivity.restartLoadingActivity(this)
            finish()
        }
        inSaveInstanceState = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        inSaveInstanceState = true
    }

    /**
     * initRoot fills this lazily with android.R.id.content; the block progress overlay is attached
     * here.
     */
    protected var root: ViewGroup? = null
    private fun initRoot() {
        if (root == null) {
            root = findViewById(android.R.id.content)
        }
    }

    private var customActionBar: View? = null
    fun initCustomBarView() {
        // If the layout has no bar, findViewById returns null and the safe calls skip the wiring;
        // the catch logs anything else thrown during lookup.
        try {
            customActionBar = findViewById(R.id.custom_action_bar)
            customActionBar?.findViewById<View?>(R.id.custom_action_bar_back)?.setOnClickListener { onBackPressed() }
        }
        catch (ex: Exception) {
            Log.w(TAG, "no custom action bar: $ex")
        }
    }

    fun setCustomBarTitle(title: String) {
        findViewById<TextView>(R.id.custom_action_bar_title)?.let {
            it.text = title
        }
    }

    /**
     * This does nothing when the layout lacks the more icon; otherwise it shows the icon and runs
     * action on click.
     */
    fun setCustomBarMoreIcon(@DrawableRes resId: Int, action: () -> Unit) {
        findViewById<ImageView>(R.id.custom_action_bar_more)?.let {
            it.setImageResource(resId)
            it.visibility = View.VISIBLE
            it.setNonQuickClickListener { action() }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }


    override fun onPause() {
        // The keyboard is hidden before super.onPause while focus is still available.
        hideSoftInput()
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onStart() {
        super.onStart()
        // appBackground is read before the increment, so this branch runs only when the count goes
        // from 0 to 1; queued toasts show in insertion order and the queue is then emptied.
        if (appBackground) {
            waitingToast.forEach {
                showToast(this, it)
            }
            waitingToast.clear()
            EventService.appChangeToForeground()
            PopupViewController.instance.setVisibility(View.VISIBLE)
        }
        topActivityWeakReference = WeakReference(this)
        runningActivityCount++
    }

    override fun onStop() {
        // Only the stop of the last started activity reaches zero; a switch between activities
        // starts the next one before the previous one stops, so the count stays above zero.
        runningActivityCount--
        if (runningActivityCount == 0) {
            PopupViewController.instance.setVisibility(View.GONE)
            EventService.appChangeToBackground()
        }
        super.onStop()
    }
    
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finish() {
        hideSoftInput()
        super.finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            // Only ACTION_DOWN is checked, and the event is always passed on to super, so the
            // keyboard check never consumes a touch.
            if (it.action == MotionEvent.ACTION_DOWN) {
                if (isShouldHideSoftInput(it)) {
                    hideSoftInput()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the touch y with the focused EditText's top edge in window coordinates; for
     * example, with the field top at 800, a touch at y=500 returns true, while touches at or below
     * the field keep the keyboard.
     */
    fun isShouldHideSoftInput(ev: MotionEvent): Boolean {
        var result = false
        currentFocus?.let {
            if (it is EditText) {
                val l = intArrayOf(0, 0)
                it.getLocationInWindow(l)
                if (ev.y < l[1]) {
                    result = true
                }
            }
        }
        return result
    }

    fun replaceFragmentInActivity(fragment: BaseFragment, frameId: Int) {
        Log.d(TAG, "transact ${fragment.TAG}")
        // Replaces whatever fragment currently occupies frameId.
        supportFragmentManager.transact {
            replace(frameId, fragment)
        }
    }

    fun <T: BaseFragment> displayFragment(fragment: T, frameId: Int) {
        // Only an empty container is filled, so repeated calls, or calls after the fragment
        // manager has restored a fragment, leave the existing one in place.
        if (supportFragmentManager.findFragmentById(frameId) == null) {
            replaceFragmentInActivity(fragment, frameId)
        }
    }

    fun hideSoftInput() {
        // With nothing focused there is no window token to hide from, so nothing happens.
        currentFocus?.let {
            val inputManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    /**
     * The callback runs either at once or later from onRequestPermissionsResult, with true only if
     * every requested permission is usable.
     */
    fun requestPermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {

        val reqPerms = permissions.toMutableList()

        // Without runtime permissions, probe the microphone and camera directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // RECORD_AUDIO and CAMERA are probed directly, and a failed probe ends with
            // callback(false); passing ones are removed from reqPerms, while other permissions
            // skip the removal and go on to the checker below.
            permissions.forEach {
                when (it) {
                    Manifest.permission.RECORD_AUDIO -> if (!CheckAudioPermission.canRecord) {
                        callback(false)
                        return
                    }
                    Manifest.permission.CAMERA -> if (!CameraPermission.canCapture()) {
                        callback(false)
                        return
                    }
                    else -> {
                        return@forEach
                    }
                }
                reqPerms.remove(it)
            }

            // If both probed permissions were the only ones asked for, nothing is left to check.
            if (reqPerms.isEmpty()) {
                callback(true)
                return
            }
        }

        runOnUiThread {
            val deniedPerms = getDeniedPermissions(
                *reqPerms.toTypedArray()
            )

            // Already-granted permissions answer synchronously; otherwise the callback is stored
            // under a fresh code before the system dialog is requested.
            if (deniedPerms.isEmpty()) {
                callback(true)
            }
            else {
                val requestCode = getRequestPermissionIndex()
                requestPermissionsCallbackMap[requestCode] = callback
                ActivityCompat.requestPermissions(this, deniedPerms.toTypedArray(), requestCode)
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun getDeniedPermissions(vararg permissions: String): List<String> {
        return permissions.filter {
            PermissionChecker.checkSelfPermission(this, it) != PermissionChecker.PERMISSION_GRANTED
        }.toMutableList()
    }

    private val requestPermissionsCallbackMap = mutableMapOf<Int, (Boolean) -> Unit>()

    /**
     * Grants succeed only with at least one result and no denial, so an empty grantResults counts
     * as false. The entry is removed after the call so each callback fires once, and unknown codes
     * are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.i(TAG, "on permission result: ${objectString(permissions)}, ${objectString(grantResults)}")
        requestPermissionsCallbackMap[requestCode]?.let { callback ->
            callback(grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED))
            requestPermissionsCallbackMap.remove(requestCode)
        }
    }

    /**
     * There is a single slot: calling selectAlbumForResult again before a result arrives replaces
     * the earlier callback.
     */
    private var activityForAlbumCallback: ((List<AlbumFile>) -> Unit)? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "on activity result $requestCode, $resultCode")
        // A cancelled pick or a missing extra leaves the callback stored until the next
        // selectAlbumForResult replaces it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SelectAlbumFileActivity.requestCode) {
                data?.getParcelableArrayListExtra<AlbumFile>(SelectAlbumFileActivity.EXTRA_SELECTED_RESULT)?.let {
                    activityForAlbumCallback?.invoke(it)
                    activityForAlbumCallback = null
                }
            }
        }
    }


    fun selectAlbumForResult(
        parameter: AlbumSelectorParameter = AlbumSelectorParameter(),
        callback: (List<AlbumFile>) -> Unit
    ) {
        activityForAlbumCallback = callback
        SelectAlbumFileActivity.startActivityForResult(this, parameter)
    }

    /**
     * The view is inflated on first use and reused afterwards.
     */
    private var blockProgress: View? = null
    private val displayingBlockProgress: Boolean
        get() = blockProgress?.let { isViewVisible(it) } ?: false

    fun showBlockProgress(msg: String? = null) {
        initRoot()
        // On the first call the layout is inflated into root; later calls reuse it. A null msg
        // clears the text.
        val progressView = blockProgress ?: LayoutInflater.from(this)
            .inflate(R.layout.layout_block_progress, root, false).also {
                // The empty listener consumes clicks so that touches do not reach the views
                // underneath.
                it.setOnClickListener {  }
                root?.addView(it)
                blockProgress = it
            }
        showView(progressView)
        progressView.findViewById<TextView>(R.id.msg_view).text = msg
    }

    fun hideBlockProgress() {
        blockProgress?.let { hideView(it) }
    }

    protected fun jumpToHomeScreen() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // The launcher opens as a new task; this activity is not finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}

/**
 * Commits with commit(), which the fragment library rejects with an exception once state has been
 * saved; inSaveInstanceState marks that period.
 */
private inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        action()
    }.commit()
}
