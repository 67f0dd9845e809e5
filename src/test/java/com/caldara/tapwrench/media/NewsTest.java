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

/** M4: the news list, an article's page and its Share. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void listArticleAndShare() throws Exception
    {
        Activity home = MediaArchiveTest.open("News");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        MediaArchiveTest.tap(list, "Garden Reopens");
        assertTrue(AppRunner.texts(list).containsAll(java.util.Arrays.asList("The garden is open again after winter.", "Volunteers Wanted")));

        Activity article = AppRunner.next(home);
        String html = shadowOf((WebView) article.findViewById(R.id.news_article_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Garden Reopens</h1>") && html.contains("The garden reopened this week with new paths."));
        assertTrue(html, html.contains("vnd.youtube:garden01"));

        article.onOptionsItemSelected(new RoboMenuItem(0));
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You've gotta check this out: 'Garden Reopens'", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
