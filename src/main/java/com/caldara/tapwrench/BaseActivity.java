package com.caldara.tapwrench;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's screens. It leaves the content view, window features and action bar to the
 * subclass, and keeps the application's current activity pointing at the screen in front.
 */
public class BaseActivity extends ActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();

        TapWrenchApplication application = TapWrenchApplication.getInstance();
        if (application != null) {
            application.setCurrentActivity(this);
        }
    }

    @Override
    protected void onPause() {
        // Cleared only if no other screen has taken over in the meantime.
        TapWrenchApplication application = TapWrenchApplication.getInstance();
        if (application != null && application.getCurrentActivity() == this) {
            application.setCurrentActivity(null);
        }

        super.onPause();
    }
}
