/*
 * A slider page for the daimajia slider library that loads its picture through Fresco and can
 * round the picture's corners. getView inflates the page, fills the caption from the base class's
 * description, then passes the page and its image to bindEventAndShow. That method routes clicks
 * on the page to the slider's click listener and gives the image a Fresco controller for getUrl().
 * When Fresco reports the final image, the controller hides the library's loading bar.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.gz1918.gamecp.R

/**
 * radius is a corner radius in pixels for all four corners; null leaves the image square-cornered.
 */
class SmallerSliderView(context: Context, val radius: Float? = null) : BaseSliderView(context) {
    override fun getView(): View {
        val v = LayoutInflater.from(context).inflate(R.layout.trend_sliderview, null)
        // The image view must be a SimpleDraweeView, because bindEventAndShow casts it to one.
        val target: ImageView = v.findViewById<SimpleDraweeView>(R.id.daimajia_slider_image)
        val description = v.findViewById<TextView>(R.id.description)
        description.text = this.description
        bindEventAndShow(v,target)
        return v
    }

    override fun bindEventAndShow(v:View, targetImageView: ImageView?) {
        v.setOnClickListener {
            if (this@SmallerSliderView.mOnSliderClickListener != null) {
                this@SmallerSliderView.mOnSliderClickListener.onSliderClick(this@SmallerSliderView)
            }
        }
        // Click handling is attached before this return, so a page with no image view still
        // responds to clicks.
        if (targetImageView == null) {
            return
        }
        val controller = Fresco.newDraweeControllerBuilder().setUri(
            Uri.parse(
                getUrl()
            )
        )
            .setAutoPlayAnimations(true)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    // The null check lets a layout without the library's loading bar skip hiding
                    // it instead of throwing.
                    if (v.findViewById<View>(com.daimajia.slider.library.R.id.loading_bar)!=null){
                        val loading = v.findViewById<View>(com.daimajia.slider.library.R.id.loading_bar)
                        loading.visibility=View.INVISIBLE
                    }

                }
            })

            .build()
        // A non-Fresco ImageView here would throw ClassCastException.
        val target: SimpleDraweeView = targetImageView as SimpleDraweeView
        target.controller = controller

        // For example, a radius of 12f gives every corner a 12-pixel rounding.
        if (null!= radius){
            val corners = RoundingParams.fromCornersRadius(radius)
            target.hierarchy.roundingParams = corners
        }

    }
}
