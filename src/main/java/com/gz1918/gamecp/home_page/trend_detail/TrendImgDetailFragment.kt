/*
 * Shows a moment's images as a manually swiped slideshow whose height equals the screen width.
 * onCreateView only inflates the layout. setData must run after that view exists, because it reads
 * this.view with !!. It adds one DefaultSliderView per image URL. For a single image it turns off
 * page transitions and the indicator.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.daimajia.slider.library.Transformers.BaseTransformer
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.home_page.trend.Moment

import java.util.HashMap

class TrendImgDetailFragment : BaseFragment() {
    lateinit var slideLayout: SliderLayout
    lateinit var moment:Moment
    override var TAG:String = "TrendImgDetailFragment"
    var url_maps = HashMap<String,String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trend_img_detail, container, false)
    }
    fun setData(moment: Moment, view: View){
        slideLayout = view.findViewById(R.id.slider)
        // The slider is fetched again from the fragment's own view, which throws if the fragment
        // has no view yet.
        this.view!!.findViewById<SliderLayout>(R.id.slider).setCustomIndicator(view.findViewById<PagerIndicator>(R.id.custom_indicator))
        // This is null when the fragment has no context, and the height set in the layout then
        // stays. A 1080-pixel-wide screen gives a 1080-pixel-tall slider.
        val displayWidth = context?.resources?.displayMetrics?.widthPixels
        displayWidth?.let {
            slideLayout.layoutParams.height = it
        }
        for (i in 0 until moment.img.size){
            val v = DefaultSliderView(context)
            // Each URL serves as both the caption and the image source.
            v.description(moment.img[i])
                .image(moment.img[i])
            v.scaleType = BaseSliderView.ScaleType.CenterCrop
            slideLayout.addSlider(v)
        }
        // With one image, a no-op transformer and a hidden indicator prevent a page animation and
        // a lone dot.
        if (moment.img.size==1){
            slideLayout.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View?, position: Float) { }
            })
            slideLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
        }
        // Auto-cycling stops after every slider is added, so pages change only by swiping.
        slideLayout.stopAutoCycle()
    }
}
