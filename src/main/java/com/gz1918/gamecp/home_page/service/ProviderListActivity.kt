/*
 * Shows a paged list of service providers for one game type passed in as a serialized config, with
 * a slide-in filter panel and inline voice-clip playback. onCreate reads the config, wires the
 * filter and sets up the RecyclerView with a load-more footer. It then hands the config to a
 * ProviderListViewModel, whose providerList and loadingStatus LiveData drive the adapter data,
 * empty state and footer. Filter chips write straight into the view model's male, female and
 * gameGrade fields, and only the submit button reruns refresh with them. The inner Adapter owns
 * one MediaPlayer shared by all rows; a play id counter drops downloads that finish after a newer
 * play or stop, and onPause stops playback.
 */
package com.gz1918.gamecp.home_page.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.gz1918.gamecp.common.BindingAdapters
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.loading.LoadingStatus
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.EmptyItem
import com.gz1918.gamecp.common.ui.EmptyType
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.customview.rv.BaseListAdapter
import com.gz1918.gamecp.customview.rv.BaseVH
import com.gz1918.gamecp.customview.rv.ListLoadMoreView
import com.gz1918.gamecp.databinding.ItemProviderListBinding
import com.gz1918.gamecp.R
import com.gz1918.gamecp.me.ServiceDetailActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.app_config.GameTypeConfig
import com.gz1918.gamecp.service.file.downloadFile
import com.gz1918.gamecp.service.file.DownloadCallback

import kotlinx.android.synthetic.main.activity_provider_list.*
import kotlinx.android.synthetic.main.item_provider_list.view.*

class ProviderListActivity : BaseActivity() {
    companion object {
        private const val EXTRA_CONFIG = "EXTRA_CONFIG"

        /**
         * Packs the config as a serializable extra; onCreate casts it back without a null check,
         * so starting this activity without that extra throws.
         */
        fun start(context: Context, gameTypeConfig: GameTypeConfig) {
            val intent = Intent(context, ProviderListActivity::class.java)
            intent.putExtra(EXTRA_CONFIG, gameTypeConfig)
            context.startActivity(intent)
        }
    }

    override var TAG: String = ProviderListActivity::class.java.simpleName

    // Set only by openFilter and closeFilter, so the action-bar icon works as a show/hide toggle
    // for the filter panel.
    private var isInFilter = false

    // Built on first use from the main thread, hence no locking; a row click opens
    // ServiceDetailActivity with that row's uid and product_id.
    private val mAdapter: Adapter by lazy(LazyThreadSafetyMode.NONE) {
        Adapter { info -> ServiceDetailActivity.start(this@ProviderListActivity, info.uid, info.product_id) }
    }

