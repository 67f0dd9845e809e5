/*
 * Shows a grid of gallery thumbnails loaded from a JSON web service, and opens a zoom screen for
 * the tapped photo. The module config comes from saved state or from the application's current
 * module. It supplies the gallery id for the request URL, which onActivityCreated sets before
 * calling loadData. parseResponse turns the fetched JSON into the gallery and photo list that
 * getCachedResults returns, and updateViewForDisplay fills each grid cell from one photo. Every
 * thumbnail download is an async task kept in imageFetchTasks, so the tasks can be cancelled on
 * pause or refresh.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.PhotoGallery;
import com.caldara.tapwrench.models.PhotoGalleryImage;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryFragment extends JsonFragment<PhotoGalleryImage>
{

	public PhotoGalleryFragment()
	{
	}

	/**
	 * Bundle key under which config is saved and restored across recreation.
	 */
	private final String CONFIG = "CONFIG";
	/**
	 * Menu item id of the refresh action, matched in onOptionsItemSelected.
	 */
	private final int refreshButtonId = 0;
	private GridView grid;
	/**
	 * Module settings for this screen; title feeds the tracked view name and pagePartID the
	 * gallery id in the URL.
	 */
	public ModuleConfig config;

	/**
	 * Parsed gallery, passed whole to the zoom screen when a thumbnail is tapped.
	 */
	private PhotoGallery gallery;

	/**
	 * Photos in grid order; a cell's position indexes this list when its thumbnail is tapped.
	 */
	private List<PhotoGalleryImage> photos = new ArrayList<PhotoGalleryImage>();

	/**
	 * Every thumbnail task started, so onPause and refreshButtonTapped can cancel them; entries
	 * are not removed when a task ends.
	 */
	private ArrayList<FetchImageTask> imageFetchTasks;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.photo_gallery, container,
						false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Must exist before the grid draws any cell, since updateViewForDisplay adds each new task
		// to this list.
		imageFetchTasks = new ArrayList<FetchImageTask>();

		grid = (GridView) getActivity().findViewById(R.id.photo_gallery_grid);

		grid.setAdapter(adapter);

		// A config restored in onCreate or set by the caller wins; otherwise the application's
		// current module is used.
		if (config == null)
		{
			TapWrenchApplication app = TapWrenchApplication
					.getInstance();

			config = app.getCurrentModule();
		}

		// The URL depends on config, so it is set only after config is resolved above.
		setUrl(getServiceUrl());

		loadData();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On recreation the saved config is restored and made the application's current module
		// again, so later lookups of the current module match this screen.
		if (savedInstanceState != null)
		{
			config = savedInstanceState.getParcelable(CONFIG);

			TapWrenchApplication app = TapWrenchApplication
					.getInstance();

			app.setCurrentModule(config);
		}
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Example: a config titled Trips gives the view name "Photo Gallery - Trips".
		String viewName = String.format(Locale.US, "Photo Gallery - %s",
				config.title);
		AppConfig.trackView(getActivity(), viewName);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stops thumbnail downloads that would otherwise finish into the cells of a paused screen;
		// cancelling a task that has already finished has no effect.
		for (FetchImageTask task : imageFetchTasks)
		{
			task.cancel(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (outState == null)
		{
			outState = new Bundle();
		}

		outState.putParcelable(CONFIG, config);
		super.onSaveInstanceState(outState);
	}

	private String getServiceUrl()
	{
		AppConfig.load(getActivity());

		String siteURL = AppConfig.getSiteURL();
		String apiKey = AppConfig.getAPIKey();

		// The gallery id is pagePartID read as an int and widened to long for the %d format; for
		// id 42 the path ends in photo_galleries/42.json, with the API key as a query parameter.
		long gid = config.pagePartID.intValue();

		String url = String
				.format(Locale.US,
						"%s/swx/api/v1/photo_galleries/%d.json?api_key=%s",
						siteURL, gid, apiKey);

		Log.v("SERVICE_URL", url);

		return url;

	}

	@Override
	protected List<PhotoGalleryImage> getCachedResults()
	{
		return photos;
	}

	@Override
	protected void parseResponse(Object response)
	{

		try
		{
			// Expects a JSON array whose first element is the gallery; only the first entry of its
			// settings array is used.
			JSONArray galleries = (JSONArray) response;

			JSONObject gallery = galleries.getJSONObject(0);

			JSONArray set = gallery.getJSONArray("settings");
			JSONObject settings = set.getJSONObject(0);
			// This local shadows the photos field, hence the this. prefix below.
			JSONArray photos = gallery.getJSONArray("photos");

			this.gallery = new PhotoGallery(settings, photos);

			this.photos = this.gallery.getPhotos();

		}

		catch (JSONException e)
		{
			// A JSONException from any lookup above is only printed, leaving the previous gallery
			// and photo list in place.
			e.printStackTrace();
		}

	}

	@Override
	protected View updateViewForDisplay(final PhotoGalleryImage data,
										final int position, View view, ViewGroup parent)
	{
		boolean isNewView = false;

		// A null view means there is no cell to recycle; otherwise the view is reused and its tag
		// still holds the task of its previous image.
		if (view == null)
		{
			isNewView = true;

			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.photo_gallery_item, null);
		}

		ImageButton thumbnail = (ImageButton) view
				.findViewById(R.id.gallery_photo);
		// Resetting to the placeholder keeps a recycled cell from showing its old photo while the
		// new one downloads.
		thumbnail.setImageResource(R.drawable.list_thumbnail_placeholder);
		// The click handler reads the photo index back from this tag.
		thumbnail.setTag(position);
		thumbnail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The index picks the photo from the current list and is also sent as "selected",
				// so the zoom screen can page through the gallery from there.
				int selectedPhoto = (Integer) view.getTag();

				Intent intent = new Intent(getActivity(),
						PhotoZoomActivity.class);

				Bundle extras = new Bundle();

				extras.putParcelable(Parcels.PHOTO_GALLERY.toString(),
						PhotoGalleryFragment.this.gallery);

				extras.putParcelable(Parcels.PHOTO.toString(),
						PhotoGalleryFragment.this.photos.get(selectedPhoto));

				extras.putInt("selected", selectedPhoto);

				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		Context context = getActivity().getApplicationContext();
		// Thumbnails are fetched at the 100 size, using the app's assets.
		FetchImageTask task = new FetchImageTask(thumbnail,
				ImageDimensions.THUMBNAIL_100, context.getAssets());

		if (!isNewView)
		{
			// a recycled view still carries the task of its previous image
			AsyncTask previousTask = (AsyncTask) view
					.getTag();
			previousTask.cancel(true);
		}

		// Save the task as a tag val in the view
		view.setTag(task);

		imageFetchTasks.add(task);
		task.execute(data.getFileKey());

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Always shown as an action bar icon rather than in the overflow menu.
		MenuItem refreshBtn = menu.add(Menu.NONE, refreshButtonId,
				Menu.NONE, "Refresh");
		refreshBtn.setIcon(R.drawable.ic_action_refresh);
		refreshBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch (item.getItemId())
		{
		// Refresh calls loadData(false); home closes the hosting activity; in both cases the
		// superclass result is returned.
		case refreshButtonId:
			loadData(false);
			break;
		case android.R.id.home:
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void refreshButtonTapped() {
		// Pending thumbnails are cancelled first, so downloads for the old grid stop before the
		// reload.
		for (FetchImageTask task : imageFetchTasks) {
			task.cancel(true);
		}

		this.loadData(false);
	}
}
