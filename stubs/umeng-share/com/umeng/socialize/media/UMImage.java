// Stand-in for the Umeng share SDK (not served by the registry): no share or sign-in service.
package com.umeng.socialize.media;

import android.content.Context;

/** A share thumbnail given by URL or by drawable resource id; only kept. */
public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "UMImage{" + (url != null ? url : "res " + resId) + "}";
    }
}
