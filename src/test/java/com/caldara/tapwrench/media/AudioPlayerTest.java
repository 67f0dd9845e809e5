/*
 * Tests the audio player screen and its service on Robolectric's media player shadow. The shadow
 * is told, per data source, what duration and preparation delay to use or what exception to throw.
 * Each test opens the activity with an Episode built from JSON. It then builds the service from
 * the intent the activity queued and advances the main looper's clock so that preparation and
 * progress updates run. Checks read the service's static state and the activity's buttons, seek
 * bar and dialogs.
 */
package com.caldara.tapwrench.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.caldara.tapwrench.MediaAudioPlayerActivity;
import com.caldara.tapwrench.MediaAudioPlayerService;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.Episode;

/** The player streams the episode's audio through its service, with a notification, seek bar, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest
{
    @After
    public void stopTheService()
    {
        // The service keeps its state in static fields: each test leaves it stopped.
        Robolectric.buildService(MediaAudioPlayerService.class).create().destroy();
    }

    /** Opens the player on an episode with that audio file, as the episode page does. */
    private static ActivityController<MediaAudioPlayerActivity> open(String audio) throws Exception
    {
        // org.json reads the unquoted keys and single-quoted strings. The audio key becomes the
        // last path segment of the source that each test registers with the shadow, and the empty
        // video key means the episode has no video.
        Episode episode = new Episode(new JSONObject("{MediaArchiveEntryId: 70111, Name: 'The River Then and Now', "
                + "Subtitle: 'Dr. Ana Ruiz', Description: 'Old maps', MediaReferences: '', ItemImageFileKey: 'episode-river.png', "
                + "DisplayDateTime: '2026-10-01T18:00:00Z', AudioFileKey: '" + audio + "', VideoFileKey: ''}"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MediaAudioPlayerActivity.class);
        // The episode is passed as a parcelable extra under the Parcels key's string form.
        open.putExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(), episode);
        // setup takes the activity through create, start, postCreate, resume and visible, so it
        // has already asked for the service.
        return Robolectric.buildActivity(MediaAudioPlayerActivity.class, open).setup();
    }

    /** Runs the service that the player asked for, as the system would, and lets it prepare. */
    private static ServiceController<MediaAudioPlayerService> runService()
    {
        // Takes the intent that the set-up activity queued with startService; it must run after
        // open.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MediaAudioPlayerService> service = Robolectric.buildService(MediaAudioPlayerService.class, start);
        // startCommand with flags 0 and start id 1 delivers that intent as the system would.
        service.create().startCommand(0, 1);
        // 600 ms is past the 500 ms preparation delay that the tests register, so preparation has
        // finished when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return service;
    }

    @Test
    public void streamsWithNotificationSeeksPausesAndResumes() throws Exception
    {
        // MediaInfo(100000, 500): a 100-second clip that is prepared 500 ms after it is asked for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8089/assets/100/talk-river.wav"),
                new ShadowMediaPlayer.MediaInfo(100000, 500));
        Activity player = open("talk-river.wav").get();
        assertEquals("Dr. Ana Ruiz", ((TextView) player.findViewById(R.id.media_episode_speaker)).getText().toString());

        ServiceController<MediaAudioPlayerService> service = runService();
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Now playing: The River Then and Now", playing.tickerText.toString());
        assertEquals(R.drawable.icon, playing.icon);
        View pause = player.findViewById(R.id.media_pause_button);
        assertEquals(View.VISIBLE, pause.getVisibility());

        SeekBar seek = (SeekBar) player.findViewById(R.id.media_player_seekbar);
        // After 25 seconds of clock time the bar reads 25, so its progress counts whole seconds of
        // the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(25, seek.getProgress());

        pause.performClick();
        // Ten seconds pass while paused; the position checked after resuming must still be 25 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(MediaAudioPlayerService.isPaused);
        player.findViewById(R.id.media_play_button).performClick();
        // getCurrentPosition is in milliseconds; integer division truncates, so 25400 ms reads 25.
        assertEquals(25, MediaAudioPlayerService.getCurrentPosition() / 1000);

        seek.setProgress(80);
        // setProgress alone does not move playback; the stop-tracking callback is what sends the
        // 80-second position to the service.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, MediaAudioPlayerService.getCurrentPosition() / 1000);
    }

    @Test
    public void playerPausedOrLeftAndReturnedFollowsTheService() throws Exception
    {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8089/assets/100/talk-river.wav"),
                new ShadowMediaPlayer.MediaInfo(100000, 500));
        ActivityController<MediaAudioPlayerActivity> controller = open("talk-river.wav");
        Activity player = controller.get();
        // The pause and resume happen before the service is run, so they fall in the time before
        // preparation ends.
        controller.pause().resume(); // a window covers part of the player for a moment
        runService();
        // The latest dialog must be closed once preparation is done, even though the screen was
        // paused and resumed meanwhile.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_pause_button).getVisibility());

        controller.pause().stop().restart().resume(); // back from the background while it plays
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_pause_button).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.media_play_button).getVisibility());

        // Left while the audio plays on: the screen's progress updates end with it.
        SeekBar seek = (SeekBar) player.findViewById(R.id.media_player_seekbar);
        // The seek bar is kept from the destroyed screen so that any later updates can still be
        // seen on it.
        controller.pause().stop().destroy();
        // Reset to 0, so any update posted after destroy would show as non-zero after the 5
        // seconds below.
        seek.setProgress(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void audioThatCannotBeLoadedClosesTheDialogAndShowsPlay() throws Exception
    {
        // addException makes setting this source throw the IOException, so the clip never
        // prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8089/assets/100/talk-lost.wav"),
                new IOException("no such file"));
        Activity player = open("talk-lost.wav").get();
        runService();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed load must clear the preparing flag as well as close the dialog.
        assertFalse(MediaAudioPlayerService.isPreparing);
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_play_button).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.media_pause_button).getVisibility());
    }
}
