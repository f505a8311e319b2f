/*
 * Shows friends, following and fans lists as three ViewPager pages under three text labels. A
 * label tap moves the pager, and each page selection restyles the labels and calls onShow on the
 * chosen fragment and onHide on the others. The starting tab comes from the TAB_INDEX_KEY extra,
 * defaulting to 0.
 */
package com.gz1918.gamecp.session

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_relation.*

class RelationActivity : BaseActivity() {

    override var TAG: String = "RelationActivity"

    // Underline for the selected label; it stays null until onCreate loads it.
    private var markLine: Drawable? = null

    // The same index in fragments, navigationItemIds and navigationItems refers to the same tab.
    private val fragments = arrayOf<RelationFragment>(FriendsFragment(), FollowingFragment(), FansFragment())
    private val navigationItemIds = arrayOf((R.id.friends), R.id.following, R.id.fans)
    private val navigationItems = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relation)
        // Each label moves the pager to its own index, and its order in navigationItems matches
        // the ids.
        navigationItemIds.forEachIndexed { index, it ->
            val view = findViewById<TextView>(it)
            view.setOnClickListener {
                view_pager.currentItem = index
            }
            navigationItems.add(view)
        }
        back.setOnClickListener {
            finish()
        }
        initFragments()
        // Loaded before the initial changeItem below so the starting tab gets its underline.
        // setCompoundDrawables needs explicit bounds, set here to the drawable's minimum size.
        markLine = resources.getDrawable(R.drawable.ic_room_mark)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        // changeItem is called directly so labels are styled even when the pager reports no
        // selection, as with the default index 0.
        intent.getIntExtra(TAB_INDEX_KEY, 0).let {
            view_pager.currentItem = it
            changeItem(it)
        }

    }


    private fun initFragments() {
        view_pager.run {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                // The fragment manager may hand back an existing fragment instead of the one
                // getItem built. Storing it keeps fragments pointing at the instances on screen,
                // so onShow and onHide reach them.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    return super.instantiateItem(container, position).also {
                        fragments[position] = it as RelationFragment
                    }
                }
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only the selected position gets onShow; every other fragment gets onHide.
            override fun onPageSelected(position: Int) {
                changeItem(position)
                Log.d(TAG, "page selected $position")
                for (i in 0 until fragments.size) {
                    if (i == position) {
                        fragments[i].onShow()
                    } else {
                        fragments[i].onHide()
                    }
                }


            }
        })

    }

    // The selected label becomes 18sp, dark and underlined; the others become 16sp, lighter and
    // without a drawable.
    private fun changeItem(position: Int) {
        navigationItems.forEachIndexed { index, textView ->
            if (position == index) {
                textView.textSize = 18f
                textView.setTextColor(Color.parseColor("#FF303133"))
                textView.setCompoundDrawables(null, null, null, markLine)
            } else {
                textView.setTextColor(Color.parseColor("#FF606366"))
                textView.textSize = 16f
                textView.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    companion object {
        const val TAB_INDEX_KEY = "TAB_INDEX_KEY"
        /**
         * FOLLOW and FANS equal the positions of the following and fans tabs, so they work as
         * TAB_INDEX_KEY values.
         */
        const val FOLLOW = 1
        const val FANS = 2

    }
}
