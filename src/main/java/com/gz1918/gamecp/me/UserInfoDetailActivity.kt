/*
 * Shows a user's profile fields in a list and lets each one be edited in place. The UID extra goes
 * to UserInfoViewModel.getUserInfo, and its userInfo LiveData feeds the adapter. Edits flow back
 * through the view model's update methods, which report to this activity as its
 * updateStateListener so the waiting overlay can be hidden. Nickname and declaration share one
 * full-screen popup, birthday uses a date picker, avatar goes through album pick and upload, and
 * city uses a three-level picker. The city picker's data is parsed from an assets JSON file on a
 * background thread coordinated by handler messages. setupData must run before setupUI, because
 * the list observes the view model reached through dataBinding.
 */
package com.gz1918.gamecp.me

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.getJson
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.CPCustomDialog
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.MessageDialog
import com.gz1918.gamecp.component.ProgressDialog
import com.gz1918.gamecp.databinding.ActivityMeBinding
import com.gz1918.gamecp.me.bean.JsonBean
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.file.ImageCompressQualityLevel
import com.gz1918.gamecp.service.file.UploaderListener
import com.gz1918.gamecp.service.user.UserBaseInfo

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray

class UserInfoDetailActivity : BaseActivity(), updateStateListener {

    override var TAG = "UserInfoDetailActivity"

    /**
     * Assigned in setupData; every later view model access goes through it, so those calls do
     * nothing before then.
     */
    private var dataBinding: ActivityMeBinding? = null

    /**
     * Lazy lookups resolve on first access, which must come after setContentView in setupData.
     */
    val selfAvatar by lazy { findViewById<SimpleDraweeView>(R.id.self_small_avatar) }
    val userInfoList by lazy { findViewById<RecyclerView>(R.id.user_info_list) }
    val backBtn by lazy { findViewById<ImageView>(R.id.back_btn) }
    val waiting_container by lazy { findViewById<RelativeLayout>(R.id.waiting) }

    /**
     * Set to true only by MSG_LOAD_SUCCESS; editCity refuses to open the picker until then.
     */
    private var isLoaded = false
    /**
     * A non-null thread means parsing was already started, so MSG_LOAD_DATA launches initJsonData
     * at most once per activity instance.
     */
    private var thread: Thread? = null
    /**
     * Built in initPicker; editBirthday would throw UninitializedPropertyAccessException if
     * reached earlier.
     */
    lateinit var pvTime: TimePickerView

    /**
     * One panel serves both nickname and declaration edits; showEditBoard decides which EditText
     * is visible.
     */
    val panel by lazy { LayoutInflater.from(this).inflate(R.layout.fragment_userinfo_edit, null, false) }
    val titleView by lazy { panel.findViewById<TextView>(R.id.title) }
    val cancelBtn by lazy { panel.findViewById<TextView>(R.id.cancel_btn) }
    val editNick by lazy { panel.findViewById<EditText>(R.id.edit_nick) }
    val editDec by lazy { panel.findViewById<EditText>(R.id.edit_declaration) }
    val saveBtn by lazy { panel.findViewById<TextView>(R.id.save_btn) }
    val grayBtn by lazy { panel.findViewById<TextView>(R.id.gray_btn) }

    /**
     * The true argument makes the popup focusable, so its EditTexts can take keyboard input.
     */
    val popWindow by lazy {
        PopupWindow(
            panel,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true)
    }

    /**
     * Index-aligned tables: options2Items[i] lists the cities of options1Items[i], and
     * options3Items[i][c] lists the areas of city c of that province. initJsonData fills them on
     * the background thread.
     */
    private var options1Items: List<JsonBean> = ArrayList()
    private val options2Items = ArrayList<ArrayList<String>>()
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * The sex picker returns a position, so this order decides which value is sent.
     */
    private val optionsSexItems = arrayListOf("小哥哥", "小姐姐")

    private val MSG_LOAD_DATA = 0x0001
    private val MSG_LOAD_SUCCESS = 0x0002
    private val MSG_LOAD_FAILED = 0x0003

    /**
     * editTextContent holds the last non-empty trimmed text accepted by either watcher, and it is
     * what Save sends. preInfoValue is the value before editing, which the nickname watcher
     * compares against.
     */
    private var editTextContent: String = ""
    private var preInfoValue: String = ""

