/*
 * Walks the media archive from channels to a channel's series, to a series' episodes and to an
 * episode page, checking texts and the intents the episode's buttons and Share start. It also
 * holds the open and tap helpers that the other media tests share. tap waits until the text shows
 * in the list, has the shadow list build its rows, and clicks every row whose texts contain it.
 * Each new screen is taken with AppRunner.next from the screen before it.
 */
package com.caldara.tapwrench.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.MediaAudioPlayerActivity;
import com.caldara.tapwrench.MediaEpisodeActivity;
import com.caldara.tapwrench.R;

/** The media archive's channels, a channel's series, a series' episodes and an episode's page. */
@RunWith(RobolectricTestRunner.class)
public class MediaArchiveTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    /** Launches the app and taps the drawer row of the module with that title. */
    static Activity open(String title)
    {
        return AppRunner.openFromDrawer(title);
    }

    /** Waits for a row with that text in the list and taps it. */
    static void tap(final ListView list, final String text) throws Exception
    {
        // The list fills asynchronously; tapping before the text exists would find no row to
        // click.
        AppRunner.idleUntil(() -> AppRunner.texts(list).contains(text));
        // populateItems builds child views from the adapter so that getChildAt can find the rows.
        shadowOf(list).populateItems();
        // Every matching child is clicked, so text found in two rows starts two activities, and
        // text found in none clicks nothing.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppRunner.texts(list.getChildAt(i)).contains(text))
                shadowOf(list).performItemClick(i);
    }

    @Test
    public void channelSeriesEpisodesAndEpisodePage() throws Exception
    {
        Activity home = open("Media Archive");
        ListView channels = (ListView) home.findViewById(android.R.id.list);
        tap(channels, "Lectures");
        // The first list stays on screen behind the tap, so the channel's description is still in
        // its texts.
        assertTrue(AppRunner.texts(channels).contains("Talks recorded in the hall"));

        Activity channel = AppRunner.next(home);
        ListView rows = (ListView) channel.findViewById(android.R.id.list);
        // clickMenuItem(0) is the channel screen's Refresh; idle lets the reload finish before its
        // rows are checked.
        shadowOf(channel).clickMenuItem(0); // Refresh
        AppRunner.idle();
        assertTrue(AppRunner.texts(rows).contains("River Lectures"));
        tap(rows, "River Lectures");
        // The series list still holds the other series after the tap.
        assertTrue(AppRunner.texts(rows).containsAll(java.util.Arrays.asList("Annual Report", "Garden Talks")));

        Activity series = AppRunner.next(channel);
        ListView episodes = (ListView) series.findViewById(android.R.id.list);
        tap(episodes, "Bridges of the River");

        Activity episode = AppRunner.next(series);
        assertTrue(episode instanceof MediaEpisodeActivity);
        // The episode description is shown as its raw HTML text, tags included.
        assertTrue(AppRunner.texts(episode.getWindow().getDecorView()).contains("<p>How the bridges were built.</p>"));
        assertEquals("Sam Okafor", ((TextView) episode.findViewById(R.id.media_episode_speaker)).getText().toString());
        episode.findViewById(R.id.media_episode_video_button).performClick();
        // The video button starts a view intent with the vnd.youtube scheme followed by the
        // episode's video key.
        assertEquals("vnd.youtube:bridges01", shadowOf(episode).getNextStartedActivity().getDataString());
        episode.findViewById(R.id.media_episode_audio_button).performClick();
        assertEquals(MediaAudioPlayerActivity.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());

        episode.onOptionsItemSelected(new RoboMenuItem(0));
        Intent share = shadowOf(episode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the prefix is checked: for an episode with audio, the share text carries the audio
        // asset's URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Enjoying listening to this http://127.0.0.1:8089/assets/100/talk-bridges.wav from Riverside Center"));
    }

    @Test
    public void videoOnlyEpisodeShares() throws Exception
    {
        Activity home = open("Media Archive");
        tap((ListView) home.findViewById(android.R.id.list), "Music");
        Activity series = AppRunner.next(home);
        tap((ListView) series.findViewById(android.R.id.list), "Concert on Film");
        Activity episode = AppRunner.next(series);
        episode.onOptionsItemSelected(new RoboMenuItem(0));
        Intent share = shadowOf(episode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // An episode without audio puts a web watch URL built from its video key in the share text
        // instead.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Enjoying listening to this https://www.youtube.com/watch?v=concertfilm from Riverside Center"));
    }

    @Test
    public void channelModuleFetchesItsSeries() throws Exception
    {
        // A channel module opened straight from the drawer lists its series without the channel
        // step.
        Activity home = open("Lectures");
        ListView rows = (ListView) home.findViewById(android.R.id.list);
        tap(rows, "Garden Talks");
        assertTrue(AppRunner.texts(rows).contains("River Lectures"));
        Activity series = AppRunner.next(home);
        // The series screen lists its episodes without another tap.
        assertTrue(AppRunner.texts(series.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Saving Seeds", "Spring Planting")));
    }
}
