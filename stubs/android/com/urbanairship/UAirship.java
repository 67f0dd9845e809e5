// Stand-in for com.urbanairship.UAirship (Urban Airship SDK, old API): takeOff only keeps the options and marks
// the service as flying; nothing leaves the machine.
package com.urbanairship;

import android.app.Application;

public class UAirship {

    private static final UAirship SHARED = new UAirship();

    private volatile boolean flying;
    private volatile Application application;
    private volatile AirshipConfigOptions options;

    private UAirship() {
    }

    public static UAirship shared() {
        return SHARED;
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        SHARED.application = application;
        SHARED.options = options;
        SHARED.flying = true;
    }

    public boolean isFlying() {
        return flying;
    }

    public Application getApplicationContext() {
        return application;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }
}
