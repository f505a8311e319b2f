// Stand-in for the GrowingIO analytics SDK (not served by the registry): records nothing.
package com.growingio.android.sdk.autoburry;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Hooks the app calls beside its own handling (the click handler, toast.show(), super.onNewIntent
 * all run in the app), so each hook does nothing.
 */
public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }

    /** The app has already shown the toast; it is not shown again. */
    public static void showToast(Toast toast) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }
}
