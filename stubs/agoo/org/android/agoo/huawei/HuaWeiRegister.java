// Stand-in for the Umeng push Huawei vendor channel (not served by the registry): the vendor
// push channel is not rebuilt, so registering only logs.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "Huawei push channel not available; register skipped");
    }
}
