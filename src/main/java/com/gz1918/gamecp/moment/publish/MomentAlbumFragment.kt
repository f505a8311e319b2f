/*
 * Adapts the shared album picker for moment publishing. The externally set status decides what
 * reset shows: the full picker with its bottom bar, or images only with the bar hidden.
 * onReCheckFileType applies the same image-only rule.
 */
package com.gz1918.gamecp.moment.publish

import android.view.View
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.component.album.AlbumFragment
import com.gz1918.gamecp.component.album.AlbumSelectorParameter
import com.gz1918.gamecp.service.album.AlbumFile

class MomentAlbumFragment : AlbumFragment() {

    var status: Int? = MomentPublishRepository.SELECTING
    var maxSelectableImages: Int = MomentPublishViewModel.MAX_IMAGES

    override fun initView() {
        // A fresh parameter is built on every initView, so the limit is whatever
        // maxSelectableImages holds at that moment.
        parameter = AlbumSelectorParameter(0, false, "下一步",
                maxSelectableImages)
        super.initView()
        requireView().findViewById<View>(R.id.bottom_pos).apply {
            showView(this)
        }
    }

    override fun reset() {
        // Any other status, including null, leaves the adapter and views untouched.
        when (status) {
            MomentPublishRepository.SELECTING -> {
                adapter.reset(null)
                requireView().findViewById<TextView>(R.id.next_step)
                        .isEnabled = false
                requireView().findViewById<View>(R.id.bottom_pos).apply {
                    showView(this)
                }
                setSelectedFlag()
            }
            // The counter starts at zero of the current limit, so a limit of 6 makes the flag read
            // "0/6".
            MomentPublishRepository.MORE -> {
                // disable videos
                adapter.reset(AlbumFile.IMAGE)
                requireView().findViewById<TextView>(R.id.next_step)
                        .isEnabled = false
                setSelectedFlag("0/$maxSelectableImages")
                requireView().findViewById<View>(R.id.bottom_pos).apply {
                    hideView(this)
                }
            }
        }
    }

    /**
     * Both the live parameter and the field are updated, so a later reset counter and any later
     * initView use the same limit.
     */
    fun updateMaxSelectableImages(count :Int){
        parameter.maxSelectableImages = count
        maxSelectableImages = count
    }

    /**
     * In MORE only type 1 files (images) are accepted, matching adapter.reset(AlbumFile.IMAGE).
     */
    override fun onReCheckFileType(): Int? {
        return when (status) {
            MomentPublishRepository.MORE -> {
                AlbumFile.IMAGE
            }
            else -> {
                super.onReCheckFileType()
            }
        }
    }
}