    companion object {
        const val UID_KEY = "UID_KEY"
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper; messages
     * posted from the parse thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA -> {
                    if (thread == null) {
                        thread = Thread { initJsonData() }
                        thread!!.start()
                    }
                }

                MSG_LOAD_SUCCESS -> isLoaded = true

                // Posted from parseData's catch block; initJsonData still continues afterwards and
                // sends MSG_LOAD_SUCCESS with whatever entries were parsed.
                MSG_LOAD_FAILED -> Toast.makeText(this@UserInfoDetailActivity, "Parse Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupData()
        setupUI()
    }

    fun setupData() {
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_me)
        // May be null when the extra is absent; it is passed on unchanged.
        val uid = intent.getStringExtra(UID_KEY)
        dataBinding?.apply {
            lifecycleOwner = this@UserInfoDetailActivity
            // Scoped to this activity, so the same view model is returned across configuration
            // changes. The listener is set before getUserInfo so that update results reach this
            // activity.
            val userInfoViewModel = ViewModelProviders.of(this@UserInfoDetailActivity).get(UserInfoViewModel::class.java)
            viewModel = userInfoViewModel
            viewModel?.listener = this@UserInfoDetailActivity
            viewModel?.getUserInfo(uid)
        }
    }

    fun setupUI() {
        setupList()
        setupListenr()

        // 初始化生日picker，并开始解析城市数据
        initPicker()

        // 初始化昵称输入框、个性签名输入框
        setupEditer()

        // An empty listener makes the overlay consume taps, so the list beneath can't be used
        // while a save is pending.
        waiting_container.setOnClickListener { }
    }

    fun setupList() {
        val userInfoAdapter = UserInfoAdapter(this)
        userInfoList.adapter = userInfoAdapter
        userInfoList.layoutManager = LinearLayoutManager(this)

        // Dispatches on infoKey, and unmatched keys are ignored. A sex tap only shows a message
        // dialog.
        userInfoAdapter.itemCallBackListener = object : RecyclerViewItemCallback<InfoItem>{
            override fun onItemClick(v: View, data: InfoItem) {
                when (data.infoKey) {
                    UserBaseInfoKey.HEADIMAGE.key -> selectImage(data)
                    UserBaseInfoKey.BIRTHDAY.key -> editBirthday(data)
                    UserBaseInfoKey.NICK.key -> editNick(data)
                    UserBaseInfoKey.CITY.key -> editCity(data)
                    UserBaseInfoKey.DECLARATION.key -> editDec(data)
                    UserBaseInfoKey.SEX.key -> showSexDialog()
                }
            }
        }
        // Bound to this activity's lifecycle; null emissions leave the list unchanged.
        dataBinding?.viewModel?.userInfo?.observe(this, Observer<UserBaseInfo> { t ->
            if (t != null) {
                userInfoAdapter.setUserInfo(t)
            }
        })
    }

    fun setupListenr() {
        backBtn.setOnClickListener {
            finish()
        }
    }

