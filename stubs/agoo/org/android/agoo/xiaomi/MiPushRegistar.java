// Stand-in for the Umeng push Xiaomi vendor channel (not served by the registry): the vendor
// push channel is not rebuilt, so registering only logs.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "Xiaomi push channel not available; register skipped");
    }
}
