// Stand-in for the Umeng share SDK (not served by the registry): no share or sign-in service.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party sign-in. No platform is reachable, so getPlatformInfo answers onError (not signed
 * in), unless a test has set testPlatformInfo.
 */
public class UMShareAPI {
    /** The action number reported to UMAuthListener for getPlatformInfo. */
    public static final int ACTION_GET_PLATFORM_INFO = 2;

    /**
     * TEST-ONLY hook: when not null, getPlatformInfo hands a copy of this profile (e.g. "uid",
     * "name") to onComplete instead of failing. Production code never sets it; a test that sets it
     * must reset it to null.
     */
    public static Map<String, String> testPlatformInfo = null;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Activity activity) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Nothing was started in another activity, so there is nothing to finish here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Calls onStart, then onError or (test hook) onComplete, on the main thread. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = testPlatformInfo == null ? null : new HashMap<>(testPlatformInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, ACTION_GET_PLATFORM_INFO, profile);
                } else {
                    listener.onError(platform, ACTION_GET_PLATFORM_INFO,
                            new IllegalStateException("sign-in with " + platform + " is not available in this build"));
                }
            }
        });
    }
}
