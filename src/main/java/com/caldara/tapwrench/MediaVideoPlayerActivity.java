/*
 * Plays an episode's video in a VideoView with standard media controls, under a cancelable
 * "Loading ..." spinner. The spinner is dismissed when playback is prepared, on an error, or when
 * the activity pauses. The activity finishes when the video completes.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.caldara.tapwrench.models.Episode;

public class MediaVideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private ProgressDialog progressDialog;
	private Episode episode;
	private VideoView video;
	
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.media_video_player);
		
		// get episode from passed data
		Bundle extras = this.getIntent().getExtras();
		this.episode = (Episode) extras.getParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString());
		
		showProgressDialog();
	
		this.video = (VideoView)findViewById(R.id.media_episode_video);
		video.requestFocus();
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(this.episode.getVideoUrl(this)));
		// The listeners are registered before start, so preparation, errors and completion of this
		// source all reach this activity.
		video.setOnPreparedListener(this);
		video.setOnErrorListener(this);
		video.setOnCompletionListener(this);
		video.start();
	}

	@Override
	public void onPause(){
		super.onPause();
		progressDialog.dismiss();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		progressDialog.dismiss();
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which finishes the activity.
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		 progressDialog.dismiss();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}	
	
    protected void showProgressDialog() {
        // The last two arguments make the dialog indeterminate and cancelable by the user;
        // cancelling closes only the dialog.
        progressDialog = ProgressDialog.show(this, null, "Loading ...", true, true); 
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// if cancelled don't play anything
			}        	
		});
    }

}
