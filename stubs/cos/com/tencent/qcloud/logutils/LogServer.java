// Stand-in for the Tencent COS SDK's log server (not served by the registry): the stand-in SDK
// never registers it; the app only checks callbacks against this type.
package com.tencent.qcloud.logutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** A lifecycle callback that does nothing. */
public class LogServer implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
