/**
 * The build constants that the Android Gradle plugin would generate; written by hand for the Maven build.
 */
package com.gz1918.gamecp;

public final class BuildConfig {
    // The WeChat app id: the same placeholder that WXPayEntryActivity and CPApplication name literally.
    public static final String WX_API_KEY = "YOUR_WX_APP_ID";
}
