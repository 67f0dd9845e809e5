/*
 * Lists the episodes of one Series received as a parcel and opens MediaEpisodeActivity for the
 * tapped episode. Rows are filled by the inner SeriesListAdapter, which reads the activity's
 * episodes field and starts one FetchImageTask per bound row to load its thumbnail. Every task is
 * also kept in imageFetchTasks so onPause can cancel them all. A recycled row's earlier task is
 * cancelled when that row is bound again.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.Series;
import com.caldara.tapwrench.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaSeriesActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {

	private Series series;
	private SeriesListAdapter adapter;
	private List<Episode> episodes;
	/**
	 * Holds every task started by getView during this activity's life, not only the ones still
	 * running; onPause cancels each.
	 */
	private ArrayList<FetchImageTask> imageFetchTasks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_series);
		
		// get series from passed data
		Bundle extras = getIntent().getExtras();
		this.series = (Series) extras.getParcelable(Parcels.SELECTED_MEDIA_SERIES.toString());
		// The adapter and both click handlers index this list, so list positions map to it
		// directly.
		this.episodes = this.series.getEpisodes();
		
		
		this.imageFetchTasks = new ArrayList<FetchImageTask>();

		ListView lv = (ListView)findViewById(android.R.id.list);
		// This listener and onListItemClick both open the same episode screen for a position.
		lv.setOnItemClickListener(this);
		
		// set Action Bar title
		ActionBar actionBar = getSupportActionBar(); 
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(this.series.getName());
	    actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
				
	    
	    adapter = new SeriesListAdapter(series);
	    setListAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		String viewName = String.format(Locale.US,"Media Archive Series - %s",this.series.getName());
		AppConfig.trackView(this,viewName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Passing true may interrupt a running fetch. Thumbnails still loading stop when the
		// activity pauses and start again only when rows are bound again.
		for(FetchImageTask task : imageFetchTasks) {
			task.cancel(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();

	    if (id == android.R.id.home) {
	        finish();
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	public class SeriesListAdapter extends BaseAdapter {
		
		/**
		 * Used only for the fallback thumbnail key; row data comes from the outer episodes list.
		 */
		private Series series;
		
		public SeriesListAdapter(Series series) {
			this.series = series;
		}
		
		@Override
		public int getCount() {
			return episodes.size();
		}

		@Override
		public Object getItem(int i) {
			return episodes.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Returns the episode's own id, so click handlers receive the episode id rather than
			// the position.
			return episodes.get(i).getId();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			Episode episode = episodes.get(position);
			
			// get existing view
			boolean createView = view == null;
			// Only a null view counts as new; any passed-in view is treated as recycled and its
			// tagged task is cancelled below.
			View rowView = view;
			if (rowView == null || rowView.getId() != R.id.media_list_item_layout) {
				// no view was recycled so inflate new view
				rowView = getLayoutInflater().inflate(R.layout.media_list_item, null);
			}
			
			// update title		
			TextView title = (TextView)rowView.findViewById(R.id.media_list_item_title);
			title.setText(episode.getName());
	        
			// update detail		
			TextView detail = (TextView)rowView.findViewById(R.id.media_list_item_detail);
			detail.setText(episode.getDatePublishedFormatted());
			
			// load thumbnail image
	        ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.media_list_item_thumbnail);
	        
	        // create new fetch task for image view
	        Context context = getApplicationContext();
	        // Executed below with the episode's image key, or with the series key when the
	        // episode's is null; a null key on both is passed as is.
	        FetchImageTask task = new FetchImageTask(thumbnailImageView, ImageDimensions.THUMBNAIL, context.getAssets());
	        // A recycled row still carries the task from its previous binding in its tag.
	        // Cancelling it keeps a late result from putting the old episode's image into this
	        // row, and the new task is tagged so the next binding can do the same.
	        if (!createView) {
	        	// view was recycled, so cancel the image fetch task associated with it
	        	AsyncTask oldTask = (AsyncTask)rowView.getTag();
	        	oldTask.cancel(true);
	        }
	        
	        // associate new image fetch task with view
	        rowView.setTag(task);
	        // Kept here as well so onPause can cancel it even after the row is rebound.
	        imageFetchTasks.add(task);
	        
	        // execute image fetch task. If episode does not have an image use series image.
	        task.execute(episode.getImageFileKey() == null ? this.series.getImageFileKey() : episode.getImageFileKey());
	        
	        return rowView;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
    	Log.d("TAG", "~~~~~~ Just clicked it");
    	Episode selectedEpisode = this.episodes.get(position);
		Intent intent = new Intent(this, MediaEpisodeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(),selectedEpisode);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	Log.d("TAG", "~~~~~~ Just clicked it - onItemClick");
    	Episode selectedEpisode = this.episodes.get(position);
		Intent intent = new Intent(this, MediaEpisodeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(),selectedEpisode);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
}
