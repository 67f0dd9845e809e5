/*
 * Shows one episode's details and controls its audio playback through MediaAudioPlayerService,
 * which does the actual playing. The episode comes in as a parcelable extra, is kept in a static
 * field and is handed to the service before the service is started. The service reports back by
 * broadcasting the names of its State values, and the receiver registered here turns them into
 * button, dialog and seek bar updates. Most player state is read straight from the service's
 * public static flags. A Handler repeats a one-second progress poll while the service reports
 * playing, and its callbacks are cleared on destroy.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.util.AppConfig;

import java.util.Locale;

public class MediaAudioPlayerActivity extends BaseActivity {

    private static String TAG = "MEDIA_AUDIO_PLAYER";
    /**
     * Static, so every instance of this screen shares it; onCreate overwrites it with the episode
     * from the launching intent, and onStart and startAudio read it.
     */
    private static Episode episode;

	private BroadcastReceiver receiver;

	private ProgressDialog progressDialog;
	private Handler handler;
	private SeekBar progressBar;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.media_audio_player);

        // The launching intent must carry the episode under the SELECTED_MEDIA_EPISODE key; the
        // service's notification intent supplies it under the same key, so reopening from the
        // notification also lands here.
        Bundle extras = getIntent().getExtras();
        // Get transferred episode.
        MediaAudioPlayerActivity.episode = (Episode) extras.getParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString());

        TextView title = (TextView) findViewById(R.id.media_episode_title);
        title.setText(episode.getName());
        TextView speaker = (TextView) findViewById(R.id.media_episode_speaker);
        speaker.setText(episode.getSpeaker());
        TextView date = (TextView) findViewById(R.id.media_episode_date);
        date.setText(episode.getDatePublishedFormatted());
        TextView description = (TextView) findViewById(R.id.media_episode_description);
        description.setText(episode.getDetail());

        progressBar = (SeekBar) findViewById(R.id.media_player_seekbar);
        
        handler = new Handler();
        
        startReceiver();

        // There are three cases. If the same episode is already playing, only the buttons and the
        // progress poll are synced. If nothing is playing, this episode starts. If a different
        // episode is playing, it is left alone and keeps playing.
        if (MediaAudioPlayerService.isPlaying && MediaAudioPlayerService.getEpisode().equals(episode)) {
        	togglePlayPauseButtons();
        	initPlayProgressUpdate();
        } else if (!MediaAudioPlayerService.isPlaying) {
        	startAudio(null);
        }
        
        // Loads the app configuration, whose bar colour then tints the action bar.
        AppConfig.load(this);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        Log.v(TAG, "Player opened ..");
        Log.v(TAG, String.format("Current playing: %s", Boolean.toString(MediaAudioPlayerService.isPlaying)));
        Log.v(TAG, String.format("Was cancelled: %s", Boolean.toString(MediaAudioPlayerService.isCancelled)));
    }
    
    @Override
    public void onPause() {
    	
    	super.onPause();
    	
    	// Nulling the receiver here tells onResume that it has to register it again.
    	if (receiver != null) {
			unregisterReceiver(receiver);
			receiver	= null;
    	}
    	
    	// Only stop the audio if it's not playing, otherwise will continue playing while activity not focused.
		if (MediaAudioPlayerService.isPaused) {
	    	stopAudio();
		}
    }
    
    @Override
    public void onResume() {
    	
    	super.onResume();
    	
		if (receiver == null) {
			startReceiver();
		}
    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	
    	// The progress updates reschedule themselves, so they end with the screen.
    	handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    protected void onStart() {
    	
    	super.onStart();
    	
    	// Send screen name for view tracking.
    	String viewName = String.format(Locale.US, "Media Player - %s", episode.getName());
		AppConfig.trackView(this, viewName);
    }
    
    @Override
    public void onRestart() {
    	
    	super.onRestart();
    	
    	Log.v(TAG, "Player restarted ..");
        Log.v(TAG, String.format("Current playing: %s", Boolean.toString(MediaAudioPlayerService.isPlaying)));
        Log.v(TAG, String.format("Was cancelled: %s", Boolean.toString(MediaAudioPlayerService.isCancelled)));
        
		// Registering here means onResume, which runs next, finds the receiver already set and
		// does not register a second one.
		if (receiver == null) {
			startReceiver();
		}
        
        // Unlike onCreate, this branch does not restart the progress poll for the same episode.
        if (MediaAudioPlayerService.isPlaying && MediaAudioPlayerService.getEpisode().equals(episode)) {
        	togglePlayPauseButtons();
        } else if (!MediaAudioPlayerService.isPlaying) {
        	startAudio(null);
        }
    }

    /**
     * Shows the cancellable loading dialog, points the service at this screen's episode and starts
     * the service. The service ignores the start if a prepare is already pending. A later Playing
     * or Stopped broadcast dismisses the dialog. The View argument is not read, so callers pass
     * null.
     */
    public void startAudio(View v) {
    
    	synchronized (this) {
    		
    		showProgressDialog();
    		    		
	    	MediaAudioPlayerService.setEpisode(episode);
	    	Intent intent = new Intent(this, MediaAudioPlayerService.class);
	    	startService(intent);
    	}
    }
    
    /**
     * The pause must come before the toggle, because togglePlayPauseButtons reads isPaused. The
     * play button is then rewired to resume playback rather than reload the episode.
     */
    public void pauseAudio(View v) {
    	
    	MediaAudioPlayerService.pauseAudio();

    	togglePlayPauseButtons();
    	
		Button playBtn = (Button) findViewById(R.id.media_play_button);
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resumeAudio(v);
			}
		});
    }
    
    /**
     * Mirrors pauseAudio: it resumes, swaps the buttons and points the play button back at
     * startAudio, which prepares the episode again from the start.
     */
    public void resumeAudio(View v) {
    	
    	MediaAudioPlayerService.resumeAudio();

    	togglePlayPauseButtons();
    	
		Button playBtn = (Button) findViewById(R.id.media_play_button);
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startAudio(v);
			}
		});
    }
    
    /**
     * Stopping the service runs its onDestroy, which releases the player, resets the shared flags
     * and broadcasts Stopped.
     */
    public void stopAudio() {
    	
		stopService(new Intent(this, MediaAudioPlayerService.class));
    }
    
    public void startVideo(String fileName) {
    	
    	
    }
    
    public void stop() {
    	
    	
    }
    
	protected void startReceiver() {
		
		// Playing and Stopped both close the loading dialog and refresh the buttons, then start or
		// hide the progress display. BufferUpdated only refreshes the buffered shading.
		receiver	= new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				if (intent.getAction().equals(MediaAudioPlayerService.State.Playing.toString())) {
					
					dismissProgressDialog();
					togglePlayPauseButtons();
					initPlayProgressUpdate();
					
				} else if (intent.getAction().equals(MediaAudioPlayerService.State.Stopped.toString())) {

					dismissProgressDialog();
					togglePlayPauseButtons();
					stopPlayProgressUpdater();

				} else if (intent.getAction().equals(MediaAudioPlayerService.State.BufferUpdated.toString())) {

					updatePlayProgressSecondary();
				}
			}
		};
		
		// The actions are the State names, matching the intents the service sends with
		// sendBroadcast.
		IntentFilter intentFilter	= new IntentFilter();
		intentFilter.addAction(MediaAudioPlayerService.State.Playing.toString());
		intentFilter.addAction(MediaAudioPlayerService.State.Stopped.toString());
		intentFilter.addAction(MediaAudioPlayerService.State.BufferUpdated.toString());
		registerReceiver(receiver, intentFilter);
	}
    
	/**
	 * Shows the bar, starts the once-a-second poll and installs a seek listener in which only
	 * releasing the thumb does anything.
	 */
	public void initPlayProgressUpdate() {
		
		progressBar.setVisibility(View.VISIBLE);	// Make sure it's visible.
		progressBar.setMax(99);						// Progress bar always using 100 points for percent	
		startPlayProgressUpdater();

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar sb, int progress,	boolean fromUser) {
				;
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
				;
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {

			    int durationInMilliseconds = MediaAudioPlayerService.getDuration();
			    // Integer division happens first. For example, a 245,000 ms track with the thumb
			    // at 40 gives 2,450 × 40 = 98,000 ms.
			    int playPositionInMilliseconds = (durationInMilliseconds / 100) * progressBar.getProgress();
			    
			    // A paused player is resumed first, because setCurrentPosition only seeks while
			    // the player reports that it is playing.
			    if (MediaAudioPlayerService.isPaused)
			    	resumeAudio(null);
			    
			    // Set current position.
			    MediaAudioPlayerService.setCurrentPosition(playPositionInMilliseconds);
			}
		});
	}
	
	/**
	 * Sets the bar from the percent played and, while isPlaying holds, schedules itself to run
	 * again. Once the service clears isPlaying, the chain ends at its next tick.
	 */
	public void startPlayProgressUpdater() {

		progressBar.setProgress(MediaAudioPlayerService.getPercentPlayed());

		if (MediaAudioPlayerService.isPlaying) {

			Runnable update = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};

			// Check for updates again after one second, in one chain only.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(update, 1000);
		}
	}
	
	/**
	 * Hides the bar and zeroes its range, leaving it empty until initPlayProgressUpdate sets it up
	 * again.
	 */
	public void stopPlayProgressUpdater() {
		
	    progressBar.setVisibility(View.INVISIBLE);
	    progressBar.setMax(0);
	}
	
	/**
	 * Sets the buttons from the player's state: pause while it plays, else play.
	 */
	protected void togglePlayPauseButtons() {

		Button playBtn  = (Button) findViewById(R.id.media_play_button);
		Button pauseBtn = (Button) findViewById(R.id.media_pause_button);

		// Hide play button and show pause button while the audio plays.
		if (MediaAudioPlayerService.isPlaying && !MediaAudioPlayerService.isPaused) {		
			playBtn.setVisibility(View.INVISIBLE);
			pauseBtn.setVisibility(View.VISIBLE);
		}else {
			playBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Values from the service's last buffering callback are shown only while under 100; at 100 the
	 * bar keeps its previous shading.
	 */
	protected void updatePlayProgressSecondary() {
		
		if (MediaAudioPlayerService.percentBuffered < 100) { 
			Log.v(TAG, String.format("%d%% buffered", MediaAudioPlayerService.percentBuffered));
			progressBar.setSecondaryProgress(MediaAudioPlayerService.percentBuffered);
		}
	}
	
	/**
	 * The dialog can be cancelled. Cancelling marks the request cancelled and stops the service,
	 * whose onDestroy clears isCancelled again and broadcasts Stopped.
	 */
	protected void showProgressDialog() {

		progressDialog = ProgressDialog.show(this, null, "Loading ...", true, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MediaAudioPlayerService.isCancelled = true;
				stopAudio();
			}
		});
	}
	
	/**
	 * The null check lets a Stopped broadcast that arrives with no dialog showing, or a repeated
	 * one, pass without effect.
	 */
	protected void dismissProgressDialog() {

		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog	= null;
		}
	}

}
