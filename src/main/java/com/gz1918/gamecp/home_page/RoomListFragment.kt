/*
 * Shows the home page's room lists in two tabs, "收藏" (collected) and "推荐" (recommended), plus a
 * button that creates or enters the user's own room. onViewCreated pads for the status bar,
 * decides the button's visibility from the user's role and wires a RoomListViewModel: its tabIndex
 * switches the pager and its ownerRoom reveals the button. It then asks the view model to fetch
 * the user's room. The button either enters that room or opens EditRoomInfoActivity to create one,
 * and the created room comes back through onActivityResult.
 */
package com.gz1918.gamecp.home_page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.EditRoomInfoActivity
import com.gz1918.gamecp.audio_room.live_room.RoomInfoEditArg
import com.gz1918.gamecp.common.rpVerify
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.FragmentRoomListBinding
import com.gz1918.gamecp.home_page.room.CollectRoomListFragment
import com.gz1918.gamecp.home_page.room.RecommendRoomListFragment
import com.gz1918.gamecp.home_page.room.RoomListViewModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.ROLE_DOUBLE
import com.gz1918.gamecp.service.user.ROLE_HOST
import kotlinx.android.synthetic.main.fragment_room_list.*

class RoomListFragment : BaseFragment() {
    override var TAG: String = "RoomListFragment"
    // Set only in onViewCreated, so the click handler and onActivityResult must not run before the
    // view is created.
    private lateinit var viewModel: RoomListViewModel

    override fun inflate(inflater: LayoutInflater, container: ViewGroup?): View? {
        return FragmentRoomListBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shifts all content down by the status bar height.
        root?.setPadding(0, ComponentUtil.statusBarHeight.toInt(), 0, 0)
        // only ROLE_HOST and ROLE_DOUBLE may create a room
        if (ServiceFactory.accountService.getMyUserInfo().u_base_info.role != ROLE_HOST && ServiceFactory.accountService.getMyUserInfo().u_base_info.role != ROLE_DOUBLE) {
            room_list_create.visibility = View.GONE
        } else {
            room_list_create.visibility = View.VISIBLE
        }

        val vm = ViewModelProviders.of(this)[RoomListViewModel::class.java]
        vm.tabIndex.observe(viewLifecycleOwner, Observer {
            it?.apply {
                // The pager holds exactly two pages, so only indices 0 and 1 are applied. Other
                // values and null are ignored.
                if (this in 0..1) {
                    room_list_vp.currentItem = this
                }
            }
        })

        // Any emission makes the button visible, even for roles that were hidden above.
        vm.ownerRoom.observe(viewLifecycleOwner, Observer {
            room_list_create.visibility = View.VISIBLE
        })

        vm.fetchMyRoom()
        viewModel = vm

        room_list_create.setNonQuickClickListener {
            // Reads the current ownerRoom on each click. Non-null enters that room, and null opens
            // the editor in create mode.
            if (viewModel.ownerRoom.value != null) {
                // 进入房间
                enterMyRoom()
            } else {
                // 创建房间
                val arg = RoomInfoEditArg()
                val userInfo = ServiceFactory.accountService.getMyUserInfo()
                arg.icon = userInfo.u_base_info.head_img
                // The default name is the user's nickname followed by a fixed suffix.
                arg.name = "${userInfo.u_base_info.nick} 的房间"
                arg.desc = resources.getString(R.string.live_room_default_desc)
                arg.mode = RoomInfoEditArg.MODE_CREATE_FATHER
                // The outcome returns through onActivityResult under
                // EditRoomInfoActivity.requestCode.
                EditRoomInfoActivity.startActivityForResult(this@RoomListFragment, arg)
            }
        }

        displayRoomList()

        // 佩佩未认证弹框
        showVerifyDialogIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            EditRoomInfoActivity.requestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Nothing happens unless the result is OK and the returned extra carries a
                    // room.
                    val arg: RoomInfoEditArg? = data?.getParcelableExtra(EditRoomInfoActivity.EXTRA_EDIT_ROOM_INFO)
                    arg?.room?.let {
                        // Stores the new room first so that the following enterRoom call can use
                        // it.
                        viewModel.setMyRoom(it)
                        Toast.makeText(activity, "创建成功\n正在进入房间", Toast.LENGTH_SHORT).show()
                        enterMyRoom()
                    }
                }
            }
        }
    }

    private fun displayRoomList() {
        val titles: MutableList<String> = arrayListOf()
        titles.add("收藏")
        titles.add("推荐")
        val fragments: MutableList<BaseFragment> = arrayListOf()
        fragments.add(CollectRoomListFragment())
        fragments.add(RecommendRoomListFragment())
        room_list_tl.setupWithViewPager(room_list_vp)
        // Both child fragments are built on every call. Positions map straight onto the fragments
        // and titles lists.
        room_list_vp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // Opens on the recommended tab without a scroll animation.
        room_list_vp.setCurrentItem(1, false)
    }

    private fun enterMyRoom() {
        // Throws if the fragment is no longer attached to an activity.
        viewModel.enterRoom(activity!!)
    }

    private fun showVerifyDialogIfNeeded() {
        val userInfo = ServiceFactory.accountService.getMyUserInfo().u_base_info
        // Only users for whom isPeipei() is true and whose realname_verified is 0 get the prompt.
        if (userInfo.isPeipei() && userInfo.realname_verified == 0) {
            val message = getString(R.string.peipei_verify)
            showVerifyDialog(message)
        }
    }

    private fun showVerifyDialog(message: String) {
        // The callback runs on confirm. It assumes the host activity is a BaseActivity and blocks
        // the UI until rpVerify's completion callback hides the progress.
        DialogHelper.showConfirmDialog(activity!!.supportFragmentManager, "提示", message, "去认证", "以后再说") {
            (activity as BaseActivity).showBlockProgress()
            rpVerify(activity!! as BaseActivity) {
                (activity as BaseActivity).hideBlockProgress()
            }
        }
    }
}
