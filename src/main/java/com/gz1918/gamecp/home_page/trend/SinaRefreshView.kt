/*
 * Header view built in code for a TwinklingRefreshLayout: a 24dp loading image and a gray tip
 * text, side by side and centered. The layout drives it through IHeaderView. onPullingDown and
 * onPullReleasing switch the tip between the pull and release texts as fraction crosses 1.
 * startAnim shows the refreshing text and starts the frame animation, and onFinish and reset stop
 * it again.
 */
package com.gz1918.gamecp.home_page.trend

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.gz1918.gamecp.R
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.utils.DensityUtil

/**
 * Header for the refresh layout: the loading animation beside a line that says what a release
 * will do, and whether a refresh is running or done.
 */
class SinaRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr),
    IHeaderView {

    private val loadingView = ImageView(context)
    private val tipsView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Fills the parent in both directions, so the CENTER gravity centers the image and text
        // within the header area.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // dp2px turns 24dp into pixels for the screen density; the same conversion gives the 8dp
        // gap before the text.
        val size = DensityUtil.dp2px(context, 24f)
        loadingView.setImageResource(R.drawable.anim_loading_view)
        addView(loadingView, LayoutParams(size, size))

        tipsView.setTextColor(Color.GRAY)
        tipsView.textSize = 13f
        tipsView.text = PULL_TEXT
        val tipsParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tipsParams.leftMargin = DensityUtil.dp2px(context, 8f)
        addView(tipsView, tipsParams)
    }

    override fun getView(): View {
        return this
    }

    /**
     * fraction reaches 1 when the pull is deep enough for a release to refresh.
     */
    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        tipsView.text = if (fraction < 1f) PULL_TEXT else RELEASE_TEXT
    }

    /**
     * While the header springs back, a fraction under 1 restores the pull text; at 1 or above the
     * text is left alone, for example the release text until startAnim replaces it.
     */
    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        if (fraction < 1f) {
            tipsView.text = PULL_TEXT
        }
    }

    /**
     * The as? cast makes start a no-op when anim_loading_view is not an AnimationDrawable;
     * onFinish and reset stop it the same way.
     */
    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        tipsView.text = REFRESHING_TEXT
        (loadingView.drawable as? AnimationDrawable)?.start()
    }

    override fun onFinish() {
        tipsView.text = FINISHED_TEXT
        (loadingView.drawable as? AnimationDrawable)?.stop()
    }

    override fun reset() {
        tipsView.text = PULL_TEXT
        (loadingView.drawable as? AnimationDrawable)?.stop()
    }

    companion object {
        private const val PULL_TEXT = "下拉刷新"
        private const val RELEASE_TEXT = "释放刷新"
        private const val REFRESHING_TEXT = "正在刷新..."
        private const val FINISHED_TEXT = "刷新完成"
    }
}
