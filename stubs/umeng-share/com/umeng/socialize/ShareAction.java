// Stand-in for the Umeng share SDK (not served by the registry): no share or sign-in service.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

/** Collects what to share; share() and open() only log that nothing was shared. */
public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    /** Shares to the set platform: not available in this build, so nothing happens. */
    public void share() {
        Log.i(TAG, "share to " + platform + " not done (no share service): " + media);
    }

    /** Opens the platform chooser: not available in this build, so nothing is shown. */
    public void open() {
        Log.i(TAG, "share board " + Arrays.toString(displayList) + " not shown (no share service): " + media);
    }
}
