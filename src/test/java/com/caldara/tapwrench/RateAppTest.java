/*
 * Opens the RATEAPP module's activity from the home screen and checks its title, then taps its
 * Rate This App button. The tap must start an ACTION_VIEW intent for the market details page of
 * this app's own package name.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.util.AppConfig;

/** Rate This App takes the user to this app's page in the store. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest
{
    @Test
    public void theButtonOpensThisAppsStorePage() throws Exception
    {
        AppRunner.startCms();
        Activity home = AppRunner.launch();
        // The current module is set to RATEAPP before its activity is started, the same order the
        // Twitter test in WebTest uses.
        TapWrenchApplication.getInstance().setCurrentModule(AppConfig.getFirstModuleConfigFor("RATEAPP"));
        home.startActivity(new Intent(home, AppConfig.getFirstModuleConfigFor("RATEAPP").getActivity()));
        Activity rate = AppRunner.next(home);

        assertTrue(rate instanceof RateAppActivity);
        assertEquals("Rate This App", ((ActionBarActivity) rate).getSupportActionBar().getTitle());
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText also matches labels with that text; the test takes the last match and
        // expects it to be the button.
        rate.findViewById(R.id.fragmentContainer).findViewsWithText(found, "Rate This App", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(found.size() - 1) instanceof Button);

        found.get(found.size() - 1).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package name is read from the activity, so the expected store page follows whichever
        // package the app runs under.
        assertEquals("market://details?id=" + rate.getPackageName(), store.getDataString());
    }
}
