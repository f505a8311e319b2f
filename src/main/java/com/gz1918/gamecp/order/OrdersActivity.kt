/*
 * Hosts two order lists, apply orders and receive orders, in a ViewPager with a row of two tab
 * TextViews. Tapping a tab moves the pager to that tab's index. Selecting a page restyles the tabs
 * through changeItem, calls onShow on the selected fragment and calls onHide on the rest. The
 * adapter writes each fragment it instantiates back into fragments so those callbacks reach the
 * live instances. Opening the screen clears the new-order count held by MsgListViewModel.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.session.MsgListViewModel

class OrdersActivity : BaseActivity() {


    override var TAG = "OrdersActivity"
    /**
     * Entry order matches navigationItemIds and pager positions 0 and 1.
     */
    private val fragments = arrayOf<OrdersFragment>(ApplyOrdersFragment(), ReceiveOrdersFragment())
    private val navigationItemIds = arrayOf(R.id.apply_orders, R.id.receive_orders)
    private val navigationItems = ArrayList<TextView>()
    private var markLine: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)


        // The index ties each tab to the pager position it selects.
        navigationItemIds.forEachIndexed { index, it ->
            navigationItems.add(findViewById<TextView>(it).apply {
                setOnClickListener {
                    // The pager is looked up on each click rather than kept in a field.
                    val viewPager = this@OrdersActivity.findViewById<ViewPager>(R.id.view_pager)
                    viewPager.currentItem = index
                }
            })
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        initFragments()
        markLine = resources.getDrawable(R.drawable.ic_room_mark)
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here to the
        // drawable's minimum size.
        markLine?.setBounds(0, 0, markLine!!.minimumWidth, markLine!!.minimumHeight)


        // Styles tab 0 to match the pager's starting page.
        changeItem(0)

        MsgListViewModel.shared.clearNewOrderCount()
    }


    private fun initFragments() {
        // Each page the pager instantiates, new or restored, is kept in fragments, the same
        // objects onPageSelected notifies.
        findViewById<ViewPager>(R.id.view_pager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragments.size
            override fun getItem(position: Int) = fragments[position]
            // super.instantiateItem can return a fragment the FragmentManager already holds, not
            // the one from getItem, so the array is updated with it.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as OrdersFragment
                fragments[position] = fragment
                return fragment
            }
        }



        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                changeItem(position)
                Log.d(TAG, "page selected $position")
                // Every fragment is notified on each selection, not only the ones whose state
                // changed.
                for (i in fragments.indices) {
                    if (i == position) {
                        fragments[i].onShow()
                    } else {
                        fragments[i].onHide()

                    }
                }
            }

        })


    }


    private fun changeItem(position: Int) {
        navigationItems.forEachIndexed { index, item ->
            if (position == index) {
                // The selected tab gets 18sp, darker text and the mark drawable below it; the
                // others revert to 16sp, lighter text and no drawable.
                item.textSize = 18f
                item.setTextColor(Color.parseColor("#FF303133"))
                item.setCompoundDrawables(null, null, null, markLine)

            } else {
                item.setTextColor(Color.parseColor("#FF606366"))
                item.textSize = 16f
                item.setCompoundDrawables(null, null, null, null)
            }

        }

    }


    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, OrdersActivity::class.java))
        }
    }
}
