package com.gz1918.gamecp.me

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.gz1918.gamecp.me.bean.JsonBean

/**
 * Shows the three-level province / city / area picker. The lists must be index-aligned:
 * cities[i] belongs to provinces[i], and areas[i][c] to cities[i][c].
 */
class ShowPickerViewUtil {

    fun showPickerView(
        context: Context,
        provinces: List<JsonBean>,
        cities: List<List<String>>,
        areas: List<List<List<String>>>,
        listener: OnOptionsSelectListener
    ) {
        val pvOptions = OptionsPickerBuilder(context, listener)
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<String>()

        pvOptions.setPicker(provinces.map { it.pickerViewText }, cities, areas)
        pvOptions.show()
    }
}
