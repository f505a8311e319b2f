/*
 * Shows one or more images full-screen in a swipeable pager, with one fragment per page that loads
 * its own image. Callers pass either an array of uri strings with a start index, or a single album
 * file. The uri array sets the page count. Without it there is exactly one page, and that page
 * takes the file from the companion field or the intent extra. Web urls and local paths both go
 * through the photo view's load call, whose callbacks switch the progress bar and the failure tip.
 * Tapping the image closes the activity.
 */
package com.gz1918.gamecp.component.album

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.customview.HackyProblematicViewPager
import com.gz1918.gamecp.customview.fresco.DraweePhotoView
import com.gz1918.gamecp.service.album.AlbumFile
import java.io.File
import java.util.ArrayList

class SelectedImagePreviewActivity : BaseActivity() {
    override var TAG: String = "SelectedImagePreviewActivity"

    companion object {
        /**
         * Wraps the single uri in a one-element array, so the pager has one page and opens at
         * index 0.
         */
        fun startActivity(context: Context, uriString: String) {
            startActivity(context, arrayOf(uriString))
        }

        /**
         * startIndex is the page shown first. For example, three uris with startIndex 2 open on
         * the last image.
         */
        fun startActivity(context: Context, uriStringArray: Array<String>, startIndex: Int = 0) {
            val intent = Intent(context, SelectedImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_SELECTED_URI_STRING_ARRAY, uriStringArray)
            intent.putExtra(EXTRA_SELECTED_URI_STRING_ARRAY_START_INDEX, startIndex)
            context.startActivity(intent)
        }

        private const val EXTRA_SELECTED_URI_STRING_ARRAY = "EXTRA_SELECTED_URI_STRING_ARRAY"
        private const val EXTRA_SELECTED_URI_STRING_ARRAY_START_INDEX = "EXTRA_SELECTED_URI_STRING_ARRAY_START_INDEX"

        /**
         * The file is handed over through the companion field, and the intent extra serves a recreated activity. With no uri
         * array the pager has a single page, and that page reads this field.
         */
        fun startActivity(context: Context, albumFile: AlbumFile) {
            val intent = Intent(context, SelectedImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_SELECTED_FILE, albumFile)
            currentAlbumFile = albumFile
            context.startActivity(intent)
        }

        fun getStartIntent(context: Context, albumFiles: ArrayList<AlbumFile>): Intent {
            val intent = Intent(context, SelectedImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_SELECTED_FILES, albumFiles)
            return intent
        }

        private const val EXTRA_SELECTED_FILE = "EXTRA_SELECTED_FILE"
        private const val EXTRA_SELECTED_FILES = "EXTRA_SELECTED_FILES"

        // Read once by the fragment when no uri string is given, then cleared
        private var currentAlbumFile: AlbumFile? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_image_preview)

        // The translucent status bar and immersive flags let the image extend under the system
        // bars. The sticky flag hides the bars again after a swipe brings them back.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        ComponentUtil.addSystemUi(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // This is null when the activity was started with an album file. Then getCount returns 1
        // and getItem passes null, which sends the page down the album-file branch.
        val uriStringArray = intent.getStringArrayExtra(EXTRA_SELECTED_URI_STRING_ARRAY)
        val startIndex = intent.getIntExtra(EXTRA_SELECTED_URI_STRING_ARRAY_START_INDEX, 0)
        findViewById<HackyProblematicViewPager>(R.id.image_preview_vp).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return ImagePreviewFragment.newInstance(uriStringArray?.get(position))
            }

            override fun getCount(): Int {
                return uriStringArray?.size ?: 1
            }
        }
        // Passing false jumps straight to the page with no scroll animation. Without a start-index
        // extra the pager opens at 0.
        findViewById<HackyProblematicViewPager>(R.id.image_preview_vp).setCurrentItem(startIndex, false)
    }

    class ImagePreviewFragment : Fragment() {
        companion object {
            /**
             * The uri goes into the arguments bundle, so it is restored when the FragmentManager
             * recreates the fragment.
             */
            fun newInstance(uriString: String?) = ImagePreviewFragment().apply {
                arguments = Bundle().apply {
                    putString("uriString", uriString)
                }
            }
        }

        private var uriString: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            arguments?.let {
                uriString = it.getString("uriString")
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_selected_image_preview, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val draweePhotoView = requireView().findViewById<DraweePhotoView>(R.id.photo_view)
            val loadingBar = requireView().findViewById<ProgressBar>(R.id.loading_bar)
            val loadingTips = requireView().findViewById<TextView>(R.id.loading_tips)
            // A tap anywhere on the image finishes the whole preview, not just this page.
            draweePhotoView.setOnClickListener {
                activity?.finish()
            }
            // An empty string also takes this branch, the same as null.
            if (uriString.isNullOrEmpty()) {
                // The companion field is checked first. The parcelable intent extra covers the
                // case where the field has already been cleared.
                val file = currentAlbumFile ?: (activity?.intent?.extras?.get(EXTRA_SELECTED_FILE) as? AlbumFile)
                if (file != null) {
                    // The bar is hidden at once because neither the bitmap nor the file-path load
                    // below reports progress. If the file has neither, only the failure tip is
                    // shown.
                    loadingBar.visibility = View.GONE
                    when {
                        // An in-memory bitmap wins over the path when both are set.
                        file.bmp != null -> {
                            draweePhotoView.setImageBitmap(file.bmp)
                        }
                        file.path != null -> {
                            draweePhotoView.load(Uri.fromFile(File(file.path)))
                        }
                        else -> {
                            loadingTips.visibility = View.VISIBLE
                        }
                    }
                }
                // The field is cleared even when it was null, so only the first page to reach here
                // gets the file. A later rebuild of this page reads the intent extra instead.
                currentAlbumFile = null
            } else {
                if (URLUtil.isNetworkUrl(uriString)) {
                    // The first callback shows the bar. The second hides it and shows the failure
                    // tip. The third only hides the bar.
                    draweePhotoView.load(
                        uriString!!,
                        {
                            loadingBar.visibility = View.VISIBLE
                        },
                        {
                            loadingBar.visibility = View.GONE
                            loadingTips.visibility = View.VISIBLE
                        },
                        {
                            loadingBar.visibility = View.GONE
                        }
                    )
                } else {
                    draweePhotoView.load(
                        Uri.fromFile(File(uriString!!)),
                        {
                            loadingBar.visibility = View.VISIBLE
                        },
                        {
                            loadingBar.visibility = View.GONE
                            loadingTips.visibility = View.VISIBLE
                        },
                        {
                            loadingBar.visibility = View.GONE
                        }
                    )
                }
            }
        }
    }
}