    fun setupEditer() {
        popWindow.isTouchable = true
        popWindow.isOutsideTouchable = false
        popWindow.setBackgroundDrawable(ColorDrawable())
        popWindow.animationStyle = R.style.pop

        editNick.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    val content = trim().toString()
                    // Save stays hidden for empty or unchanged text. For example, with
                    // preInfoValue "Tom", typing " Tom " trims to "Tom", so the gray button shows.
                    if (content.isEmpty() || content == preInfoValue) {
                        grayBtn.visibility = View.VISIBLE
                        saveBtn.visibility = View.GONE
                    } else {
                        grayBtn.visibility = View.GONE
                        saveBtn.visibility = View.VISIBLE
                        editTextContent = content
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Returns true only for an Enter key event, marking that action handled; IME actions with
        // a null event return false and keep their default handling.
        editNick.setOnEditorActionListener { v, actionId, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }

        editDec.setOnEditorActionListener { v, actionId, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }

        editDec.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    val content = trim().toString()
                    // Unlike the nickname watcher, only emptiness is checked, so the unchanged
                    // declaration still enables Save.
                    if (content.isEmpty()) {
                        grayBtn.visibility = View.VISIBLE
                        saveBtn.visibility = View.GONE
                    } else {
                        grayBtn.visibility = View.GONE
                        saveBtn.visibility = View.VISIBLE
                        editTextContent = content
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun initPicker(){
        // Starts the city-data parse before building the date picker.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA)
        val maxDate = Calendar.getInstance()//系统当前时间
        val defaultDate = Calendar.getInstance()
        // defaultDate (2000-01-01) is only the date the picker first shows.
        defaultDate.set(2000, 0, 1)
        val minDate = Calendar.getInstance()
        // minDate (1919-01-01) is passed as the lower bound, so the selectable
        // range runs from 1919-01-01 to today.
        minDate.set(1919, 0, 1)

        //时间选择器
        pvTime = TimePickerBuilder(this@UserInfoDetailActivity, OnTimeSelectListener { date, v ->
            val formatDate = SimpleDateFormat("yyyy-MM-dd").format(date)
            showWaitingProgress()
            dataBinding!!.viewModel!!.updateBaseInfo(UserBaseInfoKey.BIRTHDAY.key, formatDate)
        })
            .setDate(defaultDate)
            .setRangDate(minDate, maxDate)
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build()
    }

    fun showSexDialog(){
        var dialog = MessageDialog()
        dialog.show(supportFragmentManager, "性别不可修改，如有问题请联系客服")
    }

    fun showSaveRemindDialog() {
        var dialog: CPCustomDialog =
            DialogHelper.buildConfirmDialog("提示", "刚修改的信息还没保存哦~", "不保存", "保存")
        dialog.confirmClickListener = View.OnClickListener {

        }
        // Declining to save resets the view model's base info before leaving.
        dialog.cancelClickListener = View.OnClickListener {
            dataBinding?.viewModel?.resetBaseInfo()
            finish()
        }
        dialog.show(supportFragmentManager)
    }

    fun editNick(edit: InfoItem) {
        // Set before showEditBoard because its setText fires the watcher, which compares against
        // this value. A nickname of "Tom" therefore opens with Save hidden.
        preInfoValue = edit.infoValue
        showEditBoard(edit)
    }

    fun editDec(edit: InfoItem) {
        preInfoValue = edit.infoValue
        showEditBoard(edit)
    }

    /**
     * For a declaration, setText with a non-empty value runs the watcher, which shows Save at once
     * and seeds editTextContent with that value.
     */
    fun showEditBoard(edit: InfoItem) {
        titleView.text = edit.infoText
        if (edit.infoKey == UserBaseInfoKey.NICK.key) {
            editNick.visibility = View.VISIBLE
            editNick.setText(edit.infoValue)
            editDec.visibility = View.GONE
        } else {
            editNick.visibility = View.GONE
            editDec.visibility = View.VISIBLE
            editDec.setText(edit.infoValue)
        }

        // Both button listeners are reassigned on each showing so they capture the current
        // InfoItem's key.
        cancelBtn.setOnClickListener {
            popWindow.dismiss()
            editNick.setText("")
            editDec.setText("")
            preInfoValue = ""
            editTextContent = ""
        }

        // The overlay is shown and the shared state cleared before dismissing; the EditText text
        // is left as is, because the next showEditBoard overwrites it.
        saveBtn.setOnClickListener {
            if (editTextContent.trim().isNotEmpty()) {
                dataBinding?.viewModel?.apply {
                    showWaitingProgress()
                    updateBaseInfo(edit.infoKey, editTextContent)
                    editTextContent = ""
                    preInfoValue = ""
                    popWindow.dismiss()
                }
            }
        }

        // The y offset is the negated screen top of the decor view; a decor at screen y 0 gives an
        // offset of 0.
        val rootView = window.decorView
        val location = IntArray(2)
        rootView.getLocationOnScreen(location)
        popWindow.showAtLocation(
            rootView,
            Gravity.BOTTOM,
            0,
            -location.get(1)
        )
    }

    fun editBirthday(edit: InfoItem) {
        pvTime.show()
    }

    fun selectImage(edit: InfoItem) {
        this.selectAlbumForResult {
            Log.d(TAG, "file result: ${objectString(it)}")
            // Only the first selected item's path is used, and a null path skips the upload.
            val albumImgPath = it.first().path
            albumImgPath?.let {
                postDelayMainExecute(1) {
                    uploadAvatar(it)
                }
            }
        }
    }

    /**
     * The selected positions index the aligned tables. For example, options1=2 and options2=0 give
     * the city options2Items[2][0]. Each level falls back to an empty string when its list is
     * empty.
     */
    fun editCity(edit: InfoItem) {
        //弹出选择器
        if (isLoaded) {
            ShowPickerViewUtil().showPickerView(this, options1Items, options2Items, options3Items, OnOptionsSelectListener { options1, options2, options3, v ->
                var tx = ""
                //返回的分别是三个级别的选中位置
                val province =
                    if (options1Items.size > 0)
                        options1Items[options1].pickerViewText
                    else
                        ""

                val city =
                    if (options2Items.size > 0 && options2Items.get(options1).size > 0)
                        options2Items[options1][options2]
                    else
                        ""

                val district =
                    if (options2Items.size > 0 && options3Items.get(options1).size > 0 && options3Items.get(options1).get(options2).size > 0)
                        options3Items[options1][options2][options3]
                    else
                        ""

                tx = province + city + district
                // Only the province and city are sent to the view model.
                dataBinding!!.viewModel!!.updatePositionInfo(province, city)
            })
        } else {
            // Shown while the background parse has not yet sent MSG_LOAD_SUCCESS.
            Toast.makeText(this, "位置数据解析中",Toast.LENGTH_SHORT).show()
        }
    }

    fun showSexPickerView() {
        // 弹出选择器
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val sex = if (optionsSexItems.size > 0) optionsSexItems[options1] else ""
            showWaitingProgress()
            dataBinding!!.viewModel!!.updateBaseInfo(UserBaseInfoKey.SEX.key, sex)
        })
            .setTitleText("性别选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<String>()

        pvOptions.setPicker(optionsSexItems)//一级选择器
        pvOptions.show()
    }

    /**
     * Runs on the thread started by MSG_LOAD_DATA. The tables are written here while isLoaded is
     * still false, and editCity reads them only after the success message sets the flag.
     */
    private fun initJsonData() {//解析数据

        val jsonData = getJson(this, "province.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(jsonData)//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean

        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList =
                ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）

            // Each city's area list is appended at the same position as its name, keeping the
            // second and third levels aligned.
            for (c in 0 until jsonBean[i].cityList.size) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                city_AreaList.addAll(jsonBean[i].cityList[c].area)
                province_AreaList.add(city_AreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }

        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Each array element is converted to a JsonBean separately. On an exception, the failure
     * message is posted and the entries collected so far are returned, possibly none.
     */
    fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson<JsonBean>(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }

        return detail
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so none is handled after destruction.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun hideWaitingProgress() {
        waiting_container.visibility = View.GONE
    }

    private fun showWaitingProgress() {
        // The lookup result is not used; only the overlay's visibility changes here.
        userInfoList.findViewById<View>(R.id.disable_mask)
        waiting_container.visibility = View.VISIBLE
    }

    private fun uploadAvatar(imgUrl: String) {
        val dlg: ProgressDialog = DialogHelper.showProgressDialog(supportFragmentManager, "头像上传中", false)
        ServiceFactory.uploaderService.uploadImg(
            imgUrl,
            object : UploaderListener {
                // The returned download URL becomes the new head image value, and the dialog is
                // dismissed inside the view-model block.
                override fun onSuccess(downloadUrl: String) {
                    dataBinding?.viewModel?.let {
                        it.updateBaseInfo(UserBaseInfoKey.HEADIMAGE.key, downloadUrl)
                        dlg.dismiss()
                    }
                }

                override fun onProgress(complete: Long, target: Long) {
                    // Percentage from bytes done: complete=512 and target=2048 give 25.
                    dlg.setProgress((complete * 100.0 / (target * 1.0)).toInt())
                }

                // On failure the profile is left unchanged; only a toast is shown and the dialog
                // closed.
                override fun onFail(errorCode: Int, errorMsg: String) {
                    Toast.makeText(this@UserInfoDetailActivity, "头像上传失败", Toast.LENGTH_SHORT).show()
                    dlg.dismiss()
                }
            },
            null,
            ImageCompressQualityLevel.Low
        )
    }

    /**
     * Called through the view model's listener after a base-info update; success also shows a
     * toast.
     */
    override fun onUpdateSuccess() {
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        hideWaitingProgress()
    }

    /**
     * Failure only hides the overlay, leaving the list as the view model last published it.
     */
    override fun onUpdateFailed() {
        hideWaitingProgress()
    }

}
