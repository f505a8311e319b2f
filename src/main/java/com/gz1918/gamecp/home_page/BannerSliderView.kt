/*
 * A slider page that inflates item_banner, loads the slide's url into its image view and passes
 * clicks on the whole page to the slider's click listener. getView builds the page view, and
 * bindEventAndShow connects the image and the click handling.
 */
package com.gz1918.gamecp.home_page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.component.setNonQuickClickListener

class BannerSliderView(context: Context) : BaseSliderView(context) {
    override fun getView(): View {
        val v = LayoutInflater.from(context).inflate(R.layout.item_banner, null)
        val target = v.findViewById<ImageView>(R.id.banner_iv)
        bindEventAndShow(v, target)
        return v
    }

    /**
     * The image loads only if banner_iv is a SimpleDraweeView. The listener is checked once, at
     * bind time, so a listener set after the view is built is never attached.
     */
    override fun bindEventAndShow(v: View, targetImageView: ImageView) {
        if (targetImageView is SimpleDraweeView) {
            targetImageView.setImageURI(url)
        }
        if (mOnSliderClickListener != null) {
            v.setNonQuickClickListener {
                mOnSliderClickListener.onSliderClick(this)
            }
        }
    }
}
