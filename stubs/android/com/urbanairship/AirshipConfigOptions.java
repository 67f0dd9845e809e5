// Stand-in for com.urbanairship.AirshipConfigOptions (Urban Airship SDK, old API): the keys the app sets.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public String productionAppKey;
    public String productionAppSecret;
    public String developmentAppKey;
    public String developmentAppSecret;
    public String gcmSender;
    public String transport;
    public boolean inProduction;

    /** The real SDK reads assets/airshipconfig.properties; the stand-in starts from empty options. */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
