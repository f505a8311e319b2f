/*
 * Turns the shared live room screen into the KTV room. It reuses the base activity's flow and
 * treats its view model as a KtvRoomViewModel. It wires the flower and egg prop buttons to
 * countdown arcs and count labels, and adds a guide overlay when one is needed. It also installs
 * KTV versions of the avatar menu and the mic seat manager, so avatar taps can start or stop a
 * user's singing. Host checks decide whether the mic button shows and what the provider queue
 * button does.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomViewModel
import com.gz1918.gamecp.audio_room.live_room.MicQueue
import com.gz1918.gamecp.audio_room.live_room.MicSiteViewHolder
import com.gz1918.gamecp.common.displayView
import com.gz1918.gamecp.component.ArcView
import com.gz1918.gamecp.component.MicSiteView
import com.gz1918.gamecp.component.setNonQuickClickListener

class KtvRoomActivity : LiveRoomActivity() {

    override var TAG: String = "KtvRoomActivity"

    override val roomType: RoomType = RoomType.KTV

    override val layoutId: Int = R.layout.activity_ktv_room

    /**
     * Cast only on first use. If the base class's viewModel is not a KtvRoomViewModel, that first
     * access throws ClassCastException.
     */
    private val ktvViewModel by lazy { viewModel as KtvRoomViewModel }

    override fun initializeView() {
        super.initializeView()
        initPropView()
        initGuideView()
    }

    /**
     * Stays null when KtvGuideView.needInflate() returns false, so the guide callbacks then do
     * nothing.
     */
    private var ktvGuideView: KtvGuideView? = null

    private fun initPropView() {
        findViewById<ImageView>(R.id.send_flower_btn).setNonQuickClickListener {
            ktvViewModel.flowerPropProxy.send()
        }
        findViewById<ImageView>(R.id.throw_egg_btn).setNonQuickClickListener {
            ktvViewModel.eggPropProxy.send()
        }
    }

    private fun initGuideView() {
        if (KtvGuideView.needInflate()) {
            ktvGuideView = KtvGuideView(this).apply {
                // Adds the overlay to the window's content root, so it is drawn above the whole
                // room layout.
                this@KtvRoomActivity.findViewById<ViewGroup>(android.R.id.content).addView(this)
            }
        }
    }

    override fun initViewModel(viewModel: LiveRoomViewModel) {
        super.initViewModel(viewModel)
        ktvViewModel.flowerPropProxy.observeProp(
            findViewById(R.id.send_flower_count_down),
            findViewById(R.id.send_flower_count)
        )
        ktvViewModel.eggPropProxy.observeProp(
            findViewById(R.id.throw_egg_count_down),
            findViewById(R.id.throw_egg_count)
        )
        observeGuide()
    }

    /**
     * Binds one prop's LiveData to its arc and its count label. The flower and egg props share
     * this code.
     */
    private fun KtvRoomViewModel.PropProxy.observeProp(
        arcView: ArcView,
        textView: TextView
    ) {
        // A null countdown hides the arc. Otherwise the arc shows elapsed time: with times = 60
        // and a countdown of 15, the max is 60 and the progress is 45.
        countDown.observe(this@KtvRoomActivity) {
            if (it == null) {
                arcView.hide = true
            } else {
                arcView.hide = false
                arcView.setMaxProgress(times.toInt())
                arcView.setCurrentProgress((times - it).toInt())
            }
        }
        availableCount.observe(this@KtvRoomActivity) { count ->
            textView.setText(
                if (count == null || count == 0) {
                    null
                } else {
                    count.toString()
                }
            )
        }
    }

    private fun observeGuide() {
        // The view model calls these hooks, and each passes the live button's current visibility
        // to the guide.
        ktvViewModel.guideCallback = object : KtvGuideView.Callback {
            override fun onGuideGift() {
                ktvGuideView?.guideGift(findViewById<TextView>(R.id.live_btn).visibility)
            }

            override fun onGuideProp() {
                ktvGuideView?.guideProp(findViewById<TextView>(R.id.live_btn).visibility)
            }
        }
    }

    /////////////////////////////////以下方法为分别实例 KtvAvatarMenuManager//////////////////////

    private lateinit var ktvAvatarMenuManager: KtvAvatarMenuManager

    /**
     * Keeps a typed reference for onAvatarClick and also sets the base avatarMenuManager field.
     */
    override fun createAvatarMenu() {
        KtvAvatarMenuManager(this).also {
            ktvAvatarMenuManager = it
            it.listener = avatarMenuManagerListener
            it.ktvListener = object : KtvAvatarMenuManager.KtvItemClickListener {
                override fun startSing(uid: Long) {
                    ktvViewModel.startSing(uid)
                }

                override fun stopSing(uid: Long) {
                    ktvViewModel.stopSing(uid)
                }
            }
        }.let { avatarMenuManager = it }
    }

    private lateinit var ktvMicSiteManager: KtvMicSiteManager

    /**
     * The host seat holder begins with null info. The KTV manager is stored in both its typed
     * field and the base micSiteManager field.
     */
    override fun createMicSiteManager() {
        KtvMicSiteManager(
            this,
            MicSiteViewHolder(
                findViewById<MicSiteView>(R.id.mic_site_view),
                findViewById(R.id.mic_site_nick),
                "主持人"
            ).apply { setInfo(null) },
            findViewById(R.id.mic_site_list)
        ).let {
            ktvMicSiteManager = it
            micSiteManager = it
        }
    }

    override fun onAvatarClick(uid: Long) {
        // Updates the menu's host and singing flags before the base click handling runs, so the
        // menu reflects the current state.
        ktvAvatarMenuManager.updateCompere(viewModel.isCompere())
        ktvAvatarMenuManager.updateSing(ktvViewModel.isSinging(uid))
        super.onAvatarClick(uid)
    }

    override fun setDispatchVisibility() {
        // do nothing
    }

    override fun observeMicBtnVisibility() {
        viewModel.micVisibility.observe(this) {
            // Null visibility values are skipped. The button shows only to the host, and only
            // while visibility is true.
            it ?: return@observe
            displayView(findViewById<ImageView>(R.id.mic_btn), viewModel.isCompere() && it)
        }
    }

    override fun initMicQueueBtnEvent() {
        observeMicQueueBtn(viewModel.providerQueueProxy, findViewById(R.id.provider_mic_btn))
        findViewById<TextView>(R.id.provider_mic_btn).setNonQuickClickListener {
            // When the room is live and this user is not on the mic, the click first goes through
            // requestAudio with clickMicQueueBtn as the follow-up step.
            if (viewModel.isLiving() && !viewModel.onMic) {
                requestAudio(::clickMicQueueBtn)
            } else {
                clickMicQueueBtn()
            }
        }
    }

    private fun clickMicQueueBtn() {
        // The provider queue opens only when clickProviderMic() returns false.
        if (!viewModel.clickProviderMic()) {
            micQueueManager.showMicQueue(MicQueue.ProviderType, viewModel.isCompere())
        }
    }

}
