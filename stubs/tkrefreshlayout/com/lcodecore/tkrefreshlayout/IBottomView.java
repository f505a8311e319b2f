// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by the registry).
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * A footer shown below the content while it is pulled up or loading more. Heights are pixels;
 * fraction is the pulled distance over the footer height.
 */
public interface IBottomView {
    View getView();

    void onPullingUp(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** Loading has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** finishLoadmore() was called; the footer slides away next. */
    void onFinish();

    /** The footer is fully hidden again. */
    void reset();
}
