/*
 * Starts push messaging when the app launches. It loads the app configuration, and only if that
 * configuration turns push on does it build Airship options from the configured keys and GCM
 * sender, start Airship and enable push.
 */
package com.caldara.tapwrench.util;

import android.app.Application;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class CustomUAAutopilot extends Autopilot {

    @Override
    public void execute(Application app) {

        AppConfig.load(app);

        if (AppConfig.pushNotificationsAreEnabled()) {

            AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(app);

	        options.productionAppKey = AppConfig.getAirshipProductionAppKey();
            options.productionAppSecret = AppConfig.getAirshipProductionAppSecret();

	        options.developmentAppKey = AppConfig.getAirshipDevelopmentAppKey();
            options.developmentAppSecret = AppConfig.getAirshipDevelopmentAppSecret();
	        
	        options.transport = "gcm";
            options.gcmSender = AppConfig.getAirshipGCMSender();
            
            // With this set to true, Airship uses the production key and secret; the development
            // pair is filled in but not selected.
            options.inProduction = true;
	            
	        // takeOff runs before enablePush because PushManager acts on the Airship instance that
	        // takeOff starts.
	        UAirship.takeOff(app, options);

	        PushManager.enablePush();
        }
    }
}
