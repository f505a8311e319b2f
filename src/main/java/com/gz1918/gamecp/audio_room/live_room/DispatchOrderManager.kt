/*
 * Runs an overlay form for creating, editing or finishing a dispatch order in a room. initialize
 * inflates the layout and wires three buttons to POST requests. It then calls resetUiState, which
 * shows either the dispatch button alone or the modify and finish pair, depending on whether
 * dispatchOrder is null. The dispatchOrder setter and onDispatchOrderChanged can run before or
 * after initialize, and they touch views only once initialized is true. currentRoomId is lateinit
 * and must be set before a dispatch or finish click. Each request shows a blocking progress
 * indicator and hides it on both success and failure.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ScreenView
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.order.DispatchOrder
import com.gz1918.gamecp.service.ServiceFactory

class DispatchOrderManager(private val activity: BaseActivity) : ScreenView() {
    private lateinit var serviceText: TextView
    private lateinit var editText: EditText
    private lateinit var dispatchBtn: TextView
    private lateinit var modifyBtn: TextView
    private lateinit var finishBtn: TextView
    lateinit var currentRoomId: String

    /**
     * The setter clears the text field only once the views exist, since editText is lateinit and
     * reading it earlier would throw. It does not change button visibility; only resetUiState does
     * that.
     */
    var dispatchOrder: DispatchOrder? = null
        set(value) {
            field = value
            if (value == null && initialized) {
                editText.text.clear()
            }
        }

    override fun initialize() {
        inflateRoot(activity, R.layout.dispatch_order, R.id.screen_view_container)
        // Tapping anywhere outside the form closes the overlay, and so does the cancel button.
        root.setOnClickListener { hide() }
        (root.findViewById(R.id.cancel) as View).setOnClickListener { hide() }
        // Swallow clicks so they do not reach the root and close the screen
        (root.findViewById(R.id.order_edit_container) as View).setOnClickListener {  }

        (root.findViewById(R.id.service_select) as View).setOnClickListener {
            showServicePicker()
        }
        serviceText = root.findViewById(R.id.service)

        editText = root.findViewById(R.id.edit_text)
        val limit = root.findViewById<TextView>(R.id.text_limit)
        dispatchBtn = root.findViewById(R.id.dispatch)
        modifyBtn = root.findViewById(R.id.modify)
        finishBtn = root.findViewById(R.id.finish)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 50, for example twelve typed characters display
                // as 12/50.
                limit.text = "${s?.length}/50"
                // The dispatch button is disabled while the text is empty, and checkInfoFilled
                // repeats that check on click.
                dispatchBtn.isEnabled = s == null || s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        dispatchBtn.setNonQuickClickListener {
            // checkInfoFilled shows a toast and stops the request when either the content or the
            // service is empty.
            if (!checkInfoFilled()) return@setNonQuickClickListener
            activity.showBlockProgress()
            // Creates an order in currentRoomId from the chosen service name and the typed text.
            // On success the overlay only closes; dispatchOrder is not set here, so the buttons
            // switch to modify and finish only when onDispatchOrderChanged is called.
            ApiRequest()
                    .path("/api2/media/send_order")
                    .addParam("room_id", currentRoomId)
                    .addParam("product_name", serviceText.text.toString())
                    .addParam("content", editText.text.toString())
                    .post(ApiRequest.Parameters(DispatchOrderReponse::class.java,
                            desc = "发起派单",
                            onFailed = {
                                activity.hideBlockProgress()
                            })) {
                        activity.hideBlockProgress()
                        hide()
                    }
        }

        modifyBtn.setNonQuickClickListener {
            if (!checkInfoFilled()) return@setNonQuickClickListener
            activity.showBlockProgress()
            // Updates the current order by its send_order_id. This button is visible only when
            // dispatchOrder is non-null, so the empty-string fallback is not reached through the
            // visible UI.
            ApiRequest()
                    .path("/api2/media/send_order/update")
                    .addParam("send_order_id", dispatchOrder?.send_order_id ?: "")
                    .addParam("product_name", serviceText.text.toString())
                    .addParam("content", editText.text.toString())
                    .post(ApiRequest.Parameters(BaseApiResponse::class.java,
                            desc = "修改派单",
                            onFailed = {
                                activity.hideBlockProgress()
                            })) {
                        activity.hideBlockProgress()
                        hide()
                    }
        }

        // Finishing does not read the form, so it skips checkInfoFilled.
        finishBtn.setNonQuickClickListener {
            activity.showBlockProgress()
            ApiRequest()
                    .path("/api2/media/send_order/done")
                    .addParam("send_order_id", dispatchOrder?.send_order_id ?: "")
                    .addParam("room_id", currentRoomId)
                    .post(ApiRequest.Parameters(BaseApiResponse::class.java,
                            desc = "完成派单",
                            onFailed = {
                                activity.hideBlockProgress()
                            })) {
                        activity.hideBlockProgress()
                        // Setting null through the setter also empties the text field.
                        dispatchOrder = null
                        hide()
                    }
        }
        // Applies any order that was stored before initialize, now that the views exist.
        resetUiState()
        ServiceFactory.configService.fetchGameList()
    }

    fun onDispatchOrderChanged(order: DispatchOrder?) {
        dispatchOrder = order
        // Before initialize, only the field is stored, and initialize later applies it through
        // resetUiState.
        if (initialized) {
            resetUiState()
        }
    }

    private fun resetUiState() {
        if (dispatchOrder == null) {
            dispatchBtn.visibility = View.VISIBLE
            finishBtn.visibility = View.GONE
            modifyBtn.visibility = View.GONE
            // In this branch only the text is cleared, so serviceText keeps the last chosen or
            // loaded service name.
            editText.text.clear()
        } else {
            dispatchBtn.visibility = View.GONE
            finishBtn.visibility = View.VISIBLE
            modifyBtn.visibility = View.VISIBLE
            editText.setText(dispatchOrder!!.content)
            serviceText.text = dispatchOrder!!.product_name
        }
    }

    private fun showServicePicker() {
        activity.hideSoftInput()
        val list = ServiceFactory.configService.getServiceConfigList
        // options1 indexes the same list whose names are passed to setPicker, so picker positions
        // line up with list entries.
        val optionsPicker = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            serviceText.text = list[options1].name
        })
                .setTitleText("服务")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<String>()
        optionsPicker.setPicker(list.map { it.name })
        optionsPicker.show()
    }

    /**
     * Content is checked before service, so when both are empty only the content message appears.
     */
    internal fun checkInfoFilled(): Boolean {
        if (editText.text.isEmpty()) {
            Toast.makeText(activity, "派单要求不能为空", Toast.LENGTH_LONG).show()
            return false
        }
        if (serviceText.text.isEmpty()) {
            Toast.makeText(activity, "请先选择服务", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun hide() {
        // The keyboard is dismissed on every close, because the cancel button, an outside tap and
        // each successful request all go through hide.
        activity.hideSoftInput()
        super.hide()
    }
}
