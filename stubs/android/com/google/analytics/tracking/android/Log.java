// Stand-in for com.google.analytics.tracking.android.Log (Google Analytics SDK v2 logger): writes to
// android.util.Log with the tag "GAV2".
package com.google.analytics.tracking.android;

public final class Log {

    private Log() {
    }

    /** msg may be null. */
    public static int v(String msg) {
        return android.util.Log.v("GAV2", String.valueOf(msg));
    }
}
