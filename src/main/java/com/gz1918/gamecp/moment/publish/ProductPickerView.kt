/*
 * Shows a screen that lists products as checkboxes and reports the picked product to a listener.
 * Callers must set products before initialize runs, because initialize builds one checkbox per
 * entry; viewPosition turns each group callback's view id back into a ProductModel.
 */
package com.gz1918.gamecp.moment.publish

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.CheckBoxGroup
import com.gz1918.gamecp.component.ScreenView
import com.gz1918.gamecp.me.model.ProductModel

class ProductPickerView(private val activity: BaseActivity) : ScreenView() {

    /**
     * Maps each checkbox's view id to its index in products; a repeated id keeps only the last
     * index.
     */
    private val viewPosition = HashMap<Int, Int>()
    private lateinit var checkBoxGroup: CheckBoxGroup

    lateinit var products: List<ProductModel>
    var listener: ProductPickerView.Listener? = null

    override fun initialize() {
        inflateRoot(activity, R.layout.screen_view_pick_product, R.id.screen_view_container)

        // inflate checkboxes to checkBoxGroup
        checkBoxGroup = root.findViewById(R.id.product_group)
        val layoutInflater = LayoutInflater.from(activity)
        products.forEachIndexed { index, productModel ->
            val checkBox = layoutInflater.inflate(R.layout.item_product_picker, checkBoxGroup, false) as CheckBox
            checkBox.text = productModel.product_name
            checkBoxGroup.addView(checkBox)
            viewPosition[checkBox.id] = index
        }
        // Unchecking reports null; getValue throws for an id not added above.
        checkBoxGroup.setOnCheckedChangeListener { _, id, isChecked ->
            listener?.onProductChanged(if (isChecked) products[viewPosition.getValue(id)] else null)
        }

        // Back only hides the screen and sends no callback.
        root.findViewById<View>(R.id.back).setOnClickListener { hide() }
    }

    interface Listener {
        fun onProductChanged(info: ProductModel?)
    }
}
