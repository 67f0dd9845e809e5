/*
 * Plays an episode's audio stream in a started service whose player and flags are static, so the
 * activity can call the static controls and read the flags directly. Each start command that
 * arrives while no prepare is pending replaces any previous player, sets the episode's audio URL
 * as the source and prepares asynchronously. onPrepared then starts playback and goes into the
 * foreground with an ongoing notification, unless the request was cancelled in the meantime.
 * Progress is reported by broadcasting intents named after State values. setEpisode must be called
 * before the service starts, since preparing reads the episode.
 */
package com.caldara.tapwrench;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.caldara.tapwrench.models.Episode;

import java.io.IOException;

public class MediaAudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private static String TAG = "MEDIA_AUDIO_PLAYER_SERVICE";
	
    /**
     * Each constant's name doubles as a broadcast action, and the activity's receiver filters on
     * the same toString values.
     */
    public enum State { BufferUpdated, Playing, Stopped }

	public static Boolean isPaused		= false;
	public static Boolean isPlaying		= false;
	/**
	 * Set by the activity when its loading dialog is cancelled; onPrepared then skips playback and
	 * clears the flag.
	 */
	public static Boolean isCancelled	= false;


	public static int percentBuffered	= 0;

	private static MediaPlayer mp = null;
	/**
	 * True from prepareThenPlay until onPrepared, onError or onDestroy; onStartCommand ignores
	 * start requests while it is set.
	 */
	public static Boolean isPreparing = false;

	private static Episode episode = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v(TAG, "Service started");

		// Start requests that arrive while a prepare is pending are ignored, so loading is not
		// restarted. A source that can't be set ends the request as a player error does.
		if (!isPreparing) {
			try {
				prepareThenPlay();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IOException e) {
				e.printStackTrace();
				onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}

		return START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public void onDestroy() {

		// Resetting every shared flag leaves the activity, and any later start, seeing an idle
		// player.
		isPaused 	= false;
		isPlaying 	= false;
		isCancelled = false;
		isPreparing = false;
		percentBuffered = 0;

		if (mp != null) {
			
			// Stop the player if it's playing
			if (mp.isPlaying()) 
				mp.stop();
			
			// Clean up player.
			mp.release();
			mp = null;
			Log.v(TAG, "Player destroyed");
		}
		
		// Stopped is broadcast on every destroy, so the activity's dialog and progress display
		// close even when no player existed.
		stopForeground(true);
	    sendBroadcast(new Intent(State.Stopped.toString()));
	}
	
	/**
	 * Stops and releases any earlier player before making a new one, so only one stream plays at a
	 * time. The flags are reset before the asynchronous prepare, whose outcome arrives in
	 * onPrepared or onError.
	 */
	public void prepareThenPlay() throws IllegalArgumentException, IllegalStateException, IOException {
		
		// Create player if its brand new.
		if (mp == null) {
			Log.v(TAG, "Creating player");
			mp = new MediaPlayer();
			
		// Clean up existing player if it has been played already. 
		} else {
			Log.v(TAG, "Cleaning up existing player");
			
			// Stop the player if it's playing
			if (mp.isPlaying()) 
				mp.stop();
			
			mp.release();
			mp = new MediaPlayer();
		}
		Log.v(TAG, "Player created");
				
		isPaused 	=  false;
		isCancelled	 =  false;
		isPreparing	 =  true;
		percentBuffered = 0;
		
		mp.setOnPreparedListener(this);
		mp.setOnErrorListener(this);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		
		synchronized (this) {

			// If setDataSource throws, isPreparing stays true until the catch in onStartCommand
			// reaches onError.
			mp.setDataSource(episode.getAudioUrl(getApplicationContext()));
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			Log.v(TAG, "Preparing to play");
			mp.prepareAsync();
			Log.v(TAG, "Waiting to prepare");
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {

		isPreparing = false;
		
		// Only play the audio if the request wasn't cancelled while waiting to prepare.
		if (!isCancelled) {
			
			isPlaying = true;
			
			mp.start();
		    sendBroadcast(new Intent(State.Playing.toString()));

		    Log.v(TAG, "Playing started");
		    
            // The notification reopens the player screen with the same episode extra.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing player screen forward and closes any
            // activities above it.
            Intent i = new Intent(getApplicationContext(), MediaAudioPlayerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(), episode);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            @SuppressWarnings("deprecation")
            Notification noti = new Notification();
            noti.tickerText = String.format("Now playing: %s", episode.getName());
            Context c = getApplicationContext();
            noti.icon = c.getResources().getIdentifier("drawable/icon", null, c.getPackageName());
            noti.flags |= Notification.FLAG_ONGOING_EVENT;
            
            noti.setLatestEventInfo(getApplicationContext(), episode.getName(), episode.getDatePublishedFormatted(), pi);
            // The episode id, narrowed to int, serves as the notification id.
            startForeground((int)episode.getId(), noti);
            
		} else {
			Log.v(TAG, "Playback was cancelled");
			// Cleared so the next start is not also treated as cancelled.
			isCancelled = false;
			stopForeground(true);
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		// Store percent buffered so it can be used to update activity after it's constructed and receiver set up again.
		percentBuffered = percent;

	    sendBroadcast(new Intent(State.BufferUpdated.toString()));
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		
		// Stop and clean up player.
		if (mp.isPlaying()) 
			mp.stop();
		
		// The player is released and nulled, so afterwards pauseAudio, resumeAudio, the seek call
		// and the percent call all find no player.
		mp.release();
		mp = null;
		
	    stopForeground(true);
	    isPlaying = false;

	    sendBroadcast(new Intent(State.Stopped.toString()));
	    
		Log.v(TAG, "Playback finished");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		isPreparing = false;

	    isPlaying = false;
	    stopForeground(true);
	    
	    sendBroadcast(new Intent(State.Stopped.toString()));
	    // Returning false makes MediaPlayer go on to call onCompletion for errors it reports
	    // itself. Calls from the catch in onStartCommand only get the flag reset and the Stopped
	    // broadcast.
	    return false;
	}

	public static void pauseAudio() {
		
	    if (mp != null && mp.isPlaying()) {
	    	mp.pause();
			isPaused = true;
	    }
	}
	
	public static void resumeAudio() {
	    
	    if (mp != null && isPaused) {
	    	mp.start();
	    	isPaused = false;
	    }
	}
	
	public static int getCurrentPosition() {
		
		// A paused player reports 0 here, since isPlaying is false while it is paused.
		return (mp != null && mp.isPlaying())? mp.getCurrentPosition() : 0;
	}
	
	public static void setCurrentPosition(int position) {
		
		if (mp != null && mp.isPlaying())
			mp.seekTo(position);
	}
	
	public static int getDuration() {
		
		return mp.getDuration();
	}
	
	public static int getPercentPlayed() {
		
		int progress	= 0;

		// For example, 30,000 ms played of 120,000 ms gives 25.0, cast down to 25. The result is 0
		// when there is no player or isPlaying is false.
		if (MediaAudioPlayerService.mp != null && MediaAudioPlayerService.isPlaying) {
			
			// The percentage played so far of the total episode length.
			float f = (float)(MediaAudioPlayerService.mp.getCurrentPosition()) / MediaAudioPlayerService.mp.getDuration() * 100;
			progress 			= (int)f;
			Log.v(TAG, String.format("Percent played: %f", f));
		}
	
		return progress;
	}

	public static void setEpisode(Episode episode) {
		
		MediaAudioPlayerService.episode = episode;
	}

	public static Episode getEpisode() {
		
		return episode;
	}
}
