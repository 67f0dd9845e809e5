// Stand-in for com.urbanairship.push.PushManager (Urban Airship SDK, old API): records that push was enabled;
// no registration is made and nothing leaves the machine.
package com.urbanairship.push;

public class PushManager {

    private static volatile boolean pushEnabled;

    private PushManager() {
    }

    public static void enablePush() {
        pushEnabled = true;
    }

    /** Stand-in only: whether enablePush() was called in this process. */
    public static boolean isPushEnabled() {
        return pushEnabled;
    }
}
