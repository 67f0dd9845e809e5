/*
 * Shows a store directory on a Google map held in a child map fragment: either the stores of the
 * current module's directory, or the single store passed in the launching intent. On each start it
 * centers the camera from the module map config. Then it either fetches the directory JSON through
 * Volley and draws markers for one display layer, or draws the focused store alone. Each marker
 * maps back to a store id through markerLocations, so tapping an info window opens the store
 * detail screen. A progress dialog covers loading and is driven both by the request listeners and
 * by fetch-state broadcasts picked up by a receiver registered in onActivityCreated.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cocoahero.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.caldara.tapwrench.models.StoreDirectory;
import com.caldara.tapwrench.models.StoreDirectoryStore;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.StoresMapModuleConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StoreDirectoryMapFragment extends Fragment {

	/**
	 * Menu item ids; map switcher items take ids from 9000 upward, so subtracting mapSwitcherId
	 * gives back the chosen map index.
	 */
	private final int userLocationButtonId = 0;
	private final int refreshButtonId = 1;
	private final int mapSwitcherId = 9000;

	// View attributes
	SupportMapFragment mapFragment;
	private ProgressDialog progressDialog;
	private BroadcastReceiver receiver;

	// Data attributes
	protected String url;
	public StoreDirectory directory;
	/**
	 * Keyed by a marker's hashCode, valued by the id of the store it stands for; rebuilt whenever
	 * markers are redrawn and read by OnStoreTapped.
	 */
	protected SparseIntArray markerLocations;
	private RequestQueue mRequestQueue;

	/**
	 * Starts empty and is replaced only by a directory response, so it stays empty while a focused
	 * store is shown, because the directory is never fetched in that mode.
	 */
	public List<StoreDirectoryStore> stores;
	public StoresMapModuleConfig config;
	/**
	 * Set only when the launching intent carries a selected store; when non-null the fragment
	 * shows that store alone.
	 */
	protected StoreDirectoryStore focusedStore;

	// Map
	private MapBoxOfflineTileProvider tileProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			focusedStore = extras.getParcelable(Parcels.SELECTED_STORE.toString());
		}

		ModuleConfig moduleConfig = TapWrenchApplication.getInstance().getCurrentModule();
		config = new StoresMapModuleConfig(moduleConfig.config);
		stores = new ArrayList<StoreDirectoryStore>();
		mRequestQueue = Volley.newRequestQueue(getActivity());

		// The map is this fragment's child, so it goes with it; after a rotation the restored
		// fragment has its map back already.
		FragmentManager fm = getChildFragmentManager();
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapPlaceholder);
		if (mapFragment == null) {
			// Created with no base tiles; the draw and overlay methods choose the map type later.
			mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_NONE));
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.add(R.id.mapPlaceholder, mapFragment);
			fragmentTransaction.commit();
		}

		createReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen re-fetches the directory when no store
		// is focused.
		loadMapView();
	}

	@Override
	public void onPause() {
		super.onPause();

		dismissProgressDialog();

		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			// Clearing the field makes a later pause skip unregistering a receiver that is no
			// longer registered.
			receiver = null;
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		if (tileProvider != null) {
			// Releases the offline tile file opened by the most recent overlay.
			tileProvider.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A response still on its way would arrive with no activity.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem userLocation = menu.add(Menu.NONE, userLocationButtonId, Menu.NONE, "User Location");
		userLocation.setIcon(R.drawable.location_arrow_light);
		userLocation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Refresh is offered only in directory mode; a focused store is never re-fetched.
		if(focusedStore == null) {
			MenuItem refresh = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
			refresh.setIcon(R.drawable.ic_action_refresh);
			refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		if (config.hasMultiple) {
			SubMenu maps = menu.addSubMenu("Action Item");
			for (int i = 0; i < config.maps.size(); i++) {
				Map<String, String> mapConfig = config.maps.get(i);
				// The item id is the index plus mapSwitcherId, so the map at index 2 gets id 9002,
				// and its label comes from the map's "Title" entry.
				maps.add(Menu.NONE, i + mapSwitcherId, Menu.NONE, mapConfig.get("Title"));
			}
			MenuItem mapsMenuItem = maps.getItem();
			mapsMenuItem.setIcon(R.drawable.navigation_expand);
			mapsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int itemId = menuItem.getItemId();

		if (itemId == refreshButtonId) {
			loadDirectory();
		} else if (itemId == userLocationButtonId) {
			zoomToLocationTapped();
		} else if (itemId == android.R.id.home) {
			getActivity().finish();
		} else if (config.hasMultiple && itemId >= mapSwitcherId) {
			int layer = itemId - mapSwitcherId;
			Log.v("LAYER", Integer.toString(layer));
			updateMapWithLocations(getActivity(), layer);
		}

		return super.onOptionsItemSelected(menuItem);
	}

	protected void loadMapView() {

		// getMap can return null while the map is not ready; loading still goes ahead because each
		// draw method checks the map again.
		GoogleMap map = mapFragment.getMap();

		if(map != null) {
			map.setMapType(GoogleMap.MAP_TYPE_NONE);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(config.getMapCenterPoint().toLatLng(), config.getZoomLevel(getActivity()).longValue()));
			map.setMyLocationEnabled(true);
		}

		if(focusedStore == null) {
			loadDirectory();
		}
		else {
			updateMapWithLocation(getActivity());
		}
	}

	protected void updateMapWithLocation(Context context) {
		GoogleMap map = mapFragment.getMap();

		if(map != null) {

			map.moveCamera(CameraUpdateFactory.newLatLngZoom(config.getMapCenterPoint().toLatLng(), config.getZoomLevel(getActivity()).longValue()));
			map.setOnInfoWindowClickListener(new OnStoreTapped());
			map.setMyLocationEnabled(true);
			map.clear();

			if (config.hasOverlay) {
				updateMapWithOverlay();
			}
			else if(config.hasMultiple) {
				// Gives the focused store its layer from the config and shows that layer's tile
				// overlay.
				focusedStore.displayLayer = config.displayLayerFor(focusedStore);
				updateMapWithOverlay(focusedStore.displayLayer.intValue());
			}
			else {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(focusedStore.position.toLatLng());
			markerOptions.title(focusedStore.name);
			markerOptions.snippet(focusedStore.description);

			Marker marker = map.addMarker(markerOptions);

			// A fresh table holding only this marker, so a tap resolves to the focused store's id.
			markerLocations = new SparseIntArray();
			int locationID = (int) focusedStore.getId();
			LatLng position = focusedStore.position.toLatLng();
			markerLocations.put(marker.hashCode(), locationID);
			// Recenters on the store itself, replacing the config center set above.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, config.getZoomLevel(getActivity()).longValue()));

			// Opens the store's info window without waiting for a tap on the marker.
			marker.showInfoWindow();
		}
	}

	protected void updateMapWithLocations(Context context) {
		// Layer 0 is what every directory load draws.
		updateMapWithLocations(context, 0);
	}

	protected void updateMapWithLocations(Context context, int displayLayer) {

		GoogleMap map = mapFragment.getMap();

		if(map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(config.getMapCenterPoint().toLatLng(), config.getZoomLevel(getActivity()).longValue()));
			map.setOnInfoWindowClickListener(new OnStoreTapped());
			map.setMyLocationEnabled(true);
			// Removes earlier markers and overlays, so switching layers does not stack markers
			// from several maps.
			map.clear();

			if (config.hasOverlay) {
				updateMapWithOverlay();
			} else if(config.hasMultiple){
				updateMapWithOverlay(displayLayer);
			} else {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}

			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			markerLocations = new SparseIntArray();
			for (StoreDirectoryStore store : stores) {

				if (store.position != null) {
					// Both coordinates must be non-zero; a store at latitude or longitude exactly
					// 0 gets no marker.
					if (store.position.getLatitude() != 0 && store.position.getLongitude() != 0) {

						// Only stores on the requested layer are drawn; stores on other maps wait
						// for their own switcher item.
						if (store.displayLayer.intValue() == displayLayer) {
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(store.position.toLatLng());
							markerOptions.title(store.name);
							markerOptions.snippet(store.description);

							Marker marker = map.addMarker(markerOptions);
							// The store id is narrowed to int to fit the SparseIntArray.
							markerLocations.put(marker.hashCode(), (int) store.getId());
						}
					}
				}
			}

		}
	}

	private void loadDirectory() {

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				directory = new StoreDirectory(response);
				// The whole list is replaced by the response's stores, so a refresh discards the
				// old list instead of merging into it.
				stores = directory.stores;

				if(config.hasMultiple) {
					// Layers are assigned once per load, so switching maps later only filters this
					// list without re-fetching.
					updateStoreDisplayLayers();
				}

				// Always draws layer 0 after a load, whatever map was selected before.
				updateMapWithLocations(getActivity());
				dismissProgressDialog();
			}

			public void updateStoreDisplayLayers() {
				for (StoreDirectoryStore store : stores) {
					store.displayLayer = config.displayLayerFor(store);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
				dismissProgressDialog();
			}
		};

		String siteUrl = AppConfig.getSiteURL() ;
		// The int id is widened to long for %d; with pagePartID 42 the path segment becomes
		// directories/42, and Locale.US keeps the digits ASCII.
		long pagePartId = config.pagePartID.intValue();
		String apiKey = AppConfig.getAPIKey();

		String url = String.format(Locale.US, "%s/shopkit/api/directories/%d?api_key=%s&merged=1", siteUrl, pagePartId, apiKey);

		// Shown before queueing so that either listener has a dialog to dismiss.
		showProgressDialog();

		mRequestQueue.add(new JsonObjectRequest(url, null, success, error));

	}

	protected void updateMapWithOverlay() {
		// The config prepares the tile database file; a null file falls back to the normal map.
		File tiles = config.prepareTilesDatabase(getActivity());
		updateMapWithOverlay(tiles);
	}

	protected void updateMapWithOverlay(int displayLayer) {
		File tiles = config.prepareTilesDatabase(getActivity(), displayLayer);
		updateMapWithOverlay(tiles);
	}

	/**
	 * Callers must already have a map: unlike the draw methods, this one does not check getMap for
	 * null.
	 */
	protected void updateMapWithOverlay(File overlayTiles) {

		GoogleMap map = mapFragment.getMap();

		if (overlayTiles != null) {
			// Offline tiles replace the base map, which is switched off so only the overlay shows.
			tileProvider = new MapBoxOfflineTileProvider(overlayTiles);
			map.setMapType(GoogleMap.MAP_TYPE_NONE);
			map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

		} else {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	private void createReceiver() {

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Actions are the names of the fetch task states: WORKING shows the dialog and
				// COMPLETE hides it.
				if (intent.getAction().equals(FetchTask.STATE.WORKING.toString())) {
					showProgressDialog();
				} else if (intent.getAction().equals(FetchTask.STATE.COMPLETE.toString())) {
					dismissProgressDialog();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(FetchTask.STATE.WORKING.toString());
		filter.addAction(FetchTask.STATE.COMPLETE.toString());
		getActivity().registerReceiver(receiver, filter);
	}

	public void showStoreDetails(StoreDirectoryStore tappedStore) {
		Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Parcels.SELECTED_STORE.toString(), tappedStore);
		bundle.putParcelable(Parcels.STORE_DIRECTORY.toString(), directory);
		bundle.putBoolean("PLANS_ENABLED", directory.plansEnabled);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	class OnStoreTapped implements GoogleMap.OnInfoWindowClickListener {

		@Override
		public void onInfoWindowClick(Marker marker) {
			Log.v("CLICK", marker.toString());

			if (config.showCallout) {
				// SparseIntArray.get returns 0 for a missing key, so a marker absent from the
				// table yields id 0.
				Integer locationID = markerLocations.get(marker.hashCode());
				// The focused store is checked first because the stores list is empty in that
				// mode.
				if (focusedStore != null && focusedStore.getId() == locationID.intValue()) {
					showStoreDetails(focusedStore);
				} else {
					// The first store with a matching id wins.
					for (StoreDirectoryStore store : stores) {
						if (store.getId() == locationID.intValue()) {
							showStoreDetails(store);
							break;
						}
					}
				}
			}
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		// Dismisses any previous dialog, so repeated loads do not leave one stranded behind the
		// new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Indeterminate, and cancelable by the user.
		progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
	}

	protected void showAlert(String msg) {
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void zoomToLocationTapped() {

		GoogleMap map = mapFragment.getMap();

		if(map != null) {

			CameraUpdate camUP = null;
			if (focusedStore == null) {
				// With no focused store this animates to the app-wide center from AppConfig, not
				// the module config center used elsewhere, and not to the device location.
				camUP = CameraUpdateFactory.newLatLngZoom(AppConfig.getMapCenterPoint().toLatLng(), config.getZoomLevel(getActivity()).longValue());
			} else {
				camUP = CameraUpdateFactory.newLatLngZoom(focusedStore.position.toLatLng(), config.getZoomLevel(getActivity()).longValue());
			}
			map.animateCamera(camUP);
		}
	}
}
