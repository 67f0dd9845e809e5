/*
 * Opens the Blog module from the drawer, taps a post and checks the post screen's HTML and the
 * share text built from the title and link. It reuses MediaArchiveTest's open and tap helpers, and
 * AppRunner.next to get the activity each tap started. A second post without a publish date is
 * then tapped on the same list to check that it still lists and opens.
 */
package com.caldara.tapwrench.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;

/** The blog's posts, a post's page and its Share. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void postsPostAndShare() throws Exception
    {
        Activity home = MediaArchiveTest.open("Blog");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        MediaArchiveTest.tap(list, "Behind the Scenes: Moving a Steamboat");
        // The first string is one row's text, with two pieces joined without a space by
        // AppRunner.texts; containsAll ignores order.
        assertTrue(AppRunner.texts(list).containsAll(java.util.Arrays.asList("It took eight people and a crane.Visit the gallery", "What Grows in March")));

        Activity post = AppRunner.next(home);
        // getLastLoadDataWithBaseURL holds the arguments of the latest loadDataWithBaseURL call;
        // data is the HTML string.
        String html = shadowOf((WebView) post.findViewById(R.id.blog_item_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Behind the Scenes: Moving a Steamboat</h1>") && html.contains("It took eight people and a crane."));

        // Share is menu item id 1 on the post screen, where News and episode pages use 0.
        post.onOptionsItemSelected(new RoboMenuItem(1));
        // The started activity is a chooser, so the share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You've gotta check this blog post, 'Behind the Scenes: Moving a Steamboat' at http://127.0.0.1:8089/posts/moving-a-steamboat", share.getStringExtra(Intent.EXTRA_TEXT));

        // A post without a publish date lists and opens too.
        MediaArchiveTest.tap(list, "A Note from the Keeper");
        // AppRunner.next is taken from home, since the list and its tap belong to that first
        // screen.
        html = shadowOf((WebView) AppRunner.next(home).findViewById(R.id.blog_item_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>A Note from the Keeper</h1>"));
    }
}
