/*
 * Downloads a podcast RSS feed, shows the first episode's title, duration, author and description,
 * and plays it on request. The module config, restored from saved state or taken from the
 * application's current module, supplies the screen title and the feed settings. A Volley request
 * fetches the feed text and a SAX parser turns it into podcasts. The first podcast is loaded into
 * the VideoView while a modal progress dialog is up. Tapping the play image either opens the
 * episode URL in the web screen or starts the inline video, depending on podcast.isVideo().
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.RSSPodcast;
import com.caldara.tapwrench.models.RSSPodcastFeed;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.RSSPodcastFeedXMLContentHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RSSPodcastFragment extends Fragment  implements View.OnClickListener {
	public ModuleConfig config;
	/**
	 * Menu.FIRST serves as the refresh item id, compared in onOptionsItemSelected.
	 */
	private int refreshId = Menu.FIRST;
	private ImageView imageViewThumbnail;
	private TextView textViewTitle;
	private TextView textViewDuration; 
	private TextView textViewAuthor;
	private TextView textViewDescription;
	private ImageView imageViewPlay;
	private VideoView videoView;
	/**
	 * Controller created once per fragment and shown in playMedia; the one attached to videoView
	 * is a separate instance made in onCreateView.
	 */
	private MediaController mediaControls;

	/**
	 * Playback position applied by onViewStateRestored.
	 */
	private int position = 0;
	private ProgressDialog progressDialog;
	/**
	 * Created lazily on the first fetch and reused by refreshes.
	 */
	RequestQueue requestQueue;
	private final String CONFIG = "CONFIG";
	/**
	 * True from the start of a fetch until its response or error listener runs.
	 */
	boolean isLoading;
	/**
	 * First podcast of the last parsed feed; it stays null until a feed with at least one item is
	 * parsed, and until then playMedia does nothing.
	 */
	RSSPodcast podcast; 
	/**
	 * Built from config.config on a fresh start and filled by the SAX handler during parsing.
	 */
	RSSPodcastFeed podcastFeed; 


	@Override 
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup group,
                             Bundle bundle) 
	{
		
		View view = layoutInflater.inflate(R.layout.rss_podcast_fragment, group, false);
		

		videoView = (VideoView)view.findViewById(R.id.video);
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewDuration = (TextView) view.findViewById(R.id.textViewDuration);
		textViewAuthor = (TextView) view.findViewById(R.id.textViewAuthor);
		textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
		imageViewThumbnail  = (ImageView) view.findViewById(R.id.imageViewThumbnail);
		imageViewPlay = (ImageView) view.findViewById(R.id.imageViewPlay);
		// Taps on the play image go through onClick to playMedia.
		imageViewPlay.setOnClickListener(this);
		

		if(mediaControls == null) {
			mediaControls = new MediaController(getActivity());
		}

		// Any failure while wiring the controller is reported as a short toast, and the view is
		// still returned.
		try {
			final MediaController mediaController = new MediaController(getActivity());
		    mediaController.setAnchorView(videoView);
		    videoView.setMediaController(mediaController);
		} 
		catch (Exception ex) {
			Toast.makeText(getActivity(), "Error connecting", Toast.LENGTH_SHORT).show();
		}

		return view; 	
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A config restored in onCreate takes precedence over the application's current module.
		if ( config == null ) {
			TapWrenchApplication app = TapWrenchApplication.getInstance();
			config = app.getCurrentModule();
		}
		
		// Title, feed, menu and fetch are set up only on a fresh start; on recreation none of them
		// run here.
		if ( savedInstanceState == null )
		{
			ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			bar.setTitle(config.title);
			
			
			// config.config is cast to a map of feed settings, so it must hold one.
			podcastFeed = new RSSPodcastFeed((HashMap<String, Object>) config.config);
			setHasOptionsMenu(true);	
			dataRetrievalShouldBegin();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The saved config is registered again as the application's current module.
		if ( savedInstanceState != null )
		{
			config = savedInstanceState.getParcelable(CONFIG);
			
			TapWrenchApplication app = TapWrenchApplication.getInstance();
			app.setCurrentModule(config);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		AppConfig.trackView(getActivity(), "RSS News");
	}
	
	/**
	 * Only sets the source; playback waits for playMedia. Exceptions from parsing or setting the
	 * URI are logged and not rethrown.
	 */
	private void loadVideo(String url) {
		try {
			Uri video = Uri.parse(url);
		    videoView.setVideoURI(video);
		    
		    
		    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	@Override
		        public void onCompletion(MediaPlayer mp) {
		        	Log.d("TAG","completion");
		        }
		    });
		    
		    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    	@Override
		    	public void onPrepared(MediaPlayer mp) {
		    		// The end of preparation also closes the progress dialog.
		    		progressDialog.dismiss();
		    	}
		    });
		 
		}
		catch(Exception ex) {
			Log.e(getActivity().getLocalClassName(), ex.toString());
		}
	   
	}
	
	private void updateLayoutContent() {
		
		// Text comes straight from podcast, which must be non-null here.
		textViewTitle.setText(podcast.getTitle());
		textViewDuration.setText("Duration: " + podcast.getDuration());
		textViewAuthor.setText("Author: " + podcast.getAuthor());
		textViewDescription.setText(podcast.getPodcastDescription());
	}
	
	private void dataRetrievalShouldBegin(){
		// The loading flag and the dialog are set before the request is queued, so both are in
		// place when a listener clears them.
		isLoading = true;
		showProgressDialog();
		shouldBeginDataRetrieval();
	}
	
	private void shouldBeginDataRetrieval()
	{
		Response.Listener<String> myResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", response);

                try {
	                // Parsing runs in the response callback, which Volley delivers on the main
	                // thread.
	                SAXParserFactory spf = SAXParserFactory.newInstance();
	                SAXParser sp = spf.newSAXParser();
	                XMLReader xr = sp.getXMLReader();
	                // keep the feed from pulling in external entities, where the parser allows it
	                try {
	                	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                } catch (SAXException ignored) {
	                }
	                RSSPodcastFeedXMLContentHandler handler = new RSSPodcastFeedXMLContentHandler();
	                // The handler fills podcastFeed as it parses and collects the podcasts it
	                // reads.
	                handler.setPodcastFeed(podcastFeed);
	                xr.setContentHandler(handler);

	                InputSource inputSource = new InputSource( new StringReader(response) );
	                inputSource.setEncoding("UTF-8");
	                xr.parse(inputSource);

	                // Copies the handler's list and shows only its first item; an empty feed
	                // leaves podcast and the screen as they were.
	                ArrayList<RSSPodcast> podcasts = new ArrayList<RSSPodcast>(handler.getRssPodcasts());
	                if(podcasts != null && podcasts.size() > 0) {
	                	podcast = podcasts.get(0);
	                	loadVideo(podcast.getUrl());
	                	updateLayoutContent();
	                }

                } catch (Exception ex){
                    Log.d("XML", "SAXXMLParser: parse() failed:"+ex.getLocalizedMessage());
                } finally {
                	// Runs whether parsing succeeded or threw, so the dialog always closes and
                	// isLoading is cleared.
                	progressDialog.dismiss();
                	isLoading = false;
                }
            }
        };

        // Create a Listener for the error
        Response.ErrorListener myErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", error.toString());
                // A failed request ends loading the same way and leaves the current podcast shown.
                progressDialog.dismiss();
                isLoading = false;
            }
        };

        // Instantiate the RequestQueue
        if(requestQueue == null) {
        	// One queue per fragment, created on the first fetch.
        	requestQueue = Volley.newRequestQueue(getActivity());
        }

        RSSPodcastFeedService.retrievePodcasts(podcastFeed, requestQueue, myResponseListener, myErrorListener);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		MenuItem refreshBtn = menu.add(Menu.NONE, refreshId, Menu.NONE,
				"Reload data");
		// Always shown as an action bar icon.
		refreshBtn.setIcon(R.drawable.refresh);
		refreshBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == refreshId)
		{
			// Each refresh starts a new fetch and shows the dialog again.
			this.dataRetrievalShouldBegin();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (outState == null)
		{
			outState = new Bundle();
		}
		// Only config goes into the bundle.
		outState.putParcelable(CONFIG, config);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// getInt gives 0 when "Position" is absent, which seeks to the start.
			position = savedInstanceState.getInt("Position");
			videoView.seekTo(position);
		}
	}
	
	@Override
	public void onClick(final View view) {
		if (view.equals(imageViewPlay)) {
			playMedia();
		}
	}
	
	public void playMedia() {
		// Nothing happens before a podcast has loaded.
		if(podcast == null) {
			return;
		}
		if(podcast.isVideo()) {
			// The episode is packed as a PAGE module with its title and URL and made the
			// application's current module before WebActivity starts.
			HashMap<String, Object> conf = new HashMap<String, Object>();
			conf.put("Kind", "PAGE");
			conf.put("Title", podcast.getTitle());
			conf.put("URL", podcast.getUrl());
			
			ModuleConfig webConfig = new ModuleConfig(conf);
			
			TapWrenchApplication app = TapWrenchApplication.getInstance();
			app.setCurrentModule(webConfig);
			
			// The current module is replaced even when the URL is empty, but the web screen opens
			// only for a non-empty URL.
			if ( !"".equals(podcast.getUrl()) ) {
				Intent viewIntent = new Intent(getActivity(), WebActivity.class);
				startActivity(viewIntent);
			}
		}
		else {
			// Otherwise the episode plays inline: the VideoView is made visible and started, and
			// the controls are shown.
			videoView.setVisibility(View.VISIBLE);
		    videoView.start();
		    mediaControls.show();
		}
	}
	
	private void showProgressDialog() {
		// Built once and reused; it cannot be cancelled by the user, so only the load listeners
		// and video preparation dismiss it.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");			
			progressDialog.setCancelable(false);
		}
		
		progressDialog.show();
	}
}
