/*
 * Loads banners from /api2/misc/banner and keeps only those for one display slot in LiveData.
 * setupBanner then turns such a list into slider pages. A click on a page opens a live room, a
 * trend detail screen or a web view, chosen by go_path. The item's place is passed as the room id,
 * trend id or page address.
 */
package com.gz1918.gamecp.home_page

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.component.WebViewActivity
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity

class BannerViewModel(application: Application) : AndroidViewModel(application) {

    val banners = MutableLiveData<List<BannerItem>>()

    /**
     * Keeps only items whose display matches; for example, DISPLAY_MOMENTS (2) keeps items with
     * display == 2. If the response has no banner list, the LiveData value is set to null.
     */
    fun fetchBanner(display: Int) {
        ApiRequest().path("/api2/misc/banner").get(ApiRequest.Parameters(BannerResponse::class.java, desc = "获取banner列表")) {
            banners.value = it.banners?.filter { it.display == display }
        }
    }

    companion object {
        private const val GO_ROOM = 1
        private const val GO_MOMENT = 2
        private const val GO_H5 = 3

        const val DISPLAY_ROOM_LIST = 1
        const val DISPLAY_MOMENTS = 2

        /**
         * A null or empty list hides the slider and clears its pages. Otherwise all pages are
         * removed before new ones are added, so calling this again replaces the pages instead of
         * duplicating them.
         */
        fun setupBanner(activity: Context, banners: List<BannerItem>?, sliderLayout: SliderLayout) {
            if (banners == null || banners.isEmpty()) {
                sliderLayout.visibility = View.GONE
                sliderLayout.removeAllSliders()
                return
            }
            sliderLayout.visibility = View.VISIBLE
            sliderLayout.removeAllSliders()
            for (item in banners) {
                val textSliderView = BannerSliderView(sliderLayout.context)
                textSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop)
                textSliderView.image(item.img)
                textSliderView.setOnSliderClickListener {
                    // A go_path other than 1, 2 or 3 makes the click do nothing.
                    when (item.go_path) {
                        GO_ROOM -> LiveRoomActivity.startActivity(activity, item.place)
                        GO_MOMENT -> TrendDetailActivity.startActivity(activity, item.place)
                        GO_H5 -> WebViewActivity.startActivity(activity, item.place, item.name)
                    }
                }
                sliderLayout.addSlider(textSliderView)
            }
            // With a single banner there is nothing to cycle through, so auto-cycling is stopped.
            if (banners.count() <= 1) {
                sliderLayout.stopAutoCycle()
            }
            // The page indicator is hidden for every non-empty list, whatever its size.
            sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
        }
    }
}
