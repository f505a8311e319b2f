// Stand-in for the Umeng share SDK (not served by the registry): no share or sign-in service.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** The WeChat result entry; with no WeChat sign-in or share there is nothing to handle, so it closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
