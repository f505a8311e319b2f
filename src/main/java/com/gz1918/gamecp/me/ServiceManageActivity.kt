/*
 * Lets the user manage one product through three fragments in a pager that cannot be swiped.
 * ServiceManageViewModel drives the screen: `fragmentIndex` chooses the visible page,
 * `loadingStatus` shows or hides the blocking progress, and `fetchDetail` loads the product named
 * by the intent extras. Back handling from either the toolbar or the system button goes through
 * `checkBack`. On any page other than the first, it rolls back the view model and returns to page
 * 0 instead of closing the screen.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.SwipeDisableViewPager
import com.gz1918.gamecp.databinding.ActivityServiceManageBinding
import com.gz1918.gamecp.service.ServiceFactory

class ServiceManageActivity : BaseActivity() {

    override var TAG = ServiceManageActivity::class.java.simpleName

    private lateinit var viewModel: ServiceManageViewModel

    /**
     * Pager positions 0 to 2 map to these instances in this order, and position 0 is the page
     * `checkBack` treats as the root.
     */
    private val fragments = listOf<BaseFragment>(
            ServiceManageFragment(),
            ServiceManageEditInfoFragment(),
            ServiceManageEditDescFragment()
    )

    private lateinit var binding: ActivityServiceManageBinding

    companion object {
        private const val EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID"
        private const val EXTRA_PRODUCT_NAME = "EXTRA_PRODUCT_NAME"

        /**
         * The two extras are read back in `onCreate`. Starting the activity any other way leaves
         * them null there.
         */
        fun start(context: Context, productId: String, productName: String) {
            val intent = Intent(context, ServiceManageActivity::class.java)
            intent.putExtra(EXTRA_PRODUCT_ID, productId)
            intent.putExtra(EXTRA_PRODUCT_NAME, productName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_manage)
        val productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
        val productName = intent.getStringExtra(EXTRA_PRODUCT_NAME)
        findViewById<View>(R.id.custom_action_bar_back).setOnClickListener {
            if (checkBack()) {
                finish()
            }
        }
        findViewById<TextView>(R.id.custom_action_bar_title)
                .setText(productName)
        // With swiping disabled, pages change only through `fragmentIndex`.
        findViewById<SwipeDisableViewPager>(R.id.service_manage_vp)
                .disable = true
        findViewById<SwipeDisableViewPager>(R.id.service_manage_vp).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(p0: Int): Fragment {
                return fragments[p0]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        ServiceFactory.configService.fetchGameTag()
        viewModel = ViewModelProviders.of(this).get(ServiceManageViewModel::class.java)
        // Only true or false change the progress display; a null value is ignored.
        viewModel.loadingStatus.observe(this@ServiceManageActivity, Observer {
            if (it == true) {
                showBlockProgress()
            } else if (it == false) {
                hideBlockProgress()
            }
        })
        viewModel.fragmentIndex.observe(this, Observer {
            if (it != null) {
                // Passing `false` for smooth scroll makes the pager jump straight to the page.
                findViewById<SwipeDisableViewPager>(R.id.service_manage_vp)
                        .setCurrentItem(it, false)
            }
        })
        viewModel.fetchDetail(productId, productName)

        // Setting a lifecycle owner lets LiveData bound in the layout update the views. This
        // happens after `viewModel` is created so the binding receives a ready instance.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
    }

    override fun onBackPressed() {
        if (checkBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Returns true only on page 0. For example, on page 2 the first back press calls `rollback`,
     * sets the index to 0 and keeps the activity open. A second back press then finishes it.
     */
    private fun checkBack(): Boolean {
        if (findViewById<SwipeDisableViewPager>(R.id.service_manage_vp).currentItem != 0) {
            viewModel.rollback()
            viewModel.fragmentIndex.value = 0
            return false
        }
        return true
    }
}
