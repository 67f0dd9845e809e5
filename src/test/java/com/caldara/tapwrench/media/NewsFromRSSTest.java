/*
 * Opens World News, checks that the English articles are listed and cached in Realm by language,
 * and opens one in the web screen. It then switches to the Spanish feed through the fragment's
 * picker callback and checks the list, the cache and an article's image URL. Saving the activity's
 * state and reopening then checks that the picked language carries over. The second test points
 * the English feed at a missing file through ConfigVariant and checks that picking Spanish still
 * loads. @After restores the config for the other tests.
 */
package com.caldara.tapwrench.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import io.realm.Realm;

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
import com.caldara.tapwrench.NewsFromRSSFragment;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.WebActivity;
import com.caldara.tapwrench.models.cached.CachedArticle;

/** The chosen language's articles from its feed, cached; a tap opens the article's page. */
@RunWith(RobolectricTestRunner.class)
public class NewsFromRSSTest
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
    public void articlesOfTheChosenLanguageCachedAndOpened() throws Exception
    {
        final Activity home = MediaArchiveTest.open("World News");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        MediaArchiveTest.tap(list, "New Ferry Route Opens");
        assertTrue(AppRunner.texts(list).contains("Volunteers pulled two tons of litter from the river."));
        // Three English articles are cached, counted by their language field.
        assertEquals(3, Realm.getDefaultInstance().where(CachedArticle.class).equalTo("language", "en").findAll().size());

        Activity page = AppRunner.next(home);
        assertTrue(page instanceof WebActivity);
        assertEquals("World News", ((ActionBarActivity) page).getSupportActionBar().getTitle());
        // The web screen gets its URL from the application's current module, so the tap must have
        // set it to the article page.
        assertEquals("http://127.0.0.1:8089/pages/news-ferry.html", TapWrenchApplication.getInstance().getCurrentModule().url);

        // Back on the list, it is refreshed, and the other language is picked before the answer comes.
        Fragment fragment = ((ActionBarActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Menu item 1 starts a refresh, and the picker call follows with no idle between, so the
        // language changes while the refresh's answer is still pending.
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
        ((NewsFromRSSFragment) fragment).onPickerClicked(null, "Noticias", 1);
        AppRunner.idleUntil(() -> AppRunner.texts(list).contains("Nueva ruta de ferry"));
        AppRunner.idle();
        // Exactly two rows: only the Spanish articles, with no English rows left by the refresh
        // started before the switch.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, Realm.getDefaultInstance().where(CachedArticle.class).equalTo("language", "es").findAll().size());
        assertEquals("http://127.0.0.1:8089/assets/100/news-ferry.png",
                Realm.getDefaultInstance().where(CachedArticle.class).equalTo("title", "Nueva ruta de ferry").findFirst().getMediaURL());

        // Leaving the app saves the picked language; the next start shows it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        final ListView again = (ListView) MediaArchiveTest.open("World News").findViewById(android.R.id.list);
        // Waits until any rows appear, then expects them to be the Spanish ones.
        AppRunner.idleUntil(() -> !AppRunner.texts(again).isEmpty());
        assertTrue(AppRunner.texts(again).contains("Nueva ruta de ferry"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void afterAFailedFirstFeedAnotherLanguageIsPicked() throws Exception
    {
        // The config is walked as Sections, each with Modules, each a map with Title and a FeedURL
        // map from language code to URL; the unchecked casts throw ClassCastException if that
        // shape differs.
        for (Object section : (List<Object>) ConfigVariant.edit().get("Sections"))
            for (Object module : (List<Object>) ((Map<String, Object>) section).get("Modules"))
                if ("World News".equals(((Map<String, Object>) module).get("Title")))
                    ((Map<String, Object>) ((Map<String, Object>) module).get("FeedURL")).put("en", "http://127.0.0.1:8089/feeds/missing.xml");
        // Only the English URL was replaced, so the first load fails and the Spanish one is left
        // to succeed.
        Activity home = MediaArchiveTest.open("World News");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        Fragment fragment = ((ActionBarActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((NewsFromRSSFragment) fragment).onPickerClicked(null, "Noticias", 1);
        // idleUntil is the whole check here: the test passes once the Spanish row appears.
        AppRunner.idleUntil(() -> AppRunner.texts(list).contains("Nueva ruta de ferry"));
    }
}
