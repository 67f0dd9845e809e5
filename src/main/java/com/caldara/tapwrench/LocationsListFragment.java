/*
 * Lists map locations fetched as JSON from the Tap Wrench API, sorted by name, with thumbnails and
 * an optional banner ad. onActivityCreated builds the service URL from the site URL, the module's
 * pagePartID and the API key, passes it to the JsonListFragment base, starts loading an ad when
 * the module has an ad manager id, creates the locations list and calls loadData. parseResponse,
 * updateViewForDisplay and getCachedResults are the overrides the base relies on for parsing, row
 * views and cached data. Tapping a row makes a copy of the linked map module, with callouts off,
 * the current module and then opens either the detail screen or the map.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.Advertisement;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AdvertisingDataHandler;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.LocationsMapModuleConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsListFragment extends JsonListFragment<GeographicMapLocation> implements BannerAdvertisementHandler {
	/**
	 * Not assigned in this class; it must hold the module before onActivityCreated reads
	 * pagePartID and adManagerID and a row click reads its "MapID" entry.
	 */
	public ModuleConfig config;
	/**
	 * One list reused for every response: parseResponse clears and refills it, and
	 * getCachedResults returns the same instance.
	 */
	ArrayList<GeographicMapLocation> locations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.locations_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Load data from the Tap Wrench API.
		String siteUrl = AppConfig.getSiteURL();
		// For map id 12 the URL becomes "<site>/swx/api/v2/maps/12.json?api_key=<key>".
		String apiKey = AppConfig.getAPIKey();
		long mapId = config.pagePartID;
		String serviceUrl = String.format(Locale.US, "%s/swx/api/v2/maps/%d.json?api_key=%s", siteUrl, mapId, apiKey);
		this.setUrl(serviceUrl);

		// Load any advertising needed on the page
		if (config.adManagerID != 0)
			new AdvertisingDataHandler(getActivity(), config.adManagerID).loadAdvertising(this);

		// Parse the data and load it into the list view
		locations = new ArrayList<GeographicMapLocation>();
		// The list is created before loading because parseResponse clears it first thing.
		loadData();
	}

	@Override
	public void onStart() {
		super.onStart();
		AppConfig.trackView(getActivity(),"Locations List");
	}

	@Override
	protected List<GeographicMapLocation> parseResponse(Object response) {
		// Clearing makes a refresh replace the previous results rather than append to them.
		locations.clear();

		JSONObject data = (JSONObject)response;

		JSONArray locationsData = new JSONArray();
		try {
			// A missing "Locations" key leaves data null, which the check below reports as a load
			// failure.
			locationsData = data.getJSONArray("Locations");
		} catch (JSONException e) {
			data = null;
			e.printStackTrace();
		}

		if (data == null) {
			// The toast takes its context from the adapter; null is returned to the base after it.
			Toast toast = Toast.makeText(this.adapter.context, "Sorry, we're having a problem retrieving data. Please refresh to try again.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return null;
		}

		for (int i=0; i < locationsData.length(); ++i ){
			try {
				// Entries that fail to parse are skipped, so the remaining locations are still
				// listed.
				GeographicMapLocation location = new GeographicMapLocation(locationsData.getJSONObject(i));		
				locations.add(location);
			} catch (JSONException e1) {
				continue;
			}
		}

		// Sorted by name ignoring case, so "beta" comes before "Cedar".
		Collections.sort(locations, new Comparator<GeographicMapLocation>(){
			@Override
			public int compare(GeographicMapLocation g1, GeographicMapLocation g2){
				return g1.getName().compareToIgnoreCase(g2.getName());
			}
		});

		return locations;
	}

	@Override
	protected View updateViewForDisplay(GeographicMapLocation data, int row, View itemView, ViewGroup parent) {
		// Non-null means a recycled row, whose tag still holds that row's previous image task.
		boolean createNewView = itemView == null;
		if (createNewView)
			itemView = getActivity().getLayoutInflater().inflate(R.layout.locations_list_item, null);

		((TextView)itemView.findViewById(R.id.location_title)).setText(data.getName());

		ImageView thumbnailImageView = (ImageView)itemView.findViewById(R.id.location_icon);
		// The placeholder is set first so a recycled row never shows the previous location's image
		// while the new one loads.
		thumbnailImageView.setImageDrawable(getResources().getDrawable(R.drawable.list_thumbnail_placeholder));
		FetchImageTask task = new FetchImageTask(thumbnailImageView,ImageDimensions.THUMBNAIL,getActivity().getAssets());
		if (!createNewView)
			((AsyncTask)itemView.getTag()).cancel(true);
		// Every row view's tag is its current image task, which the cancel step above depends on.
		itemView.setTag(task);
		// With an empty image key the task is never run and the placeholder stays.
		if (!data.imageFileKey.equals("")) {
			task.execute(data.imageFileKey);
		}

		return itemView;
	}

	@Override
	protected List<GeographicMapLocation> getCachedResults() {
		return locations;
	}

	protected void showLocationMapFor(GeographicMapLocation location) {
		Intent intent = new Intent(getActivity(), MapViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.MAP_LOCATION.toString(), location);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void showLocationDetailsFor(GeographicMapLocation location) {
		Intent intent = new Intent(getActivity(), LocationDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.MAP_LOCATION.toString(), location);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onListItemClick(ListView listView, View itemView, int position, long id) {
		GeographicMapLocation location = (GeographicMapLocation) listView.getItemAtPosition(position);
		// The map module id is stored as a string in this module's config, so "7" looks up module
		// 7.
		Integer mapId = Integer.parseInt((String) config.config.get("MapID"));
		ModuleConfig mapConfig = AppConfig.getModuleConfigForID(mapId);
		LocationsMapModuleConfig newConfig = new LocationsMapModuleConfig(mapConfig.config);
		// The copy, not the shared map config, is changed, so the map opens without a callout only
		// when reached from this list.
		newConfig.showCallout = false;
		TapWrenchApplication.getInstance().setCurrentModule(newConfig);

		// A location with no detail text goes straight to the map; otherwise the detail screen
		// opens and offers its own map action.
		if (location.getDetail().equals("")) {
			showLocationMapFor(location);
		}
		else {
			showLocationDetailsFor(location);
		}
	}

	@Override
	public void showAdvertisement(final Advertisement ad) {
		Log.v("AD", ad.toString());
		ImageButton adView = (ImageButton) getActivity().findViewById(R.id.adBannerImageView);
		// An ad with an image shows it as a banner sized like the detail header, and tapping it
		// opens the ad's URL.
		if (ad.imageFileKey != null && !ad.imageFileKey.equals("")) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			ImageDimensions imageDimensions = displayMetrics.widthPixels > 320 ?
					ImageDimensions.BANNER_DOUBLE_RESOLUTION : ImageDimensions.BANNER_SINGLE_RESOLUTION;
			new FetchImageTask(adView, imageDimensions, null, null, null).execute( 
					new String[] { ad.imageFileKey } );
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(ad.url));
					startActivity(intent);	
				}
			});
		}
		else {
			// No ad to display, so collapse the "ad" view so it doesn't take up space.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
			// Height and margins of zero collapse the ad slot so the list takes its space.
			layoutParams.height = 0;
			layoutParams.setMargins(0, 0, 0, 0);
			adView.setLayoutParams(layoutParams);
		}
	}

}
