/*
 * Lists banner rotator entries for the current module, fetched as JSON from the site's API and
 * shown with a title and a remote thumbnail per row. onActivityCreated builds the request URL from
 * AppConfig and the module's page part id, hands it to the JsonListFragment base and starts the
 * load. parseResponse converts the response into BannerRotator objects, and updateViewForDisplay
 * renders each row. Parsed items live in one static list shared by every instance, which also
 * serves as the cached results and as the lookup for taps. Tapping a row wraps its link in a PAGE
 * module config, makes that the current module and opens WebActivity.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import com.caldara.tapwrench.models.BannerRotator;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display list of banner rotator items
 * 
 */
public class BannerRotatorsFragment extends JsonListFragment<BannerRotator> {

	public ModuleConfig config;
	
	/**
	 * Tasks cancelled in onPause; the list is recreated empty on each onActivityCreated.
	 */
	private ArrayList<FetchImageTask> imageFetchTasks;

	private final int refreshButtonId = 0;
	
	/**
	 * Static, so parsed items outlive the fragment and are shared by all instances. parseResponse
	 * clears and refills it, and getCachedResults and onListItemClick read it.
	 */
	private static List<BannerRotator> rotatorItems = new ArrayList<BannerRotator>();
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.banner_rotators_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// Loads configuration before the site URL, API base, key and bar color are read below.
		AppConfig.load(getActivity());
		
		setHasOptionsMenu(true);
		
		// A config already placed in the public field is kept; otherwise the application's current
		// module is used.
		if (config == null) {
			config = TapWrenchApplication.getInstance().getCurrentModule();
		}
		
		imageFetchTasks = new ArrayList<FetchImageTask>();
		
		// CONFIG/SETTINGS
		String siteURL = AppConfig.getSiteURL();
		String apiBase = AppConfig.getAPIBase();
		// Converted through intValue, so the page part id must fit in an int.
		long pagePartID = config.pagePartID.intValue();
		String apiKey = AppConfig.getAPIKey();
		
		//LOCAL SETTINGS
		ActionBar actionbar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(this.config.title);
		actionbar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
		
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.rotator_banner);
		
		updateBannerImage(config, imageView);
		
		// END LOCAL SETTINGS

		
		// Set up variables, in this case, the URL we want to use to load
		// event data.
		
		String url = String.format(Locale.US, "%s%s/banner_rotators/%d.json?api_key=%s", siteURL, apiBase, pagePartID, apiKey);
		// The URL above takes the form site URL + API base +
		// /banner_rotators/<id>.json?api_key=<key>, so a pagePartID of 42 gives
		// /banner_rotators/42.json. Locale.US keeps the id in ASCII digits.
		Log.d("BANNER_ROTATORs", "LOADING: " + url);
		this.setUrl(url); // JsonListFragment
		
		// Method from JsonListFragment - loads the data asynchronously and then
		// passes it back via a callback method (in this case, parseResponse).
		this.loadData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AppConfig.trackView(getActivity(), "Banner Rotators");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Asks every tracked image task to cancel when the fragment pauses.
		for (FetchImageTask imageFetchTask : imageFetchTasks) {
			imageFetchTask.cancel(true);
		}
	}
	
	@Override
	protected List<BannerRotator> parseResponse(Object response) {
		// Once we get the list, we'll need to convert it into a list of Item
		// objects that our adapter can display.
		
		rotatorItems.clear(); //flush the items.
		
		// Because the list was flushed just above, a failed load also empties the cached results.
		// A null response is treated as a connection problem: a centered toast asks the user to
		// refresh, and null is returned.
		if (response == null) {
			//handle connectivity issue
			Toast toast = Toast.makeText(adapter.context, "Sorry, we're having a problem retrieving banner items. Please refresh to try again.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			toast.show();
			return null;
			
		} else {	
			try {
				
				JSONObject jsonResponse = (JSONObject)response;
				// Expects a top-level JSON object whose Elements array holds one object per
				// rotator.
				JSONArray jsonItems = jsonResponse.getJSONArray("Elements");
				
				for (int i = 0; i < jsonItems.length(); i++) {
					rotatorItems.add(new BannerRotator(jsonItems.getJSONObject(i)));
				}
				
			} catch (JSONException e) {
				// Parsing errors are ignored; whatever was parsed is returned.
			}
			
			// For example, if the third element is not an object, only the first two rotators are
			// returned.
			return rotatorItems;
		}
	}

	@Override
	protected View updateViewForDisplay(BannerRotator data, int row,
			View view, ViewGroup viewGroup) {
		
		// If, for some reason, view is null, get a new set up views.
		if (view == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.banner_rotator_list_item, null);
		}
		
		// Set up the views (for either new or re-used views).
		TextView titleTextView = (TextView) view.findViewById(R.id.rotator_list_item_title);
		titleTextView.setText(data.getTitle());
		
		ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.rotator_list_item_icon);
		// The placeholder is set first, so a reused row does not keep showing the previous item's
		// image while Picasso loads the new one.
		thumbnailImageView.setImageResource(R.drawable.list_thumbnail_placeholder);
		
		Context context = getActivity().getApplicationContext();
		
		String baseUrl = AppConfig.getSiteURL();
		// The image path is appended to the site URL with no separator added, so the two must join
		// into a valid URL as they stand.
		String url = String.format(Locale.US, "%s%s", baseUrl, data.getImage());
		
		Log.v("URL", url);
		
		Picasso.with(context).load(url).into(thumbnailImageView);
		
		return view;
	}

	@Override
	protected List<BannerRotator> getCachedResults() {
		return rotatorItems;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Indexes the shared static list directly, assuming the rows appear in the same order as
		// rotatorItems.
		BannerRotator rotatorItem = rotatorItems.get(position);
		
		HashMap<String, Object> conf = new HashMap<String, Object>();
		// The Kind, Title and URL entries describe a PAGE module that shows the rotator's link.
		conf.put("Kind", "PAGE");
		conf.put("Title", rotatorItem.getTitle());
		conf.put("URL", rotatorItem.getLink());
		
		ModuleConfig webConfig = new ModuleConfig(conf);
		
		// The current module is replaced even when the link check below opens no page.
		TapWrenchApplication.getInstance().setCurrentModule(webConfig);
		
		if (rotatorItem.getLink() != "") {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			startActivity(intent);
		}
		
	}
	
	//ACTION BAR ACTIONS
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem refreshButton = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
			
		refreshButton.setIcon(R.drawable.ic_action_refresh);
		refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		switch (item.getItemId()) {
		case refreshButtonId:
			// Refresh reloads from the URL set in onActivityCreated.
			this.loadData(false);
			break;
		case android.R.id.home:
			getActivity().finish();
			break;
		}
			
	    return super.onOptionsItemSelected(item);
	}
}
