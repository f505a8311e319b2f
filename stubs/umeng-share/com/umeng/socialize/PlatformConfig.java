// Stand-in for the Umeng share SDK (not served by the registry): no share or sign-in service.
package com.umeng.socialize;

/** Platform app keys: ignored, since no platform is reached. */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
