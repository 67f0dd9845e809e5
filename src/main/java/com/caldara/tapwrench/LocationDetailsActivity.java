/*
 * Shows the details of one GeographicMapLocation received through the intent: its name as title,
 * an optional header image fetched asynchronously, and its detail text either rendered inside an
 * HTML asset template in a WebView or, when no template is present, as plain styled text. onCreate
 * reads the location before anything else because every later step uses that field. A "Show on
 * map" action opens MapViewActivity when coordinates are known, and links inside the WebView are
 * handed to an external viewer.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.util.Locale;

public class LocationDetailsActivity extends BaseActivity {
	/**
	 * Menu id of the map action; onCreateOptionsMenu assigns it and onOptionsItemSelected compares
	 * against it.
	 */
	static final int locationButtonId = 0;
	private GeographicMapLocation location;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Read with the same Parcels.MAP_LOCATION key that the list fragment uses when starting
		// this activity.
		location = (GeographicMapLocation) getIntent().getExtras().getParcelable(Parcels.MAP_LOCATION.toString());

		setContentView(R.layout.location_detail);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(location.getName());

		loadHeaderImageForLocation();
		loadLocationDetails();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics view name includes the address, so each location is tracked separately.
		String viewName = String.format(Locale.US, "Location Detail - %s", location.getAddress());
		AppConfig.trackView(this, viewName);
	}

	protected void loadHeaderImageForLocation() {
		// A null or empty image key hides the whole header block.
		if (this.location.imageFileKey == null || this.location.imageFileKey.equals("")) {
			// No image, so don't waste space for the header
			RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLocationHeader);
			headerLayout.setVisibility(View.GONE);
		}
		else {
			ImageView headerImageView = (ImageView) findViewById(R.id.imageViewLocation);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Screens wider than 320 pixels get the double-resolution banner: 720 wide picks
			// double, 320 wide picks single.
			ImageDimensions imageDimensions = displayMetrics.widthPixels > 320 ?
					ImageDimensions.BANNER_DOUBLE_RESOLUTION : ImageDimensions.BANNER_SINGLE_RESOLUTION;
			new FetchImageTask(headerImageView, imageDimensions, getAssets(), null, null).execute( 
					new String[] { this.location.imageFileKey } );
		}
	}
	protected void loadLocationDetails() {
		// A missing or empty template makes the method fall back to the plain TextView.
		String templateString = TextAssetUtil.getAssetContent("LocationGeoDetailTemplate.html", getAssets());
		if (templateString == null || templateString.length() <= 0) {
			// Just show plain text details
			TextView detailTextView = (TextView) findViewById(R.id.textViewLocationDetail);
			detailTextView.setVisibility(View.VISIBLE);
			detailTextView.setText(Html.fromHtml(location.getDetail()));
		}
		else {
			// Use the HTML template for more elaborate location details (phone #s, links, etc.)
			String mergedHtml = String.format(templateString,location.getDetail());
			WebView webView = (WebView) findViewById(R.id.location_detail_webview);
			webView.setVisibility(View.VISIBLE);
			webView.setWebViewClient(new CustomWebViewClient());
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Using the site URL as base makes relative links in the detail resolve against that
			// site.
			webView.loadDataWithBaseURL(AppConfig.getSiteURL(), mergedHtml, "text/html", "UTF-8", null);
		}
	}

	public void showLocationButtonTapped() {
		Double latitude = this.location.getPosition().getLatitude();
		Double longitude = this.location.getPosition().getLongitude();
		// A zero in either coordinate is treated as no position: latitude 0 with longitude 10
		// still shows the toast.
		if (latitude != 0 && longitude != 0) {
			// Valid map position: show it on a map
			Intent intent = new Intent(this, MapViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(Parcels.MAP_LOCATION.toString(), this.location);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else {
			// Oops, no latitude or longitude is available for this address!
			Toast toast = Toast.makeText(this, "Location currently unavailable.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added with group 0 and order 0 under locationButtonId, and always shown in the action
		// bar.
		MenuItem locationButton = menu.add(0,locationButtonId,0,"Show on map");
		locationButton.setIcon(R.drawable.map_pin_white);
		locationButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == locationButtonId) {
			showLocationButtonTapped();
		} else if (itemId == android.R.id.home) {
			finish();
		}
		// The default handler is still called after a handled item.
		return super.onOptionsItemSelected(item);
	}

	// Handle all links by opening an additional browser window
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link navigation is sent as an ACTION_VIEW intent; returning true stops the
			// WebView from loading the page itself.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
			return true;
		}
	}
}
