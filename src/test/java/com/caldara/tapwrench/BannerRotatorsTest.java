/*
 * Opens the What's New module from the drawer, waits for its list to hold three rows and checks
 * the banner titles in order. It then waits until the first row's icon is no longer the
 * placeholder drawable, which shows its image arrived. Last, it taps the second row and checks
 * that its link opens in a WebActivity titled after the banner.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The active banners in their order, each with its image; a tap opens its link in the app. */
@RunWith(RobolectricTestRunner.class)
public class BannerRotatorsTest
{
    @Test
    public void bannersOpenTheirLinkInTheApp() throws Exception
    {
        AppRunner.startCms();
        Activity home = AppRunner.launch();
        AboutTest.open(home, "What's New");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        // Rows arrive after a background request, so the looper runs until the list is filled
        // instead of being checked once.
        AppRunner.idleUntil(() -> list.getChildCount() == 3);

        assertEquals(Arrays.asList("New River Gallery", "Spring Garden Opening", "Members Night"), AppRunner.texts(list));
        final ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.rotator_list_item_icon);
        AppRunner.idleUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.list_thumbnail_placeholder);

        // Position 1 is the second banner, Spring Garden Opening, whose link is the page URL
        // checked below.
        list.performItemClick(null, 1, 0);
        Activity page = AppRunner.next(home);
        assertTrue(page instanceof WebActivity);
        assertEquals("Spring Garden Opening", ((ActionBarActivity) page).getSupportActionBar().getTitle());
        assertEquals("http://127.0.0.1:8089/pages/visit.html",
                shadowOf((WebView) page.findViewById(R.id.customWebview)).getLastLoadedUrl());
    }
}
