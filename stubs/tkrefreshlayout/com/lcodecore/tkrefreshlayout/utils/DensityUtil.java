// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by the registry).
package com.lcodecore.tkrefreshlayout.utils;

import android.content.Context;

/** dp to pixel conversion with the display density. */
public class DensityUtil {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
