/*
 * Shows the signed-in user's own page: an avatar with shortcut areas bound from UserInfoViewModel,
 * plus a settings list built by SettingAdapter. initView sets up the data, then the list, then
 * registers with EventBus. The myInfo LiveData drives avatar rendering and attaches the click
 * handlers. A MyInfoUpdatedEvent triggers a refetch that returns through the same observer.
 */
package com.gz1918.gamecp.home_page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.rpVerify
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.databinding.FragmentSelfBinding
import com.gz1918.gamecp.me.FeedbackActivity
import com.gz1918.gamecp.me.IncomeActivity
import com.gz1918.gamecp.me.MyInfoUpdatedEvent
import com.gz1918.gamecp.me.ServiceListActivity
import com.gz1918.gamecp.me.SettingActivity
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.me.UserInfoDetailActivity
import com.gz1918.gamecp.me.UserInfoViewModel
import com.gz1918.gamecp.order.OrdersActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.UserBaseInfo
import com.gz1918.gamecp.common.showToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelfFragment : BaseFragment() {
    /**
     * Set in inflate and null before that, so the ?.apply in setupData skips all binding work if
     * inflate has not run.
     */
    private var dataBinding: FragmentSelfBinding? = null
    /**
     * Counts long presses on the avatar; CopyUidLongClickListener uses it to ignore the first
     * press.
     */
    internal var longClickTimes = 0
    override var TAG = "SelfFragment"
    override var layoutId: Int? = R.layout.fragment_self

    override fun initView() {
        setupData()
        setupUI()
        setupListener()
        // Registers this fragment so that onMyInfoUpdated receives posted MyInfoUpdatedEvent
        // objects.
        EventBus.getDefault().register(this)
    }

    private fun setupUI() {
        setupSettingList()
    }

    override fun inflate(inflater: LayoutInflater, container: ViewGroup?): View? {
        dataBinding = FragmentSelfBinding.inflate(inflater, container, false)
        return dataBinding!!.root
    }

    private fun setupData() {

        dataBinding?.apply {
            viewModel = ViewModelProviders.of(this@SelfFragment).get(UserInfoViewModel::class.java)
            // Starts the load; the result arrives later through myInfo, which the observer below
            // handles.
            viewModel?.getMyUserInfo()
            // Click handlers are attached inside the observer, so they only become active once a
            // non-null UserBaseInfo arrives, and they are set again on each update.
            viewModel!!.myInfo.observe(this@SelfFragment, object : Observer<UserBaseInfo> {
                override fun onChanged(info: UserBaseInfo?) {
                    info?.let {
                        // An empty head_img falls back to the sex-specific default avatar from the
                        // user service.
                        if (info.u_base_info.head_img.isNotEmpty()) {
                            selfSmallAvatar.sex(info.u_base_info.sex)
                            selfSmallAvatar.setImageURI(info.u_base_info.head_img + "?imageView2/1/w/100/h/100/format/jpg/q/95")
                        } else {
                            selfSmallAvatar.setActualImageResource(ServiceFactory.userService.getDefaultAvatar(info.u_base_info.sex))
                        }
                        selfSmallAvatar.setOnClickListener { UserHomeActivity.startActivity(activity!!, null) }
                        orderCenterArea.setOnClickListener{ OrdersActivity.startActivity(activity!!) }
                        walletArea.setOnClickListener{ WalletActivity.startActivity(activity!!) }
                        btnEdit.setOnClickListener {goUserDetailActivity()}
                        selfSmallAvatar.setOnLongClickListener(CopyUidLongClickListener())
                    }
                }
            })
        }
        // In order to get the databinding works, you need this line of code
        dataBinding!!.lifecycleOwner = this
    }

    /**
     * Takes the uid from the account service rather than from the observed view model info, and
     * stores it as plain text labeled uid.
     */
    fun copyMyUidToClipboard() {
        val clipboard: ClipboardManager= activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val textData = ServiceFactory.accountService.getMyUid().toString()
        clipboard.primaryClip = ClipData.newPlainText("uid", textData)
    }

    fun goUserDetailActivity() {
        val intent = Intent(activity!!, UserInfoDetailActivity::class.java)
        // The uid is passed as a string extra under UID_KEY and is taken from the account
        // service's user info.
        intent.putExtra(UserInfoDetailActivity.UID_KEY, ServiceFactory.accountService.getMyUserInfo().u_base_info.uid.toString())
        startActivity(intent)
    }

    /**
     * Ignores the first long press and copies the uid on every later one; for example, press 1
     * sets the count to 1 and does nothing, and press 2 sets it to 2, shows a toast and copies.
     */
    inner class CopyUidLongClickListener: View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            longClickTimes++
            if (longClickTimes > 1) {
                showToast(activity!!, "long click")
                copyMyUidToClipboard()
            }
            // Returning true consumes the event, so no normal click follows the long press.
            return true
        }

    }


    private fun setupSettingList() {
        // Reads view!!, so this assumes the fragment's view already exists when initView runs.
        val adapter = SettingAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.setting_list).adapter = adapter
        adapter.itemCallBackListener = object: RecyclerViewItemCallback<CellInfo>{
            override fun onItemClickWithPostion(v: View, item: CellInfo, position: Int) {
                // This branches on the cell's own itemId field, not the adapter position, so
                // reordering cells keeps each action.
                when(item.itemId) {
                    ITEM_INCOME -> IncomeActivity.startActivity(activity!!)
                    // Shows a blocking progress, runs rpVerify and hides the progress in its
                    // callback; only a true result removes the verify cell from the adapter.
                    ITEM_PEIPEI -> {
                        (activity as BaseActivity).showBlockProgress()
                        rpVerify(activity!! as BaseActivity) {
                            (activity as BaseActivity).hideBlockProgress()
                            if (it) {
                                adapter.hidePeipeiVerify()
                            }
                        }
                    }
                    ITEM_SERVICE -> {ServiceListActivity.startActivity(activity!!)}
                    ITEM_FEEDBACK -> { FeedbackActivity.startActivity(activity!!)}
                    ITEM_SETTING -> { SettingActivity.startActivity(activity!!)}
                    else -> { }
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.setting_list).layoutManager = LinearLayoutManager(context!!)

    }

    private fun setupListener(){

    }

    /**
     * Refetches only when the event reports a change; the new value reaches the UI through the
     * myInfo observer.
     */
    @Subscribe
    fun onMyInfoUpdated(event: MyInfoUpdatedEvent) {
        if (event.updated) {
            dataBinding?.viewModel?.getMyUserInfo()
        }
    }

}
