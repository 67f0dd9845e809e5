/*
 * Tests the News list, an article's HTML page and its share text. It also checks that a second
 * news module opened from the dashboard does not take over the first list's rows. The second test
 * appends a module map to the config's top-level Modules list through ConfigVariant before
 * opening, and @After restores the config. It goes from an article through its Home button to the
 * dashboard grid and opens the added module. It then returns to the first list and checks that row
 * 0 opens that list's own article.
 */
package com.caldara.tapwrench.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.ConfigVariant;
import com.caldara.tapwrench.R;

/** The news list, an article's page and its Share. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    @Test
    public void listArticleAndShare() throws Exception
    {
        Activity home = MediaArchiveTest.open("News");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        MediaArchiveTest.tap(list, "Garden Reopens");
        // Row texts include each article's summary next to other titles; containsAll ignores
        // order.
        assertTrue(AppRunner.texts(list).containsAll(java.util.Arrays.asList("The garden is open again after winter.", "Volunteers Wanted")));

        Activity article = AppRunner.next(home);
        String html = shadowOf((WebView) article.findViewById(R.id.news_article_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Garden Reopens</h1>") && html.contains("The garden reopened this week with new paths."));
        // Embedded videos stay in the HTML as vnd.youtube links, with the caption text kept
        // between them.
        assertTrue(html, html.contains("vnd.youtube:garden01") && html.contains("A walk along the new paths:") && html.contains("vnd.youtube:garden02"));

        // Share is menu item id 0 on the article screen.
        article.onOptionsItemSelected(new RoboMenuItem(0));
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You've gotta check this out: 'Garden Reopens'", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSecondNewsModuleLeavesTheFirstListItsArticles() throws Exception
    {
        // The added module uses the same keys as the config's modules: Kind, ID as a string, and
        // Title.
        Map<String, Object> press = new HashMap<String, Object>();
        press.put("Kind", "NEWS");
        press.put("ID", "83");
        press.put("Title", "Press");
        ((List<Object>) ConfigVariant.edit().get("Modules")).add(press);

        Activity home = MediaArchiveTest.open("News");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        MediaArchiveTest.tap(list, "Volunteers Wanted");
        // The article's Home button opens the dashboard, and there the other news module.
        Activity article = AppRunner.next(home);
        ((ViewGroup) article.findViewById(R.id.news_article_webview).getParent()).getChildAt(1).performClick();
        Activity dashboard = AppRunner.next(article);
        GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_grid);
        // getView(1) builds the cell for the second dashboard entry and clicks it, which relies on
        // the added module sitting at position 1.
        grid.getAdapter().getView(1, null, grid).performClick();
        Activity pressList = AppRunner.next(dashboard);
        assertTrue(AppRunner.texts(pressList.findViewById(android.R.id.list)).contains("Press Day Announced"));

        // Back on the first list, its rows open its own articles.
        shadowOf(list).populateItems();
        assertTrue(AppRunner.texts(list).contains("Garden Reopens"));
        // Row 0 is expected to be Garden Reopens, checked by the title in the HTML below.
        shadowOf(list).performItemClick(0);
        String html = shadowOf((WebView) AppRunner.next(home).findViewById(R.id.news_article_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Garden Reopens</h1>"));
    }
}
