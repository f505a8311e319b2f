package com.gz1918.gamecp.home_page

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.growingio.android.sdk.collection.GrowingIO
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.NotificationsUtils
import com.gz1918.gamecp.common.SystemUtil
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.threadExecute
import com.gz1918.gamecp.common.event.ClearBeforeLogoutEvent
import com.gz1918.gamecp.common.event.HomePageIndexEvent
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.websocket.WebSocketService
import com.gz1918.gamecp.common.scheme.MyScheme
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.album.SelectAlbumFileActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.session.MsgListViewModel
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_home_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomePageActivity : BaseActivity() {

    override var TAG = "HomePageActivity"

    private var originStatusColor: Int = 0

    private val fragments: Array<BaseFragment> = arrayOf(
        RoomListFragment(),
        MomentSquareFragment(),
        MsgListFragment.newInstance(),
        SelfFragment()
    )

    private val navigationItems: Array<Int> = arrayOf(
        R.id.navigation_home,
        R.id.navigation_party,
        R.id.navigation_msg,
        R.id.navigation_self
    )

    private val pages = fragments.size
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        val index = navigationItems.indexOf(item.itemId)
        var result = false
        if (index >= 0) {
            val pager = findViewById<ViewPager>(R.id.home_pager)
            pager.setCurrentItem(index)
            result = true
        }
        result
    }

    private fun systemUI(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentUtil.addSystemUi(window, systemUI())
        setContentView(R.layout.activity_home_page)
        originStatusColor = window.statusBarColor

        val view = findViewById<BottomNavigationView>(R.id.navigation)
        view.itemIconTintList = null
        postDelayMainExecute(1000) {
            NotificationsUtils.showNofityIfNeeded(this)
        }
        EventBus.getDefault().register(this)
        WebSocketService.connect()
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        home_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): BaseFragment = fragments[position]

            override fun getCount(): Int = pages

            // Each page the pager instantiates, new or restored, is kept in fragments, the same
            // objects onPageSelected notifies.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as BaseFragment
                fragments[position] = fragment
                return fragment
            }
        }
        home_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                navigation.selectedItemId = navigationItems[position]
                Log.d(TAG, "page selected $position")
                fragments.forEachIndexed { index, baseFragment ->
                    if (index == position) {
                        baseFragment.onShow()
                    } else {
                        baseFragment.onHide()
                    }
                }
                // The self page draws behind a transparent status bar
                if (position == 3) {
                    window.statusBarColor = 0
                    ComponentUtil.normalStatusBarMode(window)
                } else {
                    window.statusBarColor = originStatusColor
                    ComponentUtil.lightStatusBarMode(window)
                }
            }
        })
        listenImMessageCount()
        MyScheme.processPendingScheme(this)
        ServiceFactory.accountService.getMyUid()?.toString()?.let {
            GrowingIO.getInstance().setUserId(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectAlbumFileActivity.requestCode && resultCode == Activity.RESULT_OK) {
            var resultFile = data?.getParcelableArrayListExtra<Parcelable>(SelectAlbumFileActivity.EXTRA_SELECTED_RESULT)
            Log.d(TAG, "file result: ${objectString(resultFile)}")
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        Log.d(TAG, "back pressed")
        jumpToHomeScreen()
    }

    @Subscribe
    fun onLogout(event: ClearBeforeLogoutEvent) {
        WebSocketService.close()
        MobclickAgent.onProfileSignOff()
    }

    @Subscribe
    fun onIndexChange(event: HomePageIndexEvent) {
        val index = event.index
        if (index in 0..3) {
            home_pager.setCurrentItem(event.index, false)
        }
    }

    private fun listenImMessageCount() {
        with(MsgListViewModel.shared) {
            fetchAll()
            allUnreadCount.observe(this@HomePageActivity, Observer<Int> {
                setBadgeNumber(2, it ?: 0)
            })
        }
    }

    // A positive number shows a count badge, a negative one shows only a red dot
    @SuppressLint("RestrictedApi")
    private fun setBadgeNumber(index: Int, num: Int) {
        with(navigation.getChildAt(0) as BottomNavigationMenuView) {
            val itemView = getChildAt(index) as BottomNavigationItemView
            var badge: TextView? = itemView.findViewById(R.id.notifications_badge)
            if (badge == null) {
                LayoutInflater.from(this@HomePageActivity).inflate(R.layout.notification_badge, itemView, true)
                badge = itemView.findViewById(R.id.notifications_badge)
            }
            val redDot = itemView.findViewById<View>(R.id.red_dot)!!
            badge!!.visibility = View.GONE
            redDot.visibility = View.GONE
            if (num > 0) {
                badge.text = num.toString()
                badge.visibility = View.VISIBLE
            } else if (num < 0) {
                redDot.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        internal fun bindPushDeviceToken() {
            val token = ServiceFactory.accountService.pushToken
            token?.let {
                val type = SystemUtil.systemChannelType()
                ApiRequest().path("/api2/user/device_token/bind")
                    .addParam("device_token", token)
                    .addParam("channel_type", type)
                    .post()
                Log.d("BindUmengToken", "token" + token + " type : " + type.toString())
            } ?: postDelayMainExecute(1000) {
                bindPushDeviceToken()
            }
        }

        internal fun signInUmeng() {
            val currentTokenInfo = ServiceFactory.accountService.currentTokenInfo
            currentTokenInfo?.let {
                MobclickAgent.onProfileSignIn(it.uid.toString())
            } ?: postDelayMainExecute(1000) {
                Log.w("signInUmeng", "it should not go here")
                signInUmeng()
            }
        }

        private fun prepareAfterLoginSuccess() {
            threadExecute {
                ServiceFactory.accountService.saveAccountToken()
            }
            bindPushDeviceToken()
            val userService = ServiceFactory.userService
            val myUid = ServiceFactory.accountService.getMyUid()
            userService.operationAfterQueryUserInfo(myUid!!) {
                ServiceFactory.accountService.updateMyUserInfo(it)
            }

            val configService = ServiceFactory.configService

            configService.fetchGameList()
            configService.fetchGameTag()
            configService.fetchGiftList()
        }

        fun startActivityAfterLoginSuccess(context: Context) {
            HomePageActivity.signInUmeng()
            HomePageActivity.prepareAfterLoginSuccess()
            val intent = Intent(context, HomePageActivity::class.java)
            context.startActivity(intent)
        }
    }
}
