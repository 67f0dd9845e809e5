// Stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics SDK v2): logs the activity
// start with android.util.Log (tag "GAV2"); nothing is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        android.util.Log.i("GAV2", "activityStart " + activity.getClass().getName());
    }
}
