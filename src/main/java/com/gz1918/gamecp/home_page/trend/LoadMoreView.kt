/*
 * Serves as the refresh layout's bottom view: a centered 34dp square image that plays a frame
 * animation while more data loads. The layout gets the view through getView. Only startAnim acts,
 * starting the drawable's animation; the pull, finish and reset callbacks are left empty.
 */
package com.gz1918.gamecp.home_page.trend

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.gz1918.gamecp.R
import com.lcodecore.tkrefreshlayout.IBottomView
import com.lcodecore.tkrefreshlayout.utils.DensityUtil

class LoadMoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ImageView(context, attrs, defStyleAttr),
    IBottomView {
    //Footer实际大小为34dp

    init {
        val size = DensityUtil.dp2px(context, 34f)
        val params = FrameLayout.LayoutParams(size, size)
        //Gravity居中
        params.gravity = Gravity.CENTER
        layoutParams = params

        //设置加载动画图片
        setImageResource(R.drawable.anim_loading_view)
    }

    override fun getView(): View {
        return this
    }

    override fun onPullingUp(fraction: Float, maxHeadHeight: Float, headHeight: Float) {}

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {}

    /**
     * The cast needs the image set in init to be an animation drawable; any other resource there
     * throws ClassCastException.
     */
    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        (drawable as AnimationDrawable).start()
    }

    override fun onFinish() {}

    override fun reset() {}
}
