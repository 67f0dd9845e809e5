/*
 * Checks the web page screens: a PAGE module opened from the drawer, its Refresh menu item, a
 * pause and resume, and links sent out to the browser, then the TWITTER module both in the drawer
 * and in TwitterActivity. The DebuggedWebView shadow, registered through @Config on the class,
 * takes the place of WebView's static setWebContentsDebuggingEnabled and stores the value it
 * receives in a static flag that the first test reads.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import com.caldara.tapwrench.util.AppConfig;

/** A page or the Twitter module shows its page under the module's title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.DebuggedWebView.class)
public class WebTest
{
    /** Records whether the app opened its web pages to a debugger. */
    @Implements(WebView.class)
    public static class DebuggedWebView extends ShadowWebView
    {
        /**
         * False until the app calls the method with true.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled)
        {
            // Only the value is stored; nothing else happens when the app calls the method.
            debugging = enabled;
        }
    }

    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void pageLoadsRefreshesAndSendsLinksOut()
    {
        Activity home = AppRunner.launch();
        AboutTest.open(home, "Plan Your Visit");

        assertEquals("Plan Your Visit", ((ActionBarActivity) home).getSupportActionBar().getTitle());
        WebView web = (WebView) home.findViewById(R.id.customWebview);
        assertEquals("http://127.0.0.1:8089/pages/visit.html", shadowOf(web).getLastLoadedUrl());
        // A build that is not debuggable keeps its pages from a debugger.
        assertFalse(DebuggedWebView.debugging);

        assertEquals("Refresh", shadowOf(home).getOptionsMenu().findItem(0).getTitle());
        shadowOf(home).clickMenuItem(0);
        // getReloadInvocations counts reload calls, so one click on Refresh must reload exactly
        // once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Back on the screen after a pause (another app, screen off), the page shows again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppRunner.idle();
        assertEquals("http://127.0.0.1:8089/pages/visit.html", shadowOf(web).getLastLoadedUrl());

        // OpenLinksInSafari: once the page is in, a tapped link goes to the browser.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "http://127.0.0.1:8089/pages/visit.html");
        // true means the WebView does not load the link itself; the app starts the ACTION_VIEW
        // intent checked below instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/pages/directions.html"));
        Intent out = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://127.0.0.1:8089/pages/directions.html", out.getDataString());
    }

    @Test
    public void twitterShowsItsPageFromTheDrawerAndInItsOwnScreen()
    {
        Activity home = AppRunner.launch();
        AboutTest.open(home, "Social");
        WebView web = (WebView) home.findViewById(R.id.customWebview);
        assertEquals("http://127.0.0.1:8089/pages/social.html", shadowOf(web).getLastLoadedUrl());

        // The current module is set to TWITTER before its activity starts, as RateAppTest does for
        // its module.
        TapWrenchApplication.getInstance().setCurrentModule(AppConfig.getFirstModuleConfigFor("TWITTER"));
        home.startActivity(new Intent(home, AppConfig.getFirstModuleConfigFor("TWITTER").getActivity()));
        Activity twitter = AppRunner.next(home);
        assertTrue(twitter instanceof TwitterActivity);
        assertEquals("Social", ((ActionBarActivity) twitter).getSupportActionBar().getTitle());
        web = (WebView) twitter.findViewById(R.id.customWebview);
        // The same page as in the drawer, and the title above is the module's title, Social.
        assertEquals("http://127.0.0.1:8089/pages/social.html", shadowOf(web).getLastLoadedUrl());
    }
}
