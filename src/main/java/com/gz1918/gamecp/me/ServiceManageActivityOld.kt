/*
 * Adds one game service or deletes an existing one, depending on the operation type in the
 * launching intent. startActivity puts the type and the service, serialized as JSON, into the
 * intent. onCreate reads them back, fills the name, unit and price views, and shows only the
 * button for that operation. A picker built from the configured service list changes the shown
 * name and unit. add, update and del copy the views into gameService and pass it to
 * ServiceViewModel with two callbacks: the first finishes the screen and the second clears the
 * operating flag.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.app_config.GameTypeConfig

class ServiceManageActivityOld : BaseActivity() {
    companion object {
        const val OP_UPDATE_TITLE = "删除服务"
        const val OP_ADD_TITLE = "添加服务"
        const val OP_UPDATE = "OP_UPDATE"
        const val OP_ADD = "OP_ADD"

        const val OP_TYPE = "OP_TYPE"
        const val GAME_SERVICE = "GAME_SERVICE"

        /**
         * type should be OP_ADD or OP_UPDATE. Any other value matches neither branch in onCreate,
         * so the buttons keep the visibility set in the layout.
         */
        fun startActivity(context: Context, type: String, gameService: GameSeivice?) {
            context.startActivity(
                Intent(context, ServiceManageActivityOld::class.java)
                    .apply {
                        putExtra(OP_TYPE, type)
                        putExtra(GAME_SERVICE, Gson().toJson(gameService))
                    }
            )
        }
    }

    /**
     * Set while a request is being made, so repeated taps return early instead of sending
     * duplicates.
     */
    private var operating = false

    override var TAG: String = ServiceManageActivityOld::class.java.simpleName
    lateinit var pvOptions : OptionsPickerView<Any>

    lateinit var viewModel: ServiceViewModel

    // ui
    private val title by lazy{ findViewById<TextView>(R.id.title)}
    private val back by lazy{ findViewById<ImageView>(R.id.back)}
    private val name by lazy{ findViewById<TextView>(R.id.name)}
    private val nameWrap by lazy{ findViewById<RelativeLayout>(R.id.nameWrap)}
    private val price by lazy{ findViewById<TextView>(R.id.price)}
    private val btn_add by lazy{ findViewById<TextView>(R.id.btn_add)}
    private val btn_update by lazy{ findViewById<TextView>(R.id.btn_update)}
    private val btn_del by lazy{ findViewById<TextView>(R.id.btn_del)}
    // data
    private var opType = ""
    /**
     * Default for OP_ADD. For OP_UPDATE, onCreate replaces it with the service deserialized from
     * the intent.
     */
    var gameService = GameSeivice("", "王者荣耀", "", 10, 0, "局")



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_manage_old)

        this.opType = intent.getStringExtra(OP_TYPE)
        var serviceList = ServiceFactory.configService.getServiceConfigList
        initPicker(serviceList)
        viewModel = ViewModelProviders.of(this)
            .get(ServiceViewModel::class.java)

        when (opType) {
            OP_UPDATE -> {
                gameService = Gson().fromJson(intent.getStringExtra(GAME_SERVICE), GameSeivice::class.java)
                // The view model's list holds the service, as update() looks it up there.
                viewModel.gameServiceList.value = listOf(gameService)
                nameWrap.setOnClickListener {

                }
                this.title.text = OP_UPDATE_TITLE
                this.btn_add.visibility = View.GONE
                this.btn_update.visibility = View.GONE
                this.btn_del.visibility = View.VISIBLE
            }
            OP_ADD -> {
                this.title.text = OP_ADD_TITLE
                this.btn_add.visibility = View.VISIBLE
                this.btn_update.visibility = View.GONE
                this.btn_del.visibility = View.GONE
                // Adding starts from the first configured entry's name and unit, which the picker
                // can change later.
                if (serviceList != null) {
                    gameService.product_name = serviceList[0].name
                    gameService.unit = serviceList[0].unit
                }
            }
        }
        this.name.text = gameService.product_name
        this.findViewById<TextView >(R.id.unit).text = gameService.unit
        // Caps the shown price, so 12000 is stored and displayed as 9999.
        if(gameService.price > 9999) {
            gameService.price = 9999
        }
        this.price.text = gameService.price.toString()

        this.btn_add.setNonQuickClickListener {add()}
        this.btn_update.setNonQuickClickListener {update()}
        this.btn_del.setNonQuickClickListener {del()}
    }
    fun add() {
        if(operating) return
        operating = true
        // An empty price aborts and resets operating, so the user can fix the field and tap again.
        if( this.price.text.toString().length == 0 ) {
            operating = false
            return
        }

        // Name and price are read from the views only here, while the picker already wrote the
        // unit into gameService.
        gameService.product_name = this.name.text.toString()
        gameService.price = this.price.text.toString().toInt()

        viewModel.add(gameService, {
            finish()
        }, {
            this.operating = false
        })
    }
    fun update(){
        if(operating) return
        operating = true
        if( price.text.toString().length == 0 ) {
            operating = false
            return
        }
        gameService.product_name = name.text.toString()
        gameService.price = price.text.toString().toInt()
        // This call passes 0 in the second argument, and del passes 1 in the same position.
        viewModel.update( gameService, 0, {
            finish()
        }, {
            this.operating = false
        })
    }
    fun del(){
        if(operating) return
        operating = true
        DialogHelper.showConfirmDialog( supportFragmentManager,"提示","确认删除吗？") {
            viewModel.update( gameService, 1, {
                finish()
            }, {
            })
        }
        // The dialog callback runs later, so this reset happens as soon as the dialog is shown,
        // not after the delete completes.
        operating = false
    }

    /**
     * Takes a View so it fits the handler signature used by android:onClick in layout XML, as does
     * showDialog.
     */
    fun back(view : View) {
        finish()
    }

    fun initPicker(list : List<GameTypeConfig>)
    {
        // options1 indexes the same list whose names fill the picker. Choosing an entry updates
        // the name and unit views and gameService.unit but leaves the price alone.
        pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, option3, v ->
                this.name.text = list[options1].name
                this.findViewById<TextView >(R.id.unit).text = list[options1].unit
                gameService.unit = list[options1].unit
            }

        )
            .setTitleText("服务")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<Any>()

        // Names are mapped in list order, so a picker index maps back to the matching
        // GameTypeConfig.
        pvOptions.setPicker(list.map{it->it.name})
    }

    fun showDialog(view: View)
    {
        this.pvOptions.show(view)
    }
}
