/*
 * Shows a splash image for 1.5 seconds when a drawable named "splash" exists, then opens the
 * starting screen; without that drawable it opens the starting screen at once. startHomeActivity
 * loads AppConfig and picks the first "LANDING" module config, or the initial module config if
 * there is none. It records that config's type as the application's current module and starts the
 * drawer, the dashboard or the config's own activity, depending on the controller type.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

public class SplashScreenActivity extends BaseActivity {

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws,
        // so this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        ImageView banner = (ImageView) findViewById(R.id.imageView);
        // getIdentifier returns 0 when no drawable has that name, which sends control to the else
        // branch and skips the delay.
        int drawableId = getResources().getIdentifier("splash", "drawable", getPackageName());
        if (drawableId > 0) {
            banner.setImageResource(drawableId);
            // The Handler binds to the main thread's looper because onCreate runs there, so
            // startHomeActivity also runs on the UI thread, 1500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startHomeActivity();
            }
            }, 1500);
        }
        else
            startHomeActivity();

    }

    protected void startHomeActivity() {
        ModuleConfig config;
        // Loads the configuration before any AppConfig getter below reads it.
        AppConfig.load(this);

        config = AppConfig.getFirstModuleConfigFor("LANDING");

        if (config == null)
            config = AppConfig.getInitialModuleConfig();

        // If neither lookup finds a config, the current module is left unchanged, and only
        // controller types 2 and 0 still open a screen.
        if (config != null)
            TapWrenchApplication.getInstance().setCurrentModule(config.getConfigForType());

        // Controller type 2 opens the drawer, 0 the dashboard; any other value opens the chosen
        // module config's own activity, when there is one.
        if (AppConfig.getControllerType() == 2){
            Intent homeActivity = new Intent(this, DrawerNavigationActivity.class);
            startActivity(homeActivity);
        } else if(AppConfig.getControllerType() == 0){
            Intent homeActivity = new Intent(this, HomeDashboard.class);
            startActivity(homeActivity);
        } else if (config != null) {

        Intent homeActivity = new Intent(this, config.getActivity());
        startActivity(homeActivity);
        }
    }
}
