// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4): each hit is logged with
// android.util.Log (tag "GAv4"); nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", "hit tid=" + trackingId + " cd=" + screenName + " " + hit);
    }
}
