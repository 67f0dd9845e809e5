/*
 * Shows one Episode received as a parcel in the launching intent: title, speaker, date,
 * description and a wide banner image. The audio and video buttons are hidden when the episode
 * lacks that medium. Audio is opened in MediaAudioPlayerActivity with the episode parcelled again,
 * while video is handed to whichever app answers an ACTION_VIEW intent. The share menu item sends
 * a text line with the episode's link through the system chooser.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.util.AppConfig;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MediaEpisodeActivity extends BaseActivity {
	
	private Episode episode;
	/**
	 * Id for the share item; it must differ from android.R.id.home, the other id handled in
	 * onOptionsItemSelected.
	 */
	private final int shareButtonId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_episode);
		
		// get episode from passed data
		Bundle extras = getIntent().getExtras();
		// Assumes the intent carries extras holding the episode; every later method reads this
		// field.
		this.episode = (Episode) extras.getParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString());
		
		// set Action Bar title
		ActionBar actionBar = getSupportActionBar(); 
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(episode.getName());
	    actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
				
		// set up view
		TextView titleText = (TextView)findViewById(R.id.media_episode_title);
		titleText.setText(episode.getName());
		TextView speakerText = (TextView)findViewById(R.id.media_episode_speaker);
		speakerText.setText(episode.getSpeaker());
		TextView dateText = (TextView)findViewById(R.id.media_episode_date);
		dateText.setText(episode.getDatePublishedFormatted());
		TextView descriptionText = (TextView)findViewById(R.id.media_episode_description);
		descriptionText.setText(episode.getDetail());
		
		// GONE, unlike INVISIBLE, also gives up the button's space in the layout.
		if (!episode.hasAudio()) {
			ImageButton btn = (ImageButton)findViewById(R.id.media_episode_audio_button);
			btn.setVisibility(View.GONE);
		}
		if (!episode.hasVideo()) {
			ImageButton btn = (ImageButton)findViewById(R.id.media_episode_video_button);
			btn.setVisibility(View.GONE);
		}
		
		loadBannerImage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		String viewName = String.format(Locale.US,"Media Archive Episode - %s",episode.getName());
		AppConfig.trackView(this,viewName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	protected void loadBannerImage() {

		ImageView bannerImageView = (ImageView)findViewById(R.id.media_episode_banner);
		
		// Load banner image
    	String tplImageUrl = "%s/assets/%d/12_%s";
    	String siteUrl = AppConfig.getSiteURL();
        long siteId = AppConfig.getSiteID();
        // Same asset path as the list thumbnails but with a fixed 12_ prefix: site URL S, site id
        // 7 and key k.png give S/assets/7/12_k.png.
        String url = String.format(Locale.US, tplImageUrl, siteUrl, siteId, episode.getImageFileKey());
        Log.d("BANNER", url);
    	// fit and centerCrop scale the image to the view's measured size and crop the overflow
    	// instead of letterboxing.
    	Picasso.with(this).load(url).fit().centerCrop().into(bannerImageView);
	}
	
	/**
	 * The View parameter matches the signature Android requires for click handlers named in a
	 * layout.
	 */
	public void playAudio(View view) {
		Intent intent = new Intent(this, MediaAudioPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(),this.episode);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	public void playVideo(View view) {
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);

		Log.v("VIDEO", this.episode.getVideoFileKey());
		if (this.episode.hasExternalVideo() && (this.episode.hasVimeoVideo() || this.episode.hasYoutubeVideo())) {
			videoIntent.setData(Uri.parse(this.episode.getVideoUrl(this)));
		}
		else {
			videoIntent.setDataAndType(Uri.parse(this.episode.getVideoUrl(this)), "video/*");
		}

		this.startActivity(videoIntent);
	}
	
	public void shareButtonTapped() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// A video-only episode shares its video's link; a YouTube one as stored, not the app's vnd.youtube: form.
		String link = this.episode.hasAudio() ? this.episode.getAudioUrl(this) : this.episode.hasExternalVideo() ? this.episode.getVideoFileKey() : this.episode.getVideoUrl(this);
		// For link L and site name N the text is "Enjoying listening to this L from N ", trailing
		// space included.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format("Enjoying listening to this %s from %s " , link , AppConfig.getSiteName()));
		startActivity(Intent.createChooser(intent, "Share with"));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
		item.setIcon(R.drawable.ic_action_share);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Returning true makes the menu display.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == shareButtonId) {
			shareButtonTapped();
		}
		else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
