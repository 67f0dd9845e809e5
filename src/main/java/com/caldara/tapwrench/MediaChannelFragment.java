/*
 * Shows one media archive channel as a list of series and standalone episodes, newest first, and
 * opens the matching detail screen when a row is tapped. The list comes from one of two sources: a
 * Channel passed in the launching intent, or, when none is passed, a series.json request whose URL
 * is built from the current module config, with parseResponse turning the JSON array into a
 * Channel. Both paths end in loadChannelData, which rebuilds channelItems. Row rendering, cached
 * results and click handling all index that one list by position. A static channelId, shared by
 * every instance, decides whether the list is discarded when a different channel is requested.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.Channel;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.models.Series;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.MediaArchiveModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class MediaChannelFragment extends JsonListFragment<Model>
{
    /**
     * Backing list for the rows. loadChannelData clears and refills it in place, and getServiceUrl
     * replaces it with a new list only when it sees a channel change.
     */
    private ArrayList<Model> channelItems = new ArrayList<Model>();
	public MediaArchiveModuleConfig config;
	private Channel channel;
	/**
	 * Static, so it outlives this fragment and records the channel last requested by any instance;
	 * getServiceUrl compares the configured id against it.
	 */
	private static long channelId;
	/**
	 * True when the intent supplied the channel, in which case loadData builds rows from memory
	 * and never makes a request.
	 */
	private Boolean preloaded;
	/**
	 * View-type codes returned by getItemViewType; updateViewForDisplay only compares against
	 * SERIES_VIEW.
	 */
	final int SERIES_VIEW = 0;
	final int EPISODE_VIEW = 1;
	/**
	 * Menu item id for refresh; it must differ from android.R.id.home, the other id tested in
	 * onOptionsItemSelected.
	 */
	private final int refreshButtonId = 0;
		
	public class ModelDatestampComparator implements Comparator<Model> {

		@Override
		public int compare(Model o1, Model o2) {
		    // The arguments are swapped so later datestamps sort first: for an earlier A and a
		    // later B, compare(itemA, itemB) is B.compareTo(A), which is positive, so the B item
		    // comes first.
		    return o2.datestamp.compareTo(o1.datestamp);
		}
		
	}
	
	public static MediaChannelFragment newInstance() {
		return new MediaChannelFragment();
	}
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.media_channel, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Must be read first, because getServiceUrl reads its channel and page ids and the action
		// bar title is taken from it below.
		this.config = (MediaArchiveModuleConfig)TapWrenchApplication.getInstance().getCurrentModule();
		if (getActivity().getIntent().getExtras() != null) {
			this.channel = (Channel)getActivity().getIntent().getExtras().getParcelable(Parcels.SELECTED_MEDIA_CHANNEL.toString());
		}
		// A parcelled channel means the data is already at hand, so no service URL is set and
		// loadData builds the list from it.
		this.preloaded = this.channel != null;
		
		if (!this.preloaded) {
			this.setUrl(getServiceUrl());
		}
		
		// check for banner image
		ImageView banner = (ImageView)getActivity().findViewById(R.id.media_channel_banner);
		if (banner != null) {
			updateBannerImage(config, banner);
		}
		
		// Runs after setUrl so that, when not preloaded, the URL is in place before the base class
		// load starts.
		loadData();
		
		// set title bar
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(this.config.title);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		String viewName = "Media Archive Channel";
		if (this.channel != null) {
			viewName = String.format(Locale.US, "Media Archive Channel - %s", this.channel.getName());
		}
		AppConfig.trackView(getActivity(), viewName);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
		item.setIcon(R.drawable.ic_action_refresh);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Refresh uses the same path as the first load: a preloaded channel is rebuilt from
		// memory, otherwise the request is made again.
		if (id == this.refreshButtonId) {
			this.loadData();
		}
		else if (id == android.R.id.home) {
			getActivity().finish();
		}
		// The superclass result is returned even when the item was handled here.
		return super.onOptionsItemSelected(item);
	}
	
	private String getServiceUrl() {
		AppConfig.load(getActivity());
		String baseUrl = AppConfig.getSiteURL();
		String apiBase = AppConfig.getAPIBase();
		String apiKey = AppConfig.getAPIKey();

		long chanId = this.config.channelID.intValue();
		// Requesting a different channel than the last one replaces channelItems with an empty
		// list, so the earlier channel's rows are neither shown nor returned as cached results.
		if (chanId != MediaChannelFragment.channelId) {
			this.channelItems = new ArrayList<Model>();
		}
		
		MediaChannelFragment.channelId = chanId;
		
		long pageId = this.config.pagePartID.intValue();
		// With site URL S, API base B, page 3, channel 9 and key K this gives
		// SB/media_archives/3/channels/9/series.json?api_key=K&sort=desc; S and B are joined with
		// no separator.
		String url = String.format(Locale.US, "%s%s/media_archives/%d/channels/%d/series.json?api_key=%s&sort=desc", baseUrl, apiBase, pageId, chanId, apiKey);
		Log.v("SERVICE_URL", url);
		return url;
	}

	@Override
	public void loadData() {
		if (this.preloaded) {
			loadChannelData();
		}
		else {
			super.loadData();
		}
	}
	
	protected void loadChannelData() {
		
		// Clearing first means a refresh rebuilds the list instead of appending duplicates of the
		// same series and episodes.
		channelItems.clear();
		// add each series that has episodes
		for(Series series : this.channel.series) {
			// Series with no episodes are dropped, so every series row has at least one episode to
			// open.
			if (series.episodes.size() > 0) {
				channelItems.add(series);
			}
		}
		// add standalone episodes
		for(Episode episode : this.channel.standaloneEpisodes) {
			channelItems.add(episode);
		}
        // Series and standalone episodes are interleaved by date, newest first, rather than
        // grouped by kind.
        Collections.sort(channelItems, new ModelDatestampComparator());
	}

	protected void loadDetailsForSelectedSeries(Series series) {
		
		// A series with exactly one episode skips the series screen and opens that episode
		// directly; two or more open MediaSeriesActivity with the parcelled series.
		if (series.getEpisodes().size() == 1) {
			this.loadDetailsForSelectedEpisode(series.getEpisodes().get(0));
		}
		else {
			// show details for series
			Intent intent = new Intent(this.getActivity(), MediaSeriesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(Parcels.SELECTED_MEDIA_SERIES.toString(),series);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}
	
	protected void loadDetailsForSelectedEpisode(Episode episode) {
		Intent intent = new Intent(this.getActivity(), MediaEpisodeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(), episode);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
			
	@Override
	protected List<Model> parseResponse(Object response) {
		JSONArray array = (JSONArray)response;
    	
    	// A null array leaves channel and channelItems untouched, so the previous rows are
    	// returned after the toast.
    	if (array == null) {
            Toast toast = Toast.makeText(getActivity(), "Sorry, we're having a problem retrieving media. Please refresh to try again.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
    	}
    	else {
    		// Replaces any preloaded or earlier channel, then rebuilds channelItems from it.
    		this.channel = new Channel(array);
    		this.loadChannelData();
    	}
        return channelItems;
	}
	
	@Override
	protected View updateViewForDisplay(Model m, int position, View view, ViewGroup parent) {
		// The row's model is looked up by position in channelItems rather than taken from m, so
		// position must index that list.
		Model model = this.channelItems.get(position);
		return getItemViewType(model) == SERIES_VIEW ? getSeriesView(model, view, parent) : getEpisodeView(model, view, parent);
	}
	
    public int getItemViewType(Model m) {
        // Only the exact Episode class counts as an episode. Any other Model, including an Episode
        // subclass, is rendered and clicked as a Series.
        return m.getClass().equals(Episode.class) ? this.EPISODE_VIEW : this.SERIES_VIEW;
    }
    
    public View getEpisodeView(Model model, View view, ViewGroup parent) {
    	
    	Episode episode = (Episode)model;
    	
		// get existing view
		View rowView = view;
		// A passed-in view is reused only when its id marks it as a media list row; any other view
		// is replaced by a fresh inflate.
		if (rowView == null || rowView.getId() != R.id.media_list_item_layout) {
			// no view was recycled so inflate new view
			rowView = getActivity().getLayoutInflater().inflate(R.layout.media_list_item, null);
		}
		
		// update title		
		TextView title = (TextView)rowView.findViewById(R.id.media_list_item_title);
		title.setText(episode.getName());
        
		// update detail		
		TextView detail = (TextView)rowView.findViewById(R.id.media_list_item_detail);
		detail.setText(episode.getDatePublishedFormatted());
		
		// load thumbnail image
        ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.media_list_item_thumbnail);
        // The placeholder is set before the asynchronous load, so a reused row does not keep
        // showing the previous item's thumbnail while loading.
        thumbnailImageView.setImageResource(R.drawable.list_thumbnail_placeholder);
        
        Context context = this.getActivity();
        
        String tplImageUrl = "%s/assets/%d/%d_%s";
    	String siteUrl = AppConfig.getSiteURL();
        long siteId = AppConfig.getSiteID();
        // For site URL S, site id 7 and image key k.png this gives S/assets/7/2_k.png.
        String url = String.format(Locale.US, tplImageUrl, siteUrl, siteId, 2, episode.getImageFileKey());	        	
        Log.v("URL",url);
        Picasso.with(context).load(url).into(thumbnailImageView);
		
		return rowView;
    }

    public View getSeriesView(Model model, View view, ViewGroup parent) {
    	
    	Series series = (Series)model;
    	
		// get existing view
		View rowView = view;
		if (rowView == null || rowView.getId() != R.id.media_list_item_layout) {
			// no view was recycled so inflate new view
			rowView = getActivity().getLayoutInflater().inflate(R.layout.media_list_item, null);
		}
		
		// update title		
		TextView title = (TextView)rowView.findViewById(R.id.media_list_item_title);
		title.setText(series.getName());
        
		// update detail		
		TextView detail = (TextView)rowView.findViewById(R.id.media_list_item_detail);
		detail.setText(series.getEpisodeDateRange());
		
		// load thumbnail image
        ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.media_list_item_thumbnail);
        thumbnailImageView.setImageResource(R.drawable.list_thumbnail_placeholder);
        
        Context context = this.getActivity();
        
        String tplImageUrl = "%s/assets/%d/%d_%s";
    	String siteUrl = AppConfig.getSiteURL();
        long siteId = AppConfig.getSiteID();
        String url = String.format(Locale.US, tplImageUrl, siteUrl, siteId, 2, series.getImageFileKey());	        	
        Log.v("URL",url);
        Picasso.with(context).load(url).into(thumbnailImageView);
		
		return rowView;
    }
    
    @Override
    protected List<Model> getCachedResults() {
    	// Returns the same list object loadChannelData clears and refills, so later rebuilds are
    	// visible through it.
    	return channelItems;
    }
    
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Model model = this.channelItems.get(position);
    	// Uses the same class test as getItemViewType, so a row drawn as a series opens as one.
    	if (model.getClass().equals(Episode.class)) {
    		this.loadDetailsForSelectedEpisode((Episode)model);
    	}
    	else {
    		this.loadDetailsForSelectedSeries((Series)model);
    	}
	}        
}
