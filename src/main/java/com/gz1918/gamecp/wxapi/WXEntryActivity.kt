/*
 * Empty subclass that places Umeng's WeChat callback handling under this app's wxapi package.
 */
package com.gz1918.gamecp.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
{
}
