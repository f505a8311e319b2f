/*
 * Plays a moment's video in a JzvdStd player found in a parent view, with the moment's cover image
 * as the poster. setData must be called after that parent view exists, since it assigns the
 * lateinit videoPlayer. Playback is released when the fragment pauses.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.customview.fresco.FrescoAdapter
import com.gz1918.gamecp.home_page.trend.Moment

class TrendVideoDetailFragment : BaseFragment() {
    override var TAG: String =
        "TrendVideoDetailFragment"
        get() {
            return field
        }
        set(tag) {
            field = tag
        }

    lateinit var moment: Moment
    lateinit var videoPlayer:JzvdStd
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trend_video_detail, container, false)
    }

    override fun onPause() {
        super.onPause()
        // releaseAllVideos acts on Jzvd globally, not only on this fragment's player.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressed(): Boolean {
        // backPress returning true means the player consumed the press; both paths report false to
        // the caller.
        if(Jzvd.backPress()) return false
        super.onBackPressed()
        return false
    }

    fun setData(moment: Moment,parentView: View) {
        videoPlayer = parentView.findViewById<JzvdStd>(R.id.videoplayer)
        // The player gets the video URL with an empty title.
        videoPlayer.setUp(moment.video.videoUrl, "", 0)
        val context = videoPlayer.posterImageView.context
        // The cover is loaded asynchronously and set as a bitmap on the player's poster view when
        // ready.
        FrescoAdapter.load(context, moment.video.coverUrl){
            videoPlayer.posterImageView.setImageBitmap(it)
        }
        // 3:4 portrait frame sized to the screen width
        this.context?.resources?.displayMetrics?.widthPixels?.let {
            // For example, a width of 1080 gives a height of 1440; integer division drops any
            // remainder.
            videoPlayer.layoutParams.height = it * 4 / 3
        }
        // These ratios describe the same 3:4 frame as the height set above.
        videoPlayer.widthRatio = 3
        videoPlayer.heightRatio = 4
    }
}
