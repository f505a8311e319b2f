/*
 * Edits, creates or deletes an audio room described by the RoomInfoEditArg passed in the launching
 * intent. onCreate gives that arg to EditRoomInfoViewModel, wires each click to a view model call,
 * the album picker, the category picker or EditRoomInfoDetailPage, and observes the model's event
 * LiveData. The events show toasts, dismiss the blocking progress dialog and set the changed flag.
 * onBackPressed first hides the detail page if it is showing; otherwise it returns the model's
 * current arg as an OK result when changed is set, then finishes.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.common.ActivityForResultRequestCode
import com.gz1918.gamecp.common.displayView
import com.gz1918.gamecp.common.rpVerify
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.ActivityEditRoomInfoBinding

class EditRoomInfoActivity : BaseActivity() {

    companion object {
        const val EXTRA_EDIT_ROOM_INFO = "EXTRA_EDIT_ROOM_INFO"

        /**
         * Taken from ActivityForResultRequestCode.EditRoomInfo; callers match it in
         * onActivityResult through requestCode.
         */
        private val RequestCode = ActivityForResultRequestCode.EditRoomInfo.code()
        val requestCode get() = RequestCode

        /**
         * The result comes back to this activity's onActivityResult under requestCode, with the
         * arg under EXTRA_EDIT_ROOM_INFO.
         */
        fun startActivityForResult(activity: BaseActivity, arg: RoomInfoEditArg) {
            val intent = Intent(activity, EditRoomInfoActivity::class.java).apply {
                putExtra(EXTRA_EDIT_ROOM_INFO, arg)
            }
            activity.startActivityForResult(intent, requestCode)
        }


        /**
         * requireContext throws if the fragment is not attached; the result is delivered to the
         * fragment itself.
         */
        fun startActivityForResult(fragment: Fragment, arg: RoomInfoEditArg) {
            val intent = Intent(fragment.requireContext(), EditRoomInfoActivity::class.java).apply {
                putExtra(EXTRA_EDIT_ROOM_INFO, arg)
            }
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override var TAG = "EditRoomInfoActivity"

    lateinit var binding: ActivityEditRoomInfoBinding
    /**
     * Set by a successful update, create or delete event. While it is false, onBackPressed sets no
     * result, so the caller gets the default canceled result.
     */
    private var changed = false

    /**
     * Confirming shows the block progress, starts rpVerify and hides the progress in its callback;
     * the other button just closes the dialog.
     */
    private fun showVerifyDialog(text: String) {
        DialogHelper.showConfirmDialog(
            supportFragmentManager, "提示", text, "去认证", "以后再说") {
            showBlockProgress()
            rpVerify(this) {
                hideBlockProgress()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_room_info)
        // The lambdas below capture this local copy of the lateinit property.
        val binding = binding

        val infoArg = intent.getParcelableExtra<RoomInfoEditArg>(EXTRA_EDIT_ROOM_INFO)

        val model = ViewModelProviders.of(this).get(EditRoomInfoViewModel::class.java)
        model.infoArg =  infoArg

        // Only MODE_CREATE_CHILD and MODE_CREATE_FATHER create a room, so only they get a new
        // title and the create button.
        if (model.infoArg.mode == RoomInfoEditArg.MODE_CREATE_CHILD) {
            binding.pageTitle.setText("创建子房间")
            showView(binding.addSubRoomBtn)
        } else if (model.infoArg.mode == RoomInfoEditArg.MODE_CREATE_FATHER) {
            binding.pageTitle.setText("创建房间")
            showView(binding.addSubRoomBtn)
        }

        // Set before the listeners below, so their binding.viewModel?.calls reach the model.
        binding.viewModel = model


        binding.addSubRoomBtn.setNonQuickClickListener {
            binding.viewModel?.createRoom()


            // Dismissed by the CREATE_ROOM_SUCCESS, CREATE_ROOM_FAILED or CREATE_ROOM_FAILED_EP
            // event.
            DialogHelper.showBlockProgressDlg(activity = this)
        }



        // Shown only to the owner, and only when roomId differs from rootId, so the root room has
        // no delete button.
        displayView(binding.delRoomBtn, infoArg.isOwner && infoArg.rootId != infoArg.roomId)
        // The room category can be chosen only in MODE_CREATE_FATHER.
        displayView(binding.categoryWrap, infoArg.mode == RoomInfoEditArg.MODE_CREATE_FATHER)
        binding.delRoomBtn.setOnClickListener {
            DialogHelper.showConfirmDialog(
                supportFragmentManager,
                "警告",
                "确认删除子房间？"
            ) {
                binding.viewModel?.delSubRoom()
            }
        }

        // Lets LiveData bound in the layout update the views on this activity's lifecycle.
        binding.lifecycleOwner = this
        // Through LiveData, events arrive on the main thread and only while the activity is at
        // least started.
        binding.viewModel?.event?.observe(this, Observer {
            when(it) {
                EditRoomInfoViewModel.EditEvent.UPDATE_SUCCESS -> {
                    showToast(this, "修改房间信息成功")
                    changed = true
                }

                EditRoomInfoViewModel.EditEvent.CREATE_ROOM_SUCCESS -> {
                    showToast(this, "创建房间成功")

                    DialogHelper.dismissBlockProgressDlg()
                    changed = true
                    // The room is new, so the arg returned through onBackPressed carries the
                    // created room back to the caller.
                    onBackPressed()
                }

                EditRoomInfoViewModel.EditEvent.CREATE_ROOM_FAILED -> {
                    showToast(this, "创建房间失败")

                    DialogHelper.dismissBlockProgressDlg()
                }

                EditRoomInfoViewModel.EditEvent.CREATE_ROOM_FAILED_EP -> {
                    // Instead of a toast, this failure offers verification with the host_verify
                    // text.
                    DialogHelper.dismissBlockProgressDlg()
                    showVerifyDialog(getString(R.string.host_verify))
                }

                EditRoomInfoViewModel.EditEvent.UPLOAD_NEW_ICON_SUCCESS -> {
                    DialogHelper.dismissBlockProgressDlg()
                }

                EditRoomInfoViewModel.EditEvent.DEL_CHILD_SUCCESS -> {
                    changed = true
                    // The mode is changed before leaving so the arg sent back through
                    // onBackPressed reports MODE_DEL_CHILD to the caller.
                    binding.viewModel?.infoArg?.mode = RoomInfoEditArg.MODE_DEL_CHILD

                    onBackPressed()
                }

            }
        })

        // Must exist before onBackPressed runs, because that method reads it without a check.
        editDetailPage = EditRoomInfoDetailPage(this@EditRoomInfoActivity)

        val iconWrap = findViewById<View>(R.id.iconWrap)
        val nameWrap = findViewById<View>(R.id.nameWrap)
        val noticeWrap = findViewById<View>(R.id.noticeWrap)
        findViewById<ImageView>(R.id.page_back).setOnClickListener {
            onBackPressed()
        }

        iconWrap.setOnClickListener {
            // Only the first picked item is used; its path must be non-null or the !! throws.
            selectAlbumForResult {
                assert(it.size == 1)
                val item = it[0]

                binding.viewModel?.updateRoomIcon(item.path!!)

                // Only MODE_EDIT blocks during the upload. If no upload event arrives within 10000
                // ms, a timeout toast is shown, and UPLOAD_NEW_ICON_SUCCESS dismisses the dialog.
                if (binding.viewModel?.infoArg?.mode == RoomInfoEditArg.MODE_EDIT) {
                    DialogHelper.showBlockProgressDlg(this, 10000) {
                        showToast(this, "上传图标超时")
                    }
                }
            }
        }

        nameWrap.setOnClickListener {
            // Reads the model's current arg, so earlier edits such as a picked category are
            // carried into the detail page.
            val info = binding.viewModel?.infoArg!!
            val name = info.name
            // The detail page gets a fresh arg holding only the name, the current mode and category.
            val editArg = RoomInfoEditArg(icon = null, name = name, desc = null).apply { mode = info.mode; category = info.category }
            editDetailPage.showPage(editArg)
        }

        noticeWrap.setOnClickListener {
            val info = binding.viewModel?.infoArg!!
            val notice = info.desc
            val editArg = RoomInfoEditArg(icon = null, name = null, desc = notice).apply { mode = info.mode; category = info.category }
            editDetailPage.showPage(editArg)
        }

        // Index order matters: the picker shows items in this order, so options1 0 maps back to
        // AUDIO_LIVE and 1 to KTV.
        val categories = listOf(RoomType.AUDIO_LIVE, RoomType.KTV)
        val items = categories.map {
            it.title
        }
        findViewById<FrameLayout>(R.id.categoryWrap).setOnClickListener {
            val selectListener = object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    val model: EditRoomInfoViewModel = binding.viewModel ?: throw NullPointerException()
                    val infoArg = binding.viewModel?.infoArg ?: throw NullPointerException()
                    // Changes the category in place on the model's arg, then assigns that arg back
                    // to model.infoArg.
                    infoArg.category = categories[options1]
                    model.infoArg = infoArg

                }
            }

            // setSelectOptions preselects the entry matching the model's roomCategory value. For
            // example, KTV opens the picker on index 1.
            val selectDlg = OptionsPickerBuilder(it.context, selectListener)
                .setTitleText("房间类型选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setSelectOptions(categories.indexOf((binding.viewModel ?: throw NullPointerException()).roomCategory.value))
                .setContentTextSize(20)
                .build<String>()

            // items holds the titles in the same order as categories, which keeps the picked index
            // aligned with the list.
            selectDlg.setPicker(items)
            selectDlg.show()
        }
    }

    /**
     * Public entry point that forwards an edited arg to the view model; success comes back as
     * UPDATE_SUCCESS, which sets changed.
     */
    fun updateRoomInfo(arg: RoomInfoEditArg) {
        binding.viewModel?.updateRoomInfo(arg)
    }

    lateinit var editDetailPage: EditRoomInfoDetailPage

    /**
     * The first back press closes an open detail page; the next one leaves. The result holds the
     * model's infoArg, including any mode set by DEL_CHILD_SUCCESS.
     */
    override fun onBackPressed() {
        if (editDetailPage.getDisplaying()) {
            editDetailPage.hide()
        } else {
            if (changed) {
                val data = Intent()
                data.putExtra(EXTRA_EDIT_ROOM_INFO, binding.viewModel?.infoArg)
                setResult(Activity.RESULT_OK, data)
            }

            finish()
        }
    }

}
