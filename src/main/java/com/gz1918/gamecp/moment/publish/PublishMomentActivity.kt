/*
 * Runs the screen where the user picks media for a moment and publishes it. It shows a three-page
 * pager (take photo, album, record video) kept in step with a bottom radio group, plus an
 * edit-info overlay and a waiting overlay. The view model's status LiveData decides which of these
 * is visible. Page fragments send chosen media to the view model's next-step methods through
 * listeners. The edit fragment is created on first need and then reused, and back presses pass
 * from page fragments to the edit overlay to a confirm dialog.
 */
package com.gz1918.gamecp.moment.publish

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.SwipeDisableViewPager
import com.gz1918.gamecp.component.album.AlbumFragment
import com.gz1918.gamecp.component.album.OnMediaItemClickedListener
import com.gz1918.gamecp.component.album.SelectableAlbumFile
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.component.album.SelectedVideoPreviewActivity
import com.gz1918.gamecp.service.album.AlbumFile

class PublishMomentActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PublishMomentActivity::class.java))
        }
    }

    override var TAG: String = "PublishMomentActivity"

    /**
     * Order must match pager positions and the fragments list: 0 take photo, 1 album, 2 record
     * video. Both indexOf(checkedId) and navigationIds[position] depend on this.
     */
    private val navigationIds = arrayOf(R.id.take_photo, R.id.open_album, R.id.record_video)

    /**
     * Filled once by initFragments in navigationIds order. The status handler casts fragments[1]
     * to MomentAlbumFragment, so the album page must stay at index 1.
     */
    private val fragments = ArrayList<BaseFragment>()

    private lateinit var viewModel: MomentPublishViewModel
    /**
     * Null until the first showEditInfoFragment. Once set, it has also been attached to the edit
     * container, which showEditInfoFragment and onBackPressed rely on.
     */
    private var editInfoFragment: EditMomentInfoFragment? = null

    /**
     * Shared by the photo and video fragments' result clicks and by the edit fragment. It opens
     * the preview screen that matches the file type; any other type does nothing.
     */
    private val itemClickedListener = object : OnMediaItemClickedListener{
        override fun onItemClicked(albumFile: AlbumFile) {
            // 1: image, 2: video
            when(albumFile.type) {
                AlbumFile.IMAGE -> {
                    SelectedImagePreviewActivity.startActivity(this@PublishMomentActivity, albumFile)
                }
                AlbumFile.VIDEO -> {
                    SelectedVideoPreviewActivity.startActivity(this@PublishMomentActivity, albumFile.path!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_moment)
        // The listener makes the overlay consume taps, so views beneath it get no input while
        // publishing.
        findViewById<RelativeLayout>(R.id.waiting_container).setOnClickListener {
            // do nothing; just forbid pass-through
        }

        // The observer is tied to this activity's lifecycle and only fires once the activity is
        // started. By then initFragments has filled the list that the handlers index into.
        viewModel = ViewModelProviders.of(this).get(MomentPublishViewModel::class.java).also {
            it.status.observe(this, Observer {
                Log.d(TAG, "publish status: $it")
                when(it) {
                    // Returns to free browsing: navigation shown and swiping allowed. The album
                    // fragment is given the status and the view model's current image limit, then
                    // reset.
                    MomentPublishRepository.SELECTING -> {
                        hideEditInfoFragment()
                        displayNavigation(true)
                        findViewById<SwipeDisableViewPager>(R.id.fragment_pager).disable = false
                        val albumFragment = fragments[1] as MomentAlbumFragment
                        albumFragment.status = it
                        albumFragment.updateMaxSelectableImages(viewModel.maxSelectableImages())
                        albumFragment.reset()
                    }
                    // Any of these three statuses lays the edit overlay over the pager.
                    MomentPublishRepository.IMAGE_SELECTED, MomentPublishRepository.VIDEO_SELECTED, MomentPublishRepository.FULL -> {
                        showEditInfoFragment()
                    }
                    // Adding more media: the edit overlay and navigation are hidden, swiping is
                    // disabled and the pager is forced to the album page (index 1). As a result,
                    // the album is the only place to add media, using the current image limit.
                    MomentPublishRepository.MORE -> {
                        hideEditInfoFragment()
                        displayNavigation(false)
                        findViewById<SwipeDisableViewPager>(R.id.fragment_pager).disable = true
                        findViewById<SwipeDisableViewPager>(R.id.fragment_pager).currentItem = 1
                        val albumFragment = fragments[1] as MomentAlbumFragment
                        albumFragment.status = it
                        albumFragment.updateMaxSelectableImages(viewModel.maxSelectableImages())
                        albumFragment.reset()
                    }
                    MomentPublishRepository.PUBLISH -> {
                        showWaitingProgress()
                    }
                    // Hiding the waiting overlay gives control back to the user after the failure
                    // toast.
                    MomentPublishRepository.PUBLISH_ERROR -> {
                        hideWaitingProgress()
                        showToast(this, "发布失败")
                    }
                    // On success the activity closes itself after the toast.
                    MomentPublishRepository.COMPLETE -> {
                        showToast(this, "发布成功")
                        finish()
                    }
                    else -> {
                        // do nothing
                    }
                }
            })
        }

        initFragments()
        // The screen opens on the album page.
        findViewById<SwipeDisableViewPager>(R.id.fragment_pager).currentItem = 1
        // Moves the pager to the page whose index matches the checked button. It enlarges that
        // button's label and restores normal size on the other two.
        findViewById<RadioGroup>(R.id.bottom_navigation).setOnCheckedChangeListener { _, checkedId ->
            Log.d(TAG, "bottom changed: ${navigationIds.indexOf(checkedId)}")
            val radioButton = findViewById<RadioButton>(checkedId)
            if (radioButton.isChecked) {
                navigationIds.forEachIndexed { index, id ->
                    val radioButton = findViewById<RadioButton>(id)
                    if (id == checkedId) {
                        Log.d(TAG, "bottom checked changed: $index")
                        // Skipping when the pager is already on that page avoids a redundant page
                        // change, since onPageSelected also calls check on the group.
                        if (findViewById<SwipeDisableViewPager>(R.id.fragment_pager).currentItem != index) {
                            findViewById<SwipeDisableViewPager>(R.id.fragment_pager).currentItem = index
                        }
                        // getDimension returns pixels, so the size is applied with
                        // COMPLEX_UNIT_PX.
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.publish_bottom_checked_font_size))
                    } else {
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.publish_bottom_normal_font_size))
                    }
                }
            }
        }
    }

    private fun displayNavigation(display: Boolean){
        findViewById<RadioGroup>(R.id.bottom_navigation).visibility = if (display) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Builds the three page fragments in navigationIds order and wires each listener to the view
     * model. It then attaches the pager adapter and page-change listener and starts with the edit
     * container hidden.
     */
    private fun initFragments() {
        // init fragments
        fragments.add(TakePhotoFragment().also {
            it.listener = object : NewMediaListener{
                override fun onConfirm(file: AlbumFile) {
                    viewModel.nextStepForTakePhoto(file)
                }
                override fun onResultClicked(file: AlbumFile) {
                    itemClickedListener.onItemClicked(file)
                }

            }
        })
        fragments.add(MomentAlbumFragment().also {
            it.listener = object : AlbumFragment.Listener{
                // Inverse of displayNavigation: while the album list is open, the bottom
                // navigation is hidden.
                override fun onDisplayAlbumList(shown: Boolean) {
                    findViewById<RadioGroup>(R.id.bottom_navigation).visibility = if (shown) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }

                override fun onCamera() {
                    // do nothing
                }

                override fun onNextStep(albums: List<SelectableAlbumFile>) {
                    viewModel.nextStepForAlbums(albums)
                }

            }
        })
        fragments.add(RecordVideoFragment().also {
            it.listener = object : NewMediaListener{
                override fun onConfirm(file: AlbumFile) {
                    viewModel.nextStepForRecordVideo(file)
                }
                override fun onResultClicked(file: AlbumFile) {
                    itemClickedListener.onItemClicked(file)
                }
            }
        })

        // getCount comes from navigationIds, so it must equal the number of fragments added above
        // (three).
        val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = navigationIds.size

            override fun getItem(position: Int): BaseFragment = fragments[position]
        }
        object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = navigationIds.size

            override fun getItem(position: Int): BaseFragment = fragments[position]
        }

        findViewById<SwipeDisableViewPager>(R.id.fragment_pager).adapter = pagerAdapter
        findViewById<SwipeDisableViewPager>(R.id.fragment_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Checks the matching radio button so swipes update the navigation. Then it calls
            // onShow on the selected fragment and onHide on each of the other two.
            override fun onPageSelected(position: Int) {
                Log.d(TAG, "page selected $position")
                findViewById<RadioGroup>(R.id.bottom_navigation).check(navigationIds[position])
                navigationIds.indices.forEach {
                    if (it == position) {
                        fragments[it].onShow()
                    } else {
                        fragments[it].onHide()
                    }
                }
            }

        })
        findViewById<FrameLayout>(R.id.edit_fragment_container).visibility = View.GONE
    }

    /**
     * Creates the edit fragment, gives it the view model and the shared click listener, and caches
     * it in editInfoFragment. It does not attach the fragment.
     */
    private fun initEditInfoFragment() : EditMomentInfoFragment{
        return EditMomentInfoFragment().also {
            it.setViewModel(viewModel)
            it.setItemClickedListener(itemClickedListener)
            editInfoFragment = it
        }
    }

    /**
     * Returns the cached edit fragment, creating it if it is still null.
     */
    private fun getEditInfoFragment() : EditMomentInfoFragment{
        editInfoFragment?.also {
            return it
        }
        return initEditInfoFragment()
    }

    /**
     * The fragment is attached only on first show. Later shows just make the container visible
     * again, so the fragment and its entered state are kept between MORE and a new selection.
     */
    private fun showEditInfoFragment(){
        if (editInfoFragment == null) {
            displayFragment(getEditInfoFragment(), R.id.edit_fragment_container)
        }
        findViewById<FrameLayout>(R.id.edit_fragment_container).visibility = View.VISIBLE
        // Makes the overlay consume taps so the pager underneath cannot be touched.
        findViewById<FrameLayout>(R.id.edit_fragment_container).setOnClickListener {
            // do nothing; just a shelter to forbid pass-through
        }
    }

    private fun hideEditInfoFragment(){
        findViewById<FrameLayout>(R.id.edit_fragment_container).visibility = View.GONE
    }

    private fun showWaitingProgress(){
        findViewById<RelativeLayout>(R.id.waiting_container).visibility = View.VISIBLE
    }

    private fun hideWaitingProgress(){
        findViewById<RelativeLayout>(R.id.waiting_container).visibility = View.GONE
    }

    /**
     * If the edit overlay is hidden, the page fragments get the back press first, and any stops at
     * the first one that handles it. If an edit fragment exists and is showing, it may handle the
     * press; otherwise a confirm dialog asks before leaving. If it exists but is hidden (e.g.
     * after MORE), back reopens the overlay instead of closing.
     */
    override fun onBackPressed() {
        if (!getShowingEditInfo() && fragments.any { it.onBackPressed() }) {
            return
        }
        editInfoFragment?.also {
            if (getShowingEditInfo()) {
                if (getEditInfoFragment().onBackPressed().not()) {
                    DialogHelper.showConfirmDialog(supportFragmentManager, "提示", "你要放弃发布这条动态吗？") {
                        super.onBackPressed()
                    }
                }
            } else {
                showEditInfoFragment()
            }
            return
        }
        super.onBackPressed()
    }

    /**
     * Whether the edit overlay is showing is read straight from the container's visibility rather
     * than kept in a separate flag.
     */
    private fun getShowingEditInfo() : Boolean {
        return findViewById<FrameLayout>(R.id.edit_fragment_container).visibility == View.VISIBLE
    }
}
