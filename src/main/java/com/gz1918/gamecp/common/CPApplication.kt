/*
 * Application subclass that runs process-wide startup in a fixed order. It applies the host
 * override, starts logging, the image pipeline, services and network listening, then sets up push,
 * sharing and upgrade SDKs. In the main process that SDK setup is handed to postMainExecute; other
 * processes run it at once. It also exposes the current instance and a build-time app version
 * through the companion.
 */
package com.gz1918.gamecp.common

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Environment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.gz1918.gamecp.Frontend
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.net.NetworkState
import com.gz1918.gamecp.debug.DebugActivity
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.login.LoadingActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.umeng.UMNotificationClickHandler
import com.gz1918.gamecp.service.umeng.UMNotificationMessageHandler
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.qcloud.logutils.LogServer
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager
import com.umeng.socialize.PlatformConfig
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.xiaomi.MiPushRegistar

class CPApplication : Application() {

    companion object {
        /**
         * This is set at the start of onCreate, so it stays null before the application is
         * created.
         */
        var INSTANCE: CPApplication? = null

        /**
         * The version message is built once, when the companion object is first used.
         */
        val appVer = Frontend.AppVer.newBuilder().run {
            major = 1
            minor = 3
            revise = 1
            date = "201903031"
            stage = "alpha"
            build()
        }
    }

    val TAG = "CPApplication"

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // The stored server host setting (debug/DebugActivity) applies from the start.
        DebugActivity.initOverwriteHost()

        // Logging starts before the first Log.i call below.
        Log.initialize(this)
        Log.i(TAG, "on create $TAG")
        Fresco.initialize(
            this,
            ImagePipelineConfig
                .newBuilder(this)
                .setDownsampleEnabled(true)
                .build()
        )

        ServiceFactory.initialize(this)
        NetworkState.listen(this)

        // In the main process the SDK setup is handed to postMainExecute rather than run inline;
        // every other process runs it immediately.
        if (isMainProcess()) {
            postMainExecute {
                initialize()
            }
        } else {
            initialize()
        }

        GrowingIO.startWithConfiguration(
            this, Configuration()
                .trackAllFragments()
                .setChannel("Huawei")
                .setDebugMode(false)
                .setTestMode(false)
        )

        NotificationsUtils.createNotificationChannel(this)
    }

    /**
     * Any callback that is a LogServer is dropped and never registered. All other callbacks go to
     * the platform as usual.
     */
    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        if (callback is LogServer) {
            return
        }

        super.registerActivityLifecycleCallbacks(callback)
    }

    private fun isMainProcess(): Boolean {
        // A process counts as main only when its name equals the package name.
        val currentProcessName: String = processNameM
        val mainProcessName = packageName
        return mainProcessName.equals(currentProcessName)
    }

    private val processNameM: String
        get() {
            val pid = android.os.Process.myPid()
            val mActivityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The name is found by matching this pid against the running process list. With no
            // match, the fallback name differs from the package name, so the process is treated as
            // non-main.
            for (appProcess in mActivityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
            return ""
        }

    private fun initialize() {
        Log.i(TAG, "$this application initialize")
        UMConfigure.init(
            this,
            "YOUR_UMENG_APPKEY",
            "Huawei",
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_MESSAGE_SECRET"
        )

        HuaWeiRegister.register(this)
        MiPushRegistar.register(
            this,
            "YOUR_XIAOMI_APP_ID",
            "YOUR_XIAOMI_APP_KEY"
        )

        // This captures the application's string form. Inside the callback, "this" refers to the
        // anonymous callback object, so the log shows both.
        val tmp = this.toString()
        PushAgent.getInstance(this).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                Log.i(TAG, "$this ($tmp): umeng token : $deviceToken")
                // A successful registration stores the device token on the account service, and a
                // failure clears it to null.
                ServiceFactory.accountService.pushToken = deviceToken
            }

            override fun onFailure(s: String, s1: String) {
                ServiceFactory.accountService.pushToken = null
            }
        })

        // Deletes the push tag "dw" and logs whether the deletion succeeded.
        setPushTag()

        // 注册消息推送处理者
        PushAgent.getInstance(this)
            .messageHandler = UMNotificationMessageHandler()
        PushAgent.getInstance(this)
            .notificationClickHandler = UMNotificationClickHandler()

        // 友盟分享平台配置
        setUMShare()

        Beta.largeIconId = R.mipmap.ic_launcher
        Beta.smallIconId = R.mipmap.ic_launcher
        // The upgrade prompt may appear only on these two activities.
        Beta.canShowUpgradeActs.add(LoadingActivity::class.java!!)
        Beta.canShowUpgradeActs.add(HomePageActivity::class.java!!)
        // These Beta fields are set before Bugly.init, so they are in place when it starts.
        Beta.enableHotfix = false
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
    }

    private fun setPushTag() {
        PushAgent.getInstance(this)
            .tagManager
            .run {
                deleteTags(object : TagManager.TCallBack {
                    override fun onMessage(isSuccess: Boolean, result: ITagManager.Result?) {
                        Log.i(TAG, "del push tag: $isSuccess, $result")
                    }
                }, "dw")
            }
    }

    private fun setUMShare() {
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
    }
}
