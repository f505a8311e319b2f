// Stand-in for the Alibaba real-person verification SDK RPSDK (not served by the registry): no
// face capture and no verification service; every verification reports "not passed".
package com.alibaba.security.rp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {

    /** Verification outcomes. */
    public enum AUDIT {
        AUDIT_PASS,
        AUDIT_FAIL,
        AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code, String msg);
    }

    /**
     * TEST-ONLY hook: the result the next start() reports. Production code never sets it, so the
     * app always gets AUDIT_NOT; a test may set AUDIT_PASS (and must reset it).
     */
    public static AUDIT nextAudit = AUDIT.AUDIT_NOT;

    public static void initialize(Context context) {
    }

    /** Reports nextAudit to the listener on the main thread; the token is not checked. */
    public static void start(String token, Activity activity, final RPCompletedListener listener) {
        final AUDIT audit = nextAudit;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuditResult(audit,
                            audit == AUDIT.AUDIT_PASS ? "0" : "-1",
                            audit == AUDIT.AUDIT_PASS ? "passed" : "verification is not available in this build");
                }
            }
        });
    }
}
