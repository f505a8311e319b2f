/*
 * Holds the editable state for one service product: game grade, up to three tags, a proof image, a
 * text description and a voice clip. fetchDetail resolves the type and tag configs by product name
 * and loads the saved detail through the repository; rollback then copies that detail into the
 * editable LiveData. Mediator LiveData derive the grade label, the recording hint and the two
 * save-enable flags from those fields and config. Uploads and the two PUT saves toggle
 * loadingStatus, and each successful save writes its values back into detailField so a later
 * rollback keeps them.
 */
package com.gz1918.gamecp.me

import android.app.Application
import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.app_config.GameTagConfig
import com.gz1918.gamecp.service.app_config.GameTypeConfig
import com.gz1918.gamecp.service.file.UploaderListener

class ServiceManageViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Shared by onSaveInfo and onSaveDesc; both send a PUT here with product_id plus only the
         * fields they own.
         */
        const val API_UPDATE = "/api2/finance/product"

        /**
         * 录制语音状态——录制准备状态
         */
        const val VOICE_PREPARE_FOR_RECORD = 0

        /**
         * 录制语音状态——当前录制中
         */
        const val VOICE_RECORDING = 1

        /**
         * 录制语音状态——录制完成
         */
        const val VOICE_RECORD_COMPLETE = 3

        /**
         * 录制语音状态——录制时长过短
         */
        const val VOICE_TOO_SHORT = 4
    }

    /**
     * Supplies the detail load and the productId that both save requests send.
     */
    private val repository = ServiceDetailRepository()

    val loadingStatus = MutableLiveData<Boolean>()
    /**
     * Set to 0 only after a successful save.
     */
    val fragmentIndex = MutableLiveData<Int>()

    val config = ObservableField<GameTypeConfig>()
    val configTips = ObservableField<List<String>>()
    /**
     * Read for the grade label, the picker options and allTags, so it must be set before those
     * run; fetchDetail sets it before the detail request.
     */
    internal val tagConfig = ObservableField<GameTagConfig>()

    val allTags = MutableLiveData<List<String>>()

    /**
     * Caps the selection at three: with three tags already chosen, checking a fourth unchecks that
     * button and shows a toast, leaving tags unchanged.
     */
    val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            val list = tags.value?.toMutableList() ?: mutableListOf()
            if (isChecked) {
                if (list.size >= 3) {
                    button.isChecked = false
                    showToast(button.context, "最多选择3个")
                } else {
                    list.add(button.text.toString())
                    tags.value = list
                }
            } else {
                list.remove(button.text)
                tags.value = list
            }
        }
    }

    val detailField = ObservableField<ServiceDetail>()

    val status = MutableLiveData<Int>()
    val gameGrade = MutableLiveData<Int>()
    val gameGradeText: MediatorLiveData<String>
    val tags = MutableLiveData<List<String>>()
    val img = MutableLiveData<String>()
    val desc = MutableLiveData<String>()
    val voice = MutableLiveData<VoiceObject?>()
    val voiceRecordStatus = MutableLiveData<Int>()
    val voiceRecordTips: MediatorLiveData<String>
    val canSaveInfo: MediatorLiveData<Boolean>
    val canSaveDesc: MediatorLiveData<Boolean>

    init {
        gameGradeText = MediatorLiveData()
        // A null grade is ignored and the previous label stays.
        gameGradeText.addSource(gameGrade) {
            it?.let {
                gameGradeText.value = tagConfig.get()?.getGameGradeText(it)
            }
        }

        // Set before voiceRecordTips subscribes, so the mediator starts with the "press to record"
        // hint.
        voiceRecordStatus.value = VOICE_PREPARE_FOR_RECORD
        voiceRecordTips = MediatorLiveData()
        // VOICE_RECORDING has no branch, so the previous tip text remains while recording.
        voiceRecordTips.addSource(voiceRecordStatus) {
            if (it == VOICE_PREPARE_FOR_RECORD) {
                voiceRecordTips.value = "按住录制"
            } else if (it == VOICE_TOO_SHORT) {
                voiceRecordTips.value = "录制时间太短，不少于3s"
            } else if (it == VOICE_RECORD_COMPLETE) {
                voiceRecordTips.value = "录制完成"
            }
        }

        canSaveInfo = MediatorLiveData()
        // Each of the three sources re-checks all three rules, so the flag is correct whichever
        // field changes last. A config flag of 1 marks the field as required; with no config every
        // rule fails and saving is allowed. Example: config.gameGrade == 1 and grade 0 gives false
        // even when tags and image are set.
        canSaveInfo.addSource(gameGrade) {
            canSaveInfo.value = when {
                config.get()?.gameGrade == 1 && it == 0 -> false
                config.get()?.tags == 1 && tags.value.isNullOrEmpty() -> false
                config.get()?.img == 1 && img.value.isNullOrEmpty() -> false
                else -> true
            }
        }
        canSaveInfo.addSource(tags) {
            canSaveInfo.value = when {
                config.get()?.tags == 1 && it.isNullOrEmpty() -> false
                config.get()?.gameGrade == 1 && gameGrade.value == 0 -> false
                config.get()?.img == 1 && img.value.isNullOrEmpty() -> false
                else -> true
            }
        }
        canSaveInfo.addSource(img) {
            canSaveInfo.value = when {
                config.get()?.img == 1 && it.isNullOrEmpty() -> false
                config.get()?.gameGrade == 1 && gameGrade.value == 0 -> false
                config.get()?.tags == 1 && tags.value.isNullOrEmpty() -> false
                else -> true
            }
        }

        canSaveDesc = MediatorLiveData()
        // Same pattern as canSaveInfo for the description and voice fields: desc and voice each
        // re-check both rules.
        canSaveDesc.addSource(desc) {
            canSaveDesc.value = when {
                config.get()?.desc == 1 && it.isNullOrEmpty() -> false
                config.get()?.voice == 1 && voice.value == null -> false
                else -> true
            }
        }
        canSaveDesc.addSource(voice) {
            canSaveDesc.value = when {
                config.get()?.voice == 1 && it == null -> false
                config.get()?.desc == 1 && desc.value.isNullOrEmpty() -> false
                else -> true
            }
        }
    }



    /**
     * Shows "record complete" only when the saved detail has a voice string and a voice object is
     * present; otherwise it returns to the ready state.
     */
    fun resetVoice() {
        if (detailField.get()?.voice.isNullOrEmpty().not() && voice.value != null) {
            voiceRecordStatus.value = VOICE_RECORD_COMPLETE
        } else {
            voiceRecordStatus.value = VOICE_PREPARE_FOR_RECORD
        }
    }

    /**
     * Discards unsaved edits by copying the cached detail back into the editable fields. allTags
     * is refreshed from tagConfig even when no detail has loaded.
     */
    fun rollback() {
        detailField.get()?.let {
            gameGrade.value = it.gameGrade
            tags.value = it.tags
            img.value = it.img
            desc.value = it.desc
            // The voice is stored as a JSON string and parsed back into a VoiceObject here.
            voice.value = Gson().fromJson(it.voice, VoiceObject::class.java)
            resetVoice()
        }

        allTags.value = tagConfig.get()?.tags
    }

    /**
     * Both configs are looked up by name synchronously before the network call, so they are in
     * place before rollback reads them.
     */
    fun fetchDetail(productId: String, productName: String) {
        loadingStatus.value = true
        config.set(ServiceFactory.configService.serviceConfigForName(productName))
        config.get()?.let {
            val tips = mutableListOf<String>()
            // The tips list depends only on whether the config name is the singing type; every
            // other type gets the rank-proof tips.
            if (it.name == "唱歌") {
                tips.add("歌单")
                tips.add("能清晰显示擅长歌曲")
                tips.add("歌单")
            } else {
                tips.add("段位证明")
                tips.add("禁止盗用他人游戏截图，发现封号")
                tips.add("能清晰显示当前赛季的游戏id和游戏实力截图")
            }
            configTips.set(tips)
        }
        tagConfig.set(ServiceFactory.configService.serviceTagFroName(productName))
        // The first lambda only clears loading. The trailing lambda stores the detail, then runs
        // rollback to fill the editable fields.
        repository.fetchDetail(productId, {
            loadingStatus.value = false
        }) {
            detailField.set(it)
            rollback()
            loadingStatus.value = false
        }
    }

    /**
     * Picker indexes are 0-based and grades are 1-based. Picking index 0 stores grade 1, and a
     * current grade of 3 preselects index 2. With no grade set, index 0 is preselected. Nothing
     * opens when the config has no grade options.
     */
    fun onChooseGameGrade(view: View) {
        tagConfig.get()?.let {
            if (it.gameGrade.isEmpty().not()) {
                with(OptionsPickerBuilder(view.context, OnOptionsSelectListener { options1, _, _, _ ->
                    gameGrade.value = options1 + 1
                }).setTitleText("段位选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setSelectOptions((gameGrade.value ?: 1) - 1).setContentTextSize(20).build<String>()) {
                    setPicker(it.gameGrade)
                    show()
                }
            }
        }
    }

    /**
     * img changes only on success, which in turn re-evaluates canSaveInfo. A failure only clears
     * loading and keeps the previous image.
     */
    fun uploadImg(path: AlbumFile) {
        loadingStatus.value = true
        ServiceFactory.uploaderService.uploadImg(path.path!!, object : UploaderListener {
            override fun onProgress(complete: Long, target: Long) {
            }

            override fun onSuccess(downloadUrl: String) {
                loadingStatus.value = false
                img.value = downloadUrl
            }

            override fun onFail(error_code: Int, error_msg: String) {
                loadingStatus.value = false
            }
        })
    }

    fun recordComplete(path: String, seconds: Int) {
        loadingStatus.value = true
        // A placeholder with an empty URL is set before the upload, so canSaveDesc already passes
        // while the file uploads.
        voice.value = VoiceObject("", seconds)
        ServiceFactory.uploaderService.uploadFile(path, object : UploaderListener {
            override fun onProgress(complete: Long, target: Long) {
            }

            override fun onSuccess(downloadUrl: String) {
                loadingStatus.value = false
                voice.value = VoiceObject(downloadUrl, seconds)
            }

            // On failure the placeholder is removed and recording returns to the ready state, so
            // the user must record again.
            override fun onFail(error_code: Int, error_msg: String) {
                loadingStatus.value = false
                voice.value = null
                voiceRecordStatus.value = VOICE_PREPARE_FOR_RECORD
                showToast(getApplication<Application>(), "上传失败，请重试")
            }
        })
    }

    /**
     * game_grade is always sent, as 0 when unset. tags (as a JSON array) and img are sent only
     * when non-empty, so the server keeps its existing values for the omitted fields.
     */
    fun onSaveInfo(view: View) {
        loadingStatus.value = true
        val builder = ApiRequest().path(ServiceManageViewModel.API_UPDATE)
                .addParam("product_id", repository.productId)
                .addParam("game_grade", gameGrade.value ?: 0)
        if (tags.value.isNullOrEmpty().not()) {
            val tags = Gson().toJson(tags.value!!)
            builder.addParam("tags", tags)
        }
        if (img.value.isNullOrEmpty().not()) {
            builder.addParam("img", img.value!!)
        }
        // The lambda inside Parameters only clears loading. The trailing block runs after a
        // successful response.
        builder.PUT(ApiRequest.Parameters(BaseApiResponse::class.java, false, "更新我的服务", null, {
            loadingStatus.value = false
        })) {
            loadingStatus.value = false

            // Mirrors the sent values into the cached detail, so a later rollback shows them;
            // fields that were omitted keep their old cached value.
            detailField.get()?.let {
                it.gameGrade = gameGrade.value ?: 0
                if (tags.value.isNullOrEmpty().not()) it.tags = tags.value!!
                if (img.value.isNullOrEmpty().not()) it.img = img.value!!
            }

            fragmentIndex.value = 0
        }
    }

    /**
     * desc and voice are added only when present; the voice is serialized to JSON.
     */
    fun onSaveDesc(view: View) {
        loadingStatus.value = true
        val builder = ApiRequest().path(ServiceManageViewModel.API_UPDATE)
                .addParam("product_id", repository.productId)
        if (desc.value.isNullOrEmpty().not()) {
            builder.addParam("desc", desc.value!!)
        }
        if (voice.value != null) {
            val str = Gson().toJson(voice.value!!)
            builder.addParam("voice", str)
        }
        builder.PUT(ApiRequest.Parameters(BaseApiResponse::class.java, false, "更新我的服务", null, {
            loadingStatus.value = false
        })) {
            loadingStatus.value = false

            detailField.get()?.let {
                if (desc.value.isNullOrEmpty().not()) it.desc = desc.value!!
                if (voice.value != null) {
                    // Stored in the same JSON form that rollback parses back into a VoiceObject.
                    it.voice = Gson().toJson(voice.value!!)
                }
            }

            fragmentIndex.value = 0
        }
    }
}
