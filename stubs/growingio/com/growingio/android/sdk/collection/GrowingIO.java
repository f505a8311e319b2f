// Stand-in for the GrowingIO analytics SDK (not served by the registry): records nothing.
package com.growingio.android.sdk.collection;

import android.content.Context;
import android.util.Log;

/** The analytics entry point: start and the user id are logged, nothing is sent. */
public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Context context, Configuration configuration) {
        Log.i(TAG, "analytics stand-in started: " + configuration);
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setUserId(String userId) {
        Log.i(TAG, "user id " + userId + " (not sent)");
        return this;
    }
}
