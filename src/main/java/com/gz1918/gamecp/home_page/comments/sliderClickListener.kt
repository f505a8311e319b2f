/*
 * Callback for a slider image tap, given the image list and the tapped position.
 */
package com.gz1918.gamecp.home_page.comments

import com.daimajia.slider.library.SliderTypes.BaseSliderView

interface sliderClickListener {
    fun onSliderClick(view: BaseSliderView, img: List<String>, position: Int)
}
