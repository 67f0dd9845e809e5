/*
 * Checks push registration and analytics, with the CMS started before each test. The first test
 * idles until Urban Airship is flying and push is enabled, then compares its config options with
 * the keys and production flag expected from the config. The second collects the log lines that
 * carry the GAv4 tag through ShadowLog and looks for a screenview hit per screen opened.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/** Push registration at start, and the screen names sent to analytics. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void airshipTakesOffWithTheConfigsKeysAndPushIsEnabled() throws Exception
    {
        // Takeoff and push registration happen while the app starts, so the test idles until both
        // are reported.
        AppRunner.idleUntil(() -> UAirship.shared().isFlying() && PushManager.isPushEnabled());
        AirshipConfigOptions options = UAirship.shared().getAirshipConfigOptions();
        assertEquals("prod-app-key", options.productionAppKey);
        assertEquals("prod-app-secret", options.productionAppSecret);
        assertEquals("000000000000", options.gcmSender);
        assertTrue(options.inProduction);
    }

    private static List<String> hits()
    {
        List<String> hits = new ArrayList<String>();
        // Only the messages are kept; each test looks for one full hit line among them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
            hits.add(item.msg);
        return hits;
    }

    @Test
    public void eachScreenSendsItsName()
    {
        Activity home = AppRunner.launch();
        // The home screen sends the Landing name and About Us sends About, each with the same
        // tracking ID.
        assertTrue(hits().contains("hit tid=UA-00000000-1 cd=Landing {&t=screenview}"));
        DrawerTest.tapRow(home, "About Us");
        assertTrue(hits().contains("hit tid=UA-00000000-1 cd=About {&t=screenview}"));
    }
}
