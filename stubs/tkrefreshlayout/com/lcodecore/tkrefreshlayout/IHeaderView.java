// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by the registry).
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * A header shown above the content while it is pulled down or refreshing. Heights are pixels;
 * fraction is the pulled distance over the header height (1 or more means release refreshes).
 */
public interface IHeaderView {
    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** Refreshing has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** finishRefreshing() was called; the header slides away next. */
    void onFinish();

    /** The header is fully hidden again. */
    void reset();
}