    // Assigned at the end of onCreate; the filter and load-more listeners read it, but they run
    // only on user input after onCreate has returned.
    private lateinit var viewModel: ProviderListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_provider_list)
        val config = intent.getSerializableExtra(EXTRA_CONFIG) as GameTypeConfig

        custom_action_bar_back.setOnClickListener { finish() }
        custom_action_bar_title.text = config.name
        val headerImgUrl = config.bg
        if (!headerImgUrl.isNullOrEmpty()) {
            provider_list_bg.visibility = View.VISIBLE
            BindingAdapters.setImageURI(provider_list_bg, config.bg, null, null)
        }

        initFilter(config)

        provider_list_rv.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            // Automatic paging stays off until the first load-more callback fires, which switches
            // it on for every later page.
            setAutoLoadMore(false)
            setLoadMoreListener {
                setAutoLoadMore(true)
                viewModel.loadMore()
            }
            val loadMoreView = ListLoadMoreView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
        }

        val model = ViewModelProviders.of(this).get(ProviderListViewModel::class.java)
        model.config = config
        model.providerList.observe(this, Observer { mAdapter.data = it })

        // Refresh statuses choose the adapter's empty-state item. The two COMPLETE cases call
        // loadMoreFinish with the same flags, while the EMPTY cases pass different ones; unlisted
        // statuses are ignored.
        model.loadingStatus.observe(this, Observer {
            when (it) {
                LoadingStatus.REFRESH_ERROR -> mAdapter.emptyItem = EmptyItem(null, EmptyType.FAIL)
                LoadingStatus.REFRESH_ING -> mAdapter.emptyItem = EmptyItem(null, EmptyType.LOADING)
                LoadingStatus.REFRESH_EMPTY -> {
                    mAdapter.emptyItem = EmptyItem(null, EmptyType.EMPTY)
                    provider_list_rv.loadMoreFinish(true, false)
                }
                LoadingStatus.REFRESH_COMPLETE -> provider_list_rv.loadMoreFinish(false, true)

                LoadingStatus.LOAD_MORE_ERROR -> provider_list_rv.loadMoreError(1, null)
                LoadingStatus.LOAD_MORE_EMPTY -> provider_list_rv.loadMoreFinish(false, false)
                LoadingStatus.LOAD_MORE_COMPLETE -> provider_list_rv.loadMoreFinish(false, true)
                else -> {}
            }
        })

        // The first fetch runs after both observers are attached, so its data and status changes
        // reach the adapter.
        model.refresh()

        viewModel = model
    }

    private fun initFilter(config: GameTypeConfig) {
        // One icon both opens and closes the panel, depending on isInFilter.
        this.setCustomBarMoreIcon(R.drawable.ic_filter) {
            if (isInFilter) closeFilter() else openFilter()
        }

        // 筛选-性别
        provider_list_filter_sex_chip_male.setOnCheckedChangeListener { _, isChecked -> viewModel.male = isChecked }
        provider_list_filter_sex_chip_female.setOnCheckedChangeListener { _, isChecked -> viewModel.female = isChecked }

        // 筛选-段位
        if (config.tags == 1) {
            // Grade chips appear only when tags is 1 and the config service has a grade list for
            // this game name. A chip's value is its label's position plus one: for labels A, B, C,
            // checking C finds index 2 and adds 3. Labels not found in the list are ignored.
            ServiceFactory.configService.serviceTagFroName(config.name)?.gameGrade?.let { gameGrade ->
                provider_list_filter_game_grade_tips.visibility = View.VISIBLE
                provider_list_filter_game_grade_chip_layout.visibility = View.VISIBLE
                BindingAdapters.addChip(provider_list_filter_game_grade_chip_layout, gameGrade, null, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    val index = gameGrade.indexOf(buttonView.text)
                    if (index > -1) {
                        if (isChecked) {
                            viewModel.gameGrade.add(index + 1)
                        } else {
                            viewModel.gameGrade.remove(index + 1)
                        }
                    }
                }, null)
            }
        }

        // 筛选-取消 提交 透明区域
        provider_list_filter_cancel.setOnClickListener {
            closeFilter()
        }
        // Only submit reloads with the filter. Cancel and the mask just hide the panel, yet chip
        // changes already written to the view model still apply on the next refresh.
        provider_list_filter_submit.setOnClickListener {
            closeFilter()
            viewModel.refresh()
        }
        provider_list_filter_mask.setOnClickListener {
            closeFilter()
        }
    }

    private fun openFilter() {
        provider_list_filter.visibility = View.VISIBLE
        isInFilter = true
    }

    private fun closeFilter() {
        provider_list_filter.visibility = View.GONE
        isInFilter = false
    }

    override fun onPause() {
        super.onPause()

        // Stops the clip and releases the player so audio does not continue once the screen is
        // left.
        mAdapter.stopPlayAudio()
    }

    inner class Adapter(private val onItemClick: (ProviderInfo) -> Unit) : BaseListAdapter<ProviderInfo, ProviderListVH>() {
        override fun onCreateVH(parent: ViewGroup, viewType: Int) = ProviderListVH(ItemProviderListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindVH(holder: ProviderListVH, position: Int) {
            val data = data[position]
            with(holder.binding) { info = data }

            // The path is captured at bind time, so the click handler below plays the clip of the
            // item bound to this row when it was bound.
            val voicePath = data.voiceObject?.path
            holder.itemView.provider_voice.text = "${data.voiceObject?.seconds}''"

            holder.itemView.provider_voice.setNonQuickClickListener {
                if (voicePath != null) {
                    // Tapping the row whose clip is playing stops it. Any other tap asks for
                    // storage permission and plays the clip, and a denial does nothing.
                    if (mPlayingPath == voicePath && mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        stopPlayAudio()
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (!it) return@requestPermissions

                            startPlayAudio(holder.itemView.provider_voice, voicePath)
                        }
                    }
                }
            }
            // Rows are recycled, so when the playing clip's item is bound again, the animation is
            // moved from the old view (reset by stopFrame) to this row's voice view.
            if (mPlayingPath == voicePath && mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                stopFrame()
                mPlayingView = holder.itemView.provider_voice
                startFrame()
            }
            holder.itemView.setNonQuickClickListener {
                onItemClick(data)
            }
        }

        /**
         * Rows are matched by uid when the list data is diffed.
         */
        override fun areItemsTheSame(oldItem: ProviderInfo, newItem: ProviderInfo): Boolean = oldItem.uid == newItem.uid

        override fun areContentsTheSame(oldItem: ProviderInfo, newItem: ProviderInfo): Boolean = oldItem.uid == newItem.uid

        private var mPlayingView: TextView? = null
        private var mPlayingPath: String? = null
        private var mMediaPlayer: MediaPlayer? = null
        /**
         * Generation counter, increased by every stop, which lets a pending download tell whether
         * its play request is still current.
         */
        private var mPlayId = 0
        /**
         * stopPlayAudio runs first and increases the id, which is then captured. Example: a play
         * captures 1; tapping another row stops (id 2) and starts again, capturing 2. When the
         * first download returns, 1 != 2, so it is ignored.
         */
        fun startPlayAudio(voiceView: TextView, voicePath: String) {
            stopPlayAudio()
            val playId = mPlayId
            mPlayingView = voiceView
            mPlayingPath = voicePath
            downloadFile(voicePath, null, object : DownloadCallback {
                override fun onResponse(path: String?) {
                    if (playId != mPlayId) return
                    if (path != null) {
                        try {
                            // The player is stored in the shared field before setup, so if setup
                            // throws, stopPlayAudio in the catch still stops and releases it.
                            mMediaPlayer = MediaPlayer()
                            mMediaPlayer!!.setDataSource(path)
                            mMediaPlayer!!.prepare()
                            mMediaPlayer!!.setOnPreparedListener {
                                it.start()
                                startFrame()
                            }
                            // Finishing a clip goes through the normal stop path, resetting the
                            // icon and releasing the player.
                            mMediaPlayer!!.setOnCompletionListener {
                                stopPlayAudio()
                            }
                        } catch (e: Exception) {
                            stopPlayAudio()
                        }
                    } else {
                        showToast(CPApplication.INSTANCE!!, "播放失败")
                    }
                }
            })
        }

        fun stopPlayAudio() {
            // Increased before anything else, so a pending download callback is discarded even if
            // a later step throws.
            mPlayId++
            try {
                stopFrame()
                mPlayingView = null
                mPlayingPath = null
                // The field is cleared before stop, and release sits in finally, so the player is
                // released even when stop throws and no later call reaches the old instance.
                val player = mMediaPlayer
                mMediaPlayer = null
                try {
                    player?.stop()
                } finally {
                    player?.release()
                }
            } catch (exception: Exception) {
            }
        }

        /**
         * Index 0 of compoundDrawables is the left drawable; it is animated only if it is an
         * AnimationDrawable.
         */
        fun startFrame() {
            (mPlayingView?.compoundDrawables?.get(0))?.let {
                if (it is AnimationDrawable) {
                    it.start()
                }
            }
        }

        private fun stopFrame() {
            (mPlayingView?.compoundDrawables?.get(0))?.let {
                if (it is AnimationDrawable) {
                    it.stop()
                }
            }
            // Putting a fresh drawable from the resource back on the view leaves it at its initial
            // image, ready for a later startFrame.
            mPlayingView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_voice_blue_frame, 0, 0, 0)
        }
    }

    // Keeps the data binding so onBindVH can set the row's info.
    inner class ProviderListVH(val binding: ItemProviderListBinding) : BaseVH(binding.root)
}
