/*
 * Checks how the Our History content module gets its HTML: first from the site, wrapped with the
 * site's stylesheets and loaded with the asset folder as base URL, then from the Realm cache while
 * the cached copy is fresh, and from the site again once the copy is stale. The test stores its
 * own cached copy and moves its fetch date to choose each case.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Date;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import com.caldara.tapwrench.models.CustomContent;
import com.caldara.tapwrench.models.cached.CachedCustomContent;

/** The content part's HTML with the site's CSS, cached and reused while fresh, fetched again once stale. */
@RunWith(RobolectricTestRunner.class)
public class CustomContentTest
{
    @Test
    public void contentWithTheSitesCssThenFromTheCache() throws Exception
    {
        AppRunner.startCms();
        Activity home = AppRunner.launch();
        AboutTest.open(home, "Our History");
        final WebView web = (WebView) home.findViewById(R.id.customWebview);
        // The page is loaded after a background request, so the wait is for the first
        // loadDataWithBaseURL call.
        AppRunner.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        // Each stylesheet link carries a query value after v= that is not checked, so only the
        // prefix is matched.
        assertTrue(page.data.contains("href=\"http://127.0.0.1:8089/sitefiles/100/css/app.css?v="));
        assertTrue(page.data.contains("href=\"http://127.0.0.1:8089/SiteFiles/100/css/master.css?v="));
        assertTrue(page.data.contains("opened in 1921 as a grain exchange"));
        assertTrue(page.data.contains("The hall now holds a museum"));
        assertTrue(page.data.contains("src=\"http://127.0.0.1:8089/assets/100/photo-hall.png\""));

        // A fresh cached copy is shown again without asking the site.
        CustomContent earlier = new CustomContent();
        earlier.setId(31);
        earlier.setTitle("Our History");
        earlier.setBody("<p>The copy kept from the last visit</p>");
        // After this call, reopening Our History shows the new body, so the call leaves a cached
        // copy under id 31 that counts as fresh.
        CachedCustomContent.getCachedCustomContent(earlier);
        AboutTest.open(home, "Our History");
        WebView again = (WebView) home.findViewById(R.id.customWebview);
        assertTrue(shadowOf(again).getLastLoadDataWithBaseURL().data.contains("The copy kept from the last visit"));

        // Ten seconds on, the same content from About's link, a module without its own interval, is still
        // the copy: the default interval is an hour.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A fetch date 10,000 ms back is well inside the one-hour default of 3,600,000 ms, so the
        // copy still counts as fresh.
        realm.where(CachedCustomContent.class).equalTo("id", 31L).findFirst().setDateFetched(new Date(System.currentTimeMillis() - 10000));
        realm.commitTransaction();
        AboutTest.open(home, "About Us");
        LinearLayout links = (LinearLayout) home.findViewById(R.id.content_layout);
        // The last About link opens the same content in its own activity, started by
        // AppRunner.next.
        links.getChildAt(links.getChildCount() - 1).performClick();
        WebView linked = (WebView) AppRunner.next(home).findViewById(R.id.customWebview);
        assertTrue(shadowOf(linked).getLastLoadDataWithBaseURL().data.contains("The copy kept from the last visit"));

        // Once the copy is older than the refresh interval, the site is asked again.
        realm.beginTransaction();
        // Date(0) is the epoch, older than any refresh interval, so the next open must fetch.
        realm.where(CachedCustomContent.class).equalTo("id", 31L).findFirst().setDateFetched(new Date(0));
        realm.commitTransaction();
        AboutTest.open(home, "Our History");
        final WebView fetched = (WebView) home.findViewById(R.id.customWebview);
        // The wait ends only when the site's text replaces the cached copy's.
        AppRunner.idleUntil(() -> shadowOf(fetched).getLastLoadDataWithBaseURL() != null
                && shadowOf(fetched).getLastLoadDataWithBaseURL().data.contains("opened in 1921 as a grain exchange"));
    }
}
