// Stand-in for com.urbanairship.Autopilot (Urban Airship SDK, old API): the hook an app overrides to take off.
// Nothing calls it automatically here.
package com.urbanairship;

import android.app.Application;

public abstract class Autopilot {

    public abstract void execute(Application application);
}
