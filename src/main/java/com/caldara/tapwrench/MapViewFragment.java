/*
 * Displays map locations as markers on a Google map, along with optional name search, a category
 * filter and a switch between map layers. The locations come from the module config or from a JSON
 * web service. onActivityCreated reads the module settings and adds a child map fragment. onStart
 * then calls loadMapView, which redraws cached locations, fetches them through Volley, or shows
 * the single location passed in the intent. Loaded data lives in static fields shared by every
 * instance: locations is drawn and searched, locationsBackup is the unfiltered snapshot,
 * categoriesList holds the category names, and locationsModule identifies whose data it is. Each
 * redraw refills markerLocations, which lets a tapped info window find its location.
 */
package com.caldara.tapwrench;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cocoahero.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.JSONRequestHandler;
import com.caldara.tapwrench.util.LocationsMapModuleConfig;
import com.caldara.tapwrench.util.StringPickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment serves as the list fragment for search results, as the query and focus listener for
 * the action bar SearchView, and as the listener for the category picker's buttons.
 */
public class MapViewFragment extends ListFragment implements SearchView.OnQueryTextListener, View.OnFocusChangeListener, StringPickerFragment.OnStringPickerClickListener {
    /**
     * A snapshot of the full result set, taken the first time the filter is shown after a load.
     * Category filtering always rebuilds from this list, never from the filtered one.
     */
    protected static List<GeographicMapLocation> locationsBackup;
    /**
     * Static, so loaded locations outlive this fragment. loadMapView reuses them instead of
     * fetching again only for the module that loaded them, locationsModule.
     */
    protected static List<GeographicMapLocation> locations = new ArrayList<GeographicMapLocation>();
    /**
     * The settings map of the module whose data sits in locations. loadMapView compares it by
     * reference with config.config to decide whether the cache still applies.
     */
    protected static Map<String, Object> locationsModule;
    /**
     * Tag under which the category picker is added to the activity's fragment manager, so that
     * removeCategoryFilter can find it again.
     */
    protected static String FILTER_FRAGMENT_TAG = "StringPickerFragmentTag";
    /**
     * Converts Location.distanceTo meters into miles for the half-mile duplicate test in
     * removeDuplicateLocations.
     */
    private static final double METERS_PER_MILE = 1609.344;
    /**
     * Category names read from each response's "Activities" array. The picker shows "All
     * Categories" at position 0, so picker position p maps to index p - 1 here.
     */
    protected static List<String> categoriesList = new ArrayList<String>();
    private SearchResultsAdapter adapter;
    public LocationsMapModuleConfig config;
    private ProgressDialog progressDialog;
    private String webServiceEndpoint;
    private String locationsKey;
    private Boolean hasCategories = false;
    private Boolean inSingleLayer = false;
    private Boolean useDarkIcons = false;
    private GeographicMapLocation focusedLocation;
    public RequestQueue mRequestQueue;
    private String requestTag = "MapViewRequestsTag";
    /**
     * Counts finished responses during a multi-map load. loadMapDataForMultipleMaps resets it to
     * 0, and multipleMapsFinishedLoading increments it.
     */
    private int mapsLoaded;
    protected String url;
    /**
     * Maps a marker's hashCode to its location id. Each draw rebuilds it because map.clear
     * discards the old markers.
     */
    protected SparseIntArray markerLocations;
    /**
     * Unregistered from the activity and set to null in onPause whenever it is set.
     */
    private BroadcastReceiver receiver;
    private SupportMapFragment mapFragment;
    /**
     * Offline tile source behind the overlay. onStop closes it, and the next overlay draw creates
     * a new one.
     */
    private MapBoxOfflineTileProvider tileProvider;
    /**
     * The filtered, name-sorted subset of locations that SearchResultsAdapter reads directly.
     */
    private List<GeographicMapLocation> searchResults;
    private LinearLayout categoryPickerLinearLayout;
    SearchView searchView;
    private Location currentUserLocation;
    String selectedCategory;
    MenuItem searchItem;
    MenuItem filterItem;
    /**
     * Only setupCategoryFilter sets this to true. It gates both the creation of the filter menu
     * item and the handling of its tap.
     */
    private boolean showFilterMenuButton = false;
    /**
     * Fixed menu item ids. They must stay below mapSwitcherId, because onOptionsItemSelected
     * treats any id from 9000 upward as a map switch.
     */
    private final int userLocationButtonId = 0;
    private final int refreshButtonId = 1;
    private final int searchButtonId = 2;
    private final int filterButtonId = 3;
    // Map switcher items use ids starting here, one per configured map
    private final int mapSwitcherId = 9000;
    /**
     * Created only in setupCategoryFilter. showFilterFragment uses it, which works because the
     * filter button appears only after that setup has run.
     */
    StringPickerFragment categoryPickerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map, container, false);
        view.setId(new Random().nextInt());
        // The placeholder whose visibility filterButtonTapped checks and the show and hide
        // animations toggle.
        categoryPickerLinearLayout = (LinearLayout)view.findViewById(R.id.filterPickerPlaceholder);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppConfig.trackView(getActivity(), "Map");

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        // Runs on every start, so returning to the fragment redraws from the static cache or
        // reloads the data.
        loadMapView();

    }

    @Override
    public void onStop() {
        super.onStop();

        // The provider is null until an overlay has been drawn, hence the check.
        if (tileProvider != null) {
            tileProvider.close();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The current module must be a LocationsMapModuleConfig, or this cast throws. Each setting
        // read below falls back to a default when its key is missing from config.config.
        config = (LocationsMapModuleConfig)TapWrenchApplication.getInstance().getCurrentModule();
        setCurrentWebServiceEndpoint(config.config.get("WebServiceEndpoint") != null ? (String)config.config.get("WebServiceEndpoint") : "maps");
        setCurrentLocationsKey(config.config.get("LocationsKeyInJSON") != null ? (String)config.config.get("LocationsKeyInJSON") : "Locations");
        setHasCategories(config.config.get("CanFilterLocationsByCategory") != null ? (Boolean)config.config.get("CanFilterLocationsByCategory") : false);
        setInSingleLayer(config.config.get("ShowLocationsInSingleLayer") != null ? (Boolean)config.config.get("ShowLocationsInSingleLayer") : false);
        setUseDarkIcons(config.config.get("UseDarkIcons") != null ? (Boolean)config.config.get("UseDarkIcons") : false);

        Intent intent = getActivity().getIntent();
        // A location parcelled into the launching intent switches the fragment into focused mode.
        // In that mode only this location is drawn, and the refresh and filter buttons are not
        // offered.
        if ((intent.getExtras() != null) && (intent.getExtras().getParcelable(Parcels.MAP_LOCATION.toString()) != null)) {
            focusedLocation = (GeographicMapLocation) intent.getExtras().getParcelable(Parcels.MAP_LOCATION.toString());
        }

        // Requests are tagged with requestTag so that onPause can cancel them all together.
        mRequestQueue = Volley.newRequestQueue(getActivity());

        mapFragment = SupportMapFragment.newInstance();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.mapPlaceholder, mapFragment);
        // commit only schedules the transaction, so getMap just below may return null. When it
        // does, this initial camera and listener setup is skipped, and later draws repeat it.
        fragmentTransaction.commit();

        GoogleMap map = mapFragment.getMap();

        if (map != null) {
            // Starts with no base map, and each draw then picks either overlay tiles or the normal
            // map type.
            map.setMapType(GoogleMap.MAP_TYPE_NONE);

            map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            AppConfig.getMapCenterPoint().toLatLng(),
                            config.getZoomLevel(getActivity()).longValue()
                    )
            );

            map.setMyLocationEnabled(true);

            map.setOnInfoWindowClickListener(new OnLocationTapped());
    }

        ActionBar bar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(config.title);

        // The search adapter must exist before updateSearchResultsFor runs, and every caller
        // checks showSearch for that reason.
        if (config.showSearch) {
            loadSearch();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment again resets the search to an empty result list with the list
        // hidden.
        if (!hidden && config.showSearch) {
            loadSearch();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the tagged requests stops their listeners from running after the pause, so
        // the dialog is also dismissed here to keep it from being left open.
        dismissProgressDialog();

        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(requestTag);
        }

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Light icons are the default. The dark variants below replace all five when UseDarkIcons
        // is set.
        int search_icon_id = R.drawable.ic_action_search; // Default light icon
        int filter_icon_id = R.drawable.ic_action_filter_light;
        int location_icon_id = R.drawable.location_arrow_light;
        int refresh_icon_id = R.drawable.ic_action_refresh;
        int navigation_icon_id = R.drawable.navigation_expand;

        if (useDarkIcons) {
            search_icon_id = R.drawable.ic_action_search_dark;
            filter_icon_id = R.drawable.ic_action_filter;
            location_icon_id = R.drawable.location_arrow_dark;
            refresh_icon_id = R.drawable.ic_action_refresh_dark;
            navigation_icon_id = R.drawable.navigation_expand_dark;
    }

        if (config.showSearch) {
            // Built on the action bar's themed context so that the search field matches the bar's
            // styling.
            searchView = new SearchView(((ActionBarActivity) getActivity()).getSupportActionBar().getThemedContext());
            searchView.setQueryHint("Search locations ...");

            searchView.setOnQueryTextListener(this);
            searchView.setOnQueryTextFocusChangeListener(this);

            searchItem = menu.add(Menu.NONE, searchButtonId, Menu.NONE, "Search");
            searchItem.setIcon(search_icon_id);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            searchItem.setTitle("Search");
            searchItem.setActionView(searchView);

        }

        // The filter button needs three things: the picker must be set up, there must be no
        // focused location, and the module must allow categories.
        if (showFilterMenuButton && focusedLocation==null && hasCategories){
            filterItem = menu.add(Menu.NONE, filterButtonId, Menu.NONE, "Filter");
            filterItem.setIcon(filter_icon_id);
            filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            filterItem.setTitle("Filter");
        }

        MenuItem userLocationItem = menu.add(Menu.NONE, userLocationButtonId, Menu.NONE, "Re-center Map");
        userLocationItem.setIcon(location_icon_id);
        userLocationItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Refresh is left out in focused mode, where only the passed location is shown.
        if (focusedLocation == null) {
            MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
            refreshItem.setIcon(refresh_icon_id);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // The map switcher gives map i the id 9000 + i. For example, the third configured map gets
        // 9002, and choosing it redraws layer 2.
        if (config.hasMultiple && !inSingleLayer) {
            SubMenu mapsMenu = menu.addSubMenu("Action Item");
            for (int i = 0; i < config.maps.size(); i++) {
                Map<String,String> mapConfig =  config.maps.get(i);
                mapsMenu.add(0, MapViewFragment.this.mapSwitcherId + i, Menu.NONE, mapConfig.get("Title"));
            }
            // getItem returns the submenu's own item in the action bar, which is why the icon and
            // show-as-action flag are set on it.
            MenuItem mapsMenuItem = mapsMenu.getItem();
            mapsMenuItem.setIcon(navigation_icon_id);
            mapsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == refreshButtonId) {
            loadData();
        }
        else if (showFilterMenuButton && (itemId == filterButtonId)) {
            filterButtonTapped();
        }
        else if (itemId == userLocationButtonId) {
            zoomToLocationTapped();
        }
        else if (itemId == android.R.id.home) {
            getActivity().finish();
        }
        else if (config.hasMultiple && !inSingleLayer && (itemId >= MapViewFragment.this.mapSwitcherId)) {
            // Turns the item id back into a layer index: 9001 - 9000 = 1, which draws layer 1's
            // overlay and the pins whose displayLayer is 1.
            int layer = itemId - mapSwitcherId;
            Log.v("LAYER", Integer.toString(layer));
            updateMapWithLocations(getActivity(), layer);
        }

        // Falls through to super even for items handled above, so the return value is always
        // super's.
        return super.onOptionsItemSelected(item);
    }

    protected void filterButtonTapped() {
        // The placeholder's visibility serves as the open or closed state of the filter.
        if (categoryPickerLinearLayout.getVisibility() == View.VISIBLE) {
            hideFilterFragment();
        } else {
            showFilterFragment();
        }
    }

    protected void showFilterFragment() {

        // Takes the unfiltered snapshot the first time the filter opens after a load.
        if (MapViewFragment.locationsBackup == null || MapViewFragment.locationsBackup.size() == 0) {
            MapViewFragment.locationsBackup = new ArrayList<GeographicMapLocation>(MapViewFragment.locations);
        }
        int i;

        if (selectedCategory== null){
            i = 0;
        } else {
            // Converts the selection to a picker position. With categories ["Parks", "Pools"] and
            // "Pools" selected, indexOf gives 1 and the position is 2. A name that is no longer in
            // the list gives -1 + 1 = 0, which is "All Categories".
            i = MapViewFragment.categoriesList.indexOf(selectedCategory)+1;
        }

        categoryPickerFragment.setSelectedPosition(i);
        categoryPickerLinearLayout.setVisibility(View.VISIBLE);
        Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.action_sheet_slide_up);
        categoryPickerLinearLayout.startAnimation(slide_up);
    }

    protected void hideFilterFragment() {
        Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.action_sheet_slide_down);
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only after the slide-down finishes, so the animation stays visible.
                // INVISIBLE keeps the layout space reserved.
                categoryPickerLinearLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        categoryPickerLinearLayout.startAnimation(slide_down);
    }

    /**
     * This module's cached locations are drawn straight away. Another module's are dropped, and
     * an empty cache triggers a network load or a read from the config.
     */
    protected void loadMapView() {
        // Compares by reference, not by equals. Another module's settings map therefore discards
        // both the cached locations and the snapshot.
        if (config.config != MapViewFragment.locationsModule) {
            MapViewFragment.locations = new ArrayList<GeographicMapLocation>();
            MapViewFragment.locationsBackup = null;
        }
        if (focusedLocation == null) {
            // Cached locations from this module are redrawn without a network call, and the picker
            // is rebuilt or removed to match hasCategories.
            if (MapViewFragment.locations.size() > 0) {
                updateMapWithLocations(getActivity());
                if(hasCategories){
                    setupCategoryFilter();
                } else {
                    removeCategoryFilter();
                }
            } else {
                // Loads the site URL and API key that getServiceUrl and updateMapDataFor read.
                AppConfig.load(getActivity());
                // A pagePartID of 0 means no web service. loadData then uses the locations held in
                // the config.
                if (config.pagePartID != 0) {
                    setUrl(getServiceUrl());
                }
                loadData();
            }
        } else {
            // Focused mode draws only the intent's location and never touches the shared cache.
            updateMapWithLocation(getActivity());
        }
    }

    protected void loadSearch() {
        this.searchResults = new ArrayList<GeographicMapLocation>();
        this.adapter = new SearchResultsAdapter();
        this.setListAdapter(this.adapter);
        // The results list stays hidden until the search field gains focus.
        this.hideSearchResultsList();
    }

    /**
     * Builds the single-map URL, for example siteUrl/swx/api/v2/maps/42.json?api_key=KEY for
     * pagePartID 42. Locale.US keeps the %d digits ASCII whatever the device locale is.
     */
    private String getServiceUrl() {
        AppConfig.load(this.getActivity());

        String siteUrl = AppConfig.getSiteURL();
        String apiKey = AppConfig.getAPIKey();
        long mapId = config.pagePartID;

        String serviceUrl = String.format(
                Locale.US,
                "%s/swx/api/v2/%s/%d.json?api_key=%s",
                siteUrl,
                this.currentWebServiceEndpoint(),
                mapId,
                apiKey
        );

        Log.v("SERVICE_URL", serviceUrl);

        return serviceUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected String currentWebServiceEndpoint() {
        // Falls back to "maps", the same default that onActivityCreated applies.
        return this.webServiceEndpoint != null ? this.webServiceEndpoint : "maps";
    }

    public void setCurrentWebServiceEndpoint(String endpoint) {
        this.webServiceEndpoint = endpoint;
    }

    public void setCurrentLocationsKey(String locationsKey) {
        this.locationsKey = locationsKey;
    }

    public String currentLocationsKey() {
        // Falls back to "Locations", the JSON key under which updateMapDataFor expects the
        // location array.
        return this.locationsKey != null ? this.locationsKey : "Locations";
    }

    public void setHasCategories(Boolean hasCategories) {
        this.hasCategories = hasCategories;
    }

    public void setInSingleLayer(Boolean inSingleLayer) {
        this.inSingleLayer = inSingleLayer;
    }

    public void setUseDarkIcons(Boolean useDarkIcons) {
        this.useDarkIcons = useDarkIcons;
    }

    public void setFocusedLocation(GeographicMapLocation location) {
        this.focusedLocation = location;
    }


    public GeographicMapLocation getFocusedLocation() {
        return this.focusedLocation;
    }

    /**
     * Records which module owns the data and clears the categories so the new responses rebuild
     * them. It then takes one of three paths: several maps, one web service map, or locations held
     * in the config.
     */
    public void loadData() {
        MapViewFragment.locationsModule = config.config;
        MapViewFragment.categoriesList.clear();
        if (config.hasMultiple) {
            loadMapDataForMultipleMaps();
        } else {
            if (config.pagePartID != 0) {
                loadMapDataForSingleMap();
            } else {
                // locations now refers to the same list object as config.locations, so clearing
                // either one empties both.
                MapViewFragment.locations = config.locations;
                updateMapWithLocations(getActivity());
                // The adapter only exists when search is enabled
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    protected List<GeographicMapLocation> getCachedResults() {
        return MapViewFragment.locations;
    }

    public void setCurrentUserLocation(Location location) {
        this.currentUserLocation = location;
    }

    /**
     * True only when the setting is present and true and setCurrentUserLocation has been given a
     * location. The setting's value must be a Boolean, or the cast throws.
     */
    protected boolean canUseCurrentUserLocation() {
        return this.config.config.get("UserLocationAsDefaultCenter") != null
                && (Boolean)this.config.config.get("UserLocationAsDefaultCenter")
                && this.currentUserLocation != null;
    }

    protected void updateMapForSelectedCategory() {
        // A refresh drops the snapshot that showFilterFragment took, possibly while the filter stays
        // open; the list it loaded is then the unfiltered one.
        if (MapViewFragment.locationsBackup == null || MapViewFragment.locationsBackup.size() == 0) {
            MapViewFragment.locationsBackup = new ArrayList<GeographicMapLocation>(MapViewFragment.locations);
        }
        // Filters the snapshot, never the current list. With a snapshot of A(Parks), B(Pools) and
        // C(Parks) and "Parks" selected, locations becomes [A, C]. A null selection restores a
        // copy of the whole snapshot.
        if (selectedCategory != null){
            MapViewFragment.locations = new ArrayList<GeographicMapLocation>();
            for (GeographicMapLocation location : MapViewFragment.locationsBackup) {
                if (location.hasCategory(selectedCategory)){
                    MapViewFragment.locations.add(location);
                }
            }
        } else if (MapViewFragment.locationsBackup != null && MapViewFragment.locationsBackup.size() > 0) {
            MapViewFragment.locations = new ArrayList<GeographicMapLocation>(MapViewFragment.locationsBackup);
        }
        // The redraw always uses layer 0, so a filter change leaves any map chosen with the
        // switcher.
        updateMapWithLocations(getActivity(), 0);
    }

    protected void updateMapWithOverlay() {
        // The prepared tiles file may be null, and updateMapWithOverlay(File) then falls back to
        // the normal map.
        File tiles = config.prepareTilesDatabase(getActivity());
        updateMapWithOverlay(tiles);
    }

    protected void updateMapWithOverlay(int displayLayer) {
        File tiles = config.prepareTilesDatabase(getActivity(), displayLayer);
        updateMapWithOverlay(tiles);
    }

    protected void updateMapWithOverlay(File overlayTiles) {
        GoogleMap map = mapFragment.getMap();

        if (overlayTiles != null) {
            tileProvider = new MapBoxOfflineTileProvider(overlayTiles);

            // The base map is turned off so that only the offline tiles show beneath the markers.
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
            map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Draws only focusedLocation and opens its callout. Both callers call it only when
     * focusedLocation is non-null, and the dereferences below depend on that.
     */
    protected void updateMapWithLocation(Context context) {
        GoogleMap map = mapFragment.getMap();

        if (map != null) {
            map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            AppConfig.getMapCenterPoint().toLatLng(),
                            config.getZoomLevel(getActivity()).longValue()
                    )
            );

            // clear removes both markers and tile overlays, so the overlay is added again below.
            map.clear();

            if (config.hasOverlay) {
                updateMapWithOverlay();
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }


            markerLocations = new SparseIntArray();
            MarkerOptions m = new MarkerOptions();
            m.position(focusedLocation.getPosition().toLatLng());
            m.title(focusedLocation.getName());
            m.snippet(focusedLocation.getAddress());
            Marker marker = map.addMarker(m);
            markerLocations.put(marker.hashCode(), (int) focusedLocation.getId());

            // This second camera move overrides the one to the center point, leaving the camera on
            // the focused location.
            map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            focusedLocation.getPosition().toLatLng(),
                            config.getZoomLevel(getActivity()).longValue()
                    )
            );

            marker.showInfoWindow();

            map.setOnInfoWindowClickListener(new OnLocationTapped());
        }
    }

    protected void updateMapWithLocations(Context context) {
        this.updateMapWithLocations(context,0);
    }

    protected void updateMapWithLocations(Context context, int displayLayer) {
        this.updateMapWithLocations(context, displayLayer, null);
    }

    /**
     * With no focusLocation, it centers on the user or the configured center and pins each
     * location in displayLayer. With a focusLocation, it draws only the matching location, moves
     * the camera to it and opens its callout.
     */
    protected void updateMapWithLocations(Context context, int displayLayer, GeographicMapLocation focusLocation) {
        GoogleMap map = mapFragment.getMap();

        if (map != null) {
            if (focusLocation == null) {
                if (canUseCurrentUserLocation()) {
                    map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(currentUserLocation.getLatitude(), currentUserLocation.getLongitude()),
                                    config.getZoomLevel(getActivity()).longValue()
                            )
                    );
                } else {
                    map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    AppConfig.getMapCenterPoint().toLatLng(),
                                    config.getZoomLevel(getActivity()).longValue()
                            )
                    );
                }
            }

            // Clearing first keeps markers and tiles from a previously shown layer off the redraw.
            map.clear();

            // A single overlay takes precedence over per-layer overlays, and the normal map is
            // used when neither applies.
            if (config.hasOverlay) {
                updateMapWithOverlay();
            } else if (config.hasMultiple && !inSingleLayer) {
                updateMapWithOverlay(displayLayer);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            markerLocations = new SparseIntArray();

            for (GeographicMapLocation location : MapViewFragment.locations) {
                if (focusLocation == null) {
                    if (config.showMapPins) {
                        // A latitude of exactly 0 is treated as having no position, so that
                        // location gets no pin.
                        if (location.displayLayer == displayLayer && location.getPosition().getLatitude() != 0) {
                            MarkerOptions options = location.getMarkerOptions();
                            // getMarkerOptions may return null, and such a location is skipped.
                            if (options != null) {
                                Marker marker = map.addMarker(options);
                                // The hashCode key is what OnLocationTapped uses to look up the
                                // tapped location's id.
                                markerLocations.put(marker.hashCode(), (int) location.getId());
                            }
                        }
                    }
                } else if (focusLocation.equals(location) && location.getMarkerOptions() != null) {
                    Marker marker = map.addMarker(location.getMarkerOptions());
                    markerLocations.put(marker.hashCode(), (int) location.getId());

                    map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    location.getPosition().toLatLng(),
                                    config.getZoomLevel(getActivity()).longValue()
                            )
                    );

                    marker.showInfoWindow();
                    break;
                }
            }

            map.setOnInfoWindowClickListener(new OnLocationTapped());
        }
    }

    /**
     * Fetches one map's JSON and turns each entry of the locationsKey array into a location tagged
     * with layer index. It then passes them to the handler, along with the "Activities" array when
     * categories are enabled. A missing locations array reports failure. A malformed single entry
     * is skipped.
     */
    protected void updateMapDataFor(int mapID, final int index, final JSONRequestHandler<GeographicMapLocation> handler) {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {

                ArrayList<GeographicMapLocation> locationsList = new ArrayList<GeographicMapLocation>();
                // These empty arrays are defaults. categoriesData stays empty when the response
                // has no "Activities".
                JSONArray locationsData = new JSONArray();
                JSONArray categoriesData = new JSONArray();

                try {
                    locationsData = obj.getJSONArray(currentLocationsKey());
                } catch (JSONException e) {
                    handler.onFailure(e.toString());
                    return;
                }

                try {
                    categoriesData = obj.getJSONArray("Activities");
                } catch (JSONException e) {
                    // resource doesn't have categories.
                }

                for(int i = 0; i < locationsData.length(); i++){
                    try {
                        JSONObject locData = locationsData.getJSONObject(i);
                        GeographicMapLocation location  = new GeographicMapLocation(locData);
                        // In single-layer mode, displayLayer is left as the constructor set it
                        // instead of taking the map's index.
                        if (!inSingleLayer) {
                            location.displayLayer = index;
                        }

                        locationsList.add(location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The handler variant created by the caller matches hasCategories, so the matching
                // onSuccess overload is called.
                if(hasCategories){
                    handler.onSuccess(locationsList, categoriesData);
                } else {
                    handler.onSuccess(locationsList);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.toString());
            }
        };

        String siteUrl = AppConfig.getSiteURL();
        String apiKey = AppConfig.getAPIKey();

        // Uses the same format as getServiceUrl, with the id passed in rather than pagePartID.
        String serviceUrl = String.format(
                Locale.US,
                "%s/swx/api/v2/%s/%d.json?api_key=%s",
                siteUrl,
                this.currentWebServiceEndpoint(),
                mapID,
                apiKey
        );

        Log.v("LOADING", serviceUrl);

        // A null request body makes Volley issue a GET.
        JsonObjectRequest request = new JsonObjectRequest(serviceUrl, null, success, error);

        request.setTag(requestTag);
        mRequestQueue.add(request);
    }

    protected void loadMapDataForSingleMap() {
        // Cleared first so a refresh does not show the previous results under the progress dialog,
        // nor add to the module's list when a category filter left a copy shown, nor filter the
        // snapshot of the previous results.
        MapViewFragment.locations.clear();
        config.locations.clear();
        MapViewFragment.locationsBackup = null;
        // The dialog stays open until a handler calls dismissProgressDialog on success or failure.
        showProgressDialog();

        String errorMessage = "Sorry, we're having a problem retrieving locations. Please refresh to try again.";
        JSONRequestHandler<GeographicMapLocation> handler;
        if (hasCategories){
            handler = new JSONRequestHandler<GeographicMapLocation>(this.getActivity(), errorMessage) {
                @Override
                public void onSuccess(ArrayList<GeographicMapLocation> resources, JSONArray categoriesData) {
                    for (GeographicMapLocation location : resources) {
                        config.locations.add(location);
                    }

                    // Entries without a "Name" are logged and skipped. The list is not
                    // deduplicated here because loadData has just cleared it.
                    for(int i = 0; i < categoriesData.length(); i++) {
                        try {
                            JSONObject categoryData = categoriesData.getJSONObject(i);
                            MapViewFragment.categoriesList.add(categoryData.getString("Name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    MapViewFragment.locations = config.locations;
                    updateMapWithLocations(getActivity(), 0);
                    dismissProgressDialog();

                    // An empty query matches every name in the selected category, so the results
                    // start as the whole list, sorted.
                    if (config.showSearch) {
                        updateSearchResultsFor("");
                    }

                    setupCategoryFilter();
                }

                @Override
                public void onFailure(String message) {
                    dismissProgressDialog();
                }

                @Override
                public void onFailure() {
                    dismissProgressDialog();
                }
            };
        } else {
            handler = new JSONRequestHandler<GeographicMapLocation>(this.getActivity(), errorMessage) {
                @Override
                public void onSuccess(ArrayList<GeographicMapLocation> resources) {
                    for (GeographicMapLocation location : resources) {
                        config.locations.add(location);
                    }
                    MapViewFragment.locations = config.locations;
                    updateMapWithLocations(getActivity());
                    dismissProgressDialog();

                    if (config.showSearch) {
                        updateSearchResultsFor("");
                    }
                    removeCategoryFilter();
                }

                @Override
                public void onFailure(String message) {
                    dismissProgressDialog();
                }

                @Override
                public void onFailure() {
                    dismissProgressDialog();
                }
            };
        }
        // A single map is always layer 0.
        updateMapDataFor(config.pagePartID, 0, handler);
    }

    /**
     * Must be called exactly once per finished response. With three configured maps, the third
     * call brings mapsLoaded to 3 and returns true.
     */
    protected boolean multipleMapsFinishedLoading() {
        this.mapsLoaded++;
        return (this.mapsLoaded == config.maps.size());
    }

    /**
     * Merges locations that are within half a mile of each other. Locations are bucketed by
     * latitude and longitude formatted to one decimal, and only locations in the same bucket are
     * compared. Two nearby points whose rounded coordinates differ stay separate. The result
     * follows HashMap iteration order, not input order.
     */
    protected List<GeographicMapLocation> removeDuplicateLocations () {
        List<GeographicMapLocation> filteredLocations = new ArrayList<GeographicMapLocation>();
        GeographicMapLocation duplicate;
        Boolean isDuplicate;
        List<GeographicMapLocation> bucket;
        String bucketKey;
        Map<String, List<GeographicMapLocation>> locationsBuckets = new HashMap<String, List<GeographicMapLocation>>();
        for(GeographicMapLocation newLocation : config.locations) {
            // For example, (40.71, -74.00) formats to the key "40.7-74.0".
            bucketKey = (String.format("%.1f", newLocation.getPosition().getLatitude()) + String.format("%.1f", newLocation.getPosition().getLongitude()));

            if ((bucket = locationsBuckets.get(bucketKey)) == null) {
                bucket = new ArrayList<GeographicMapLocation>();
            }

            isDuplicate = false;
            duplicate = new GeographicMapLocation();
            for(GeographicMapLocation existingLocation : bucket) {
                Location startLocation = new Location("StartLocation");
                startLocation.setLatitude(existingLocation.getPosition().getLatitude());
                startLocation.setLongitude(existingLocation.getPosition().getLongitude());

                Location endLocation = new Location("StartLocation");
                endLocation.setLatitude(newLocation.getPosition().getLatitude());
                endLocation.setLongitude(newLocation.getPosition().getLongitude());

                // Under 0.5 miles is about 804.7 meters. For example, (40.710, -74.000) and
                // (40.712, -74.003) are about 337 meters, or 0.21 miles, apart, so the later one
                // counts as a duplicate.
                if (startLocation.distanceTo(endLocation) / METERS_PER_MILE < 0.5) {
                    isDuplicate = true;
                    duplicate = existingLocation;
                    break;
                }
            }

            if (isDuplicate) {
                // The newer location replaces the first close match and inherits its categories.
                // Because of the break above, at most one existing location is merged for each new
                // one.
                newLocation.addCategories(duplicate.getCategories());
                bucket.remove(duplicate);
            }

            bucket.add(newLocation);
            locationsBuckets.put(bucketKey, bucket);
        }

        Iterator<Map.Entry<String, List<GeographicMapLocation>>> entryIterator = locationsBuckets.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<GeographicMapLocation>> entry = entryIterator.next();
            filteredLocations.addAll(entry.getValue());
        }

        return filteredLocations;
    }

    /**
     * Sends one request per configured map, with all handlers adding to config.locations. The
     * response that completes the count triggers the final draw.
     */
    protected void loadMapDataForMultipleMaps() {
        this.mapsLoaded = 0;
        MapViewFragment.locations.clear();
        config.locations.clear();
        // Cleared in place rather than set to null, so showFilterFragment's empty check takes a
        // fresh snapshot after the reload.
        if (MapViewFragment.locationsBackup != null) {
            MapViewFragment.locationsBackup.clear();
        }
        showProgressDialog();

        String errorMessage = "Sorry, we're having a problem retrieving locations. Please refresh to try again.";
        JSONRequestHandler<GeographicMapLocation> handler;
        for (int i = 0; i < config.maps.size(); i++) {
            // A non-numeric "ID" makes parseInt throw NumberFormatException here, before any
            // request for the remaining maps is sent.
            int mapID = Integer.parseInt(config.maps.get(i).get("ID"));
            if (hasCategories){
                handler = new JSONRequestHandler<GeographicMapLocation>(this.getActivity(), errorMessage) {
                    @Override
                    public void onSuccess(ArrayList<GeographicMapLocation> resources, JSONArray categoriesData) {
                        for (GeographicMapLocation location : resources) {
                            config.locations.add(location);
                        }

                        for(int i = 0; i < categoriesData.length(); i++) {
                            try {
                                JSONObject categoryData = categoriesData.getJSONObject(i);
                                // Several maps may list the same category; it is offered once.
                                if (!MapViewFragment.categoriesList.contains(categoryData.getString("Name"))) {
                                    MapViewFragment.categoriesList.add(categoryData.getString("Name"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (multipleMapsFinishedLoading()) {
                            finishedLoadingLocationData();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        dismissProgressDialog();
                        Log.d("MapViewFragment", "Failed: "+errorMessage);
                        finishedLoadingLocationData();
                    }

                };
            } else {
                // Without categories, the last response draws the merged list directly. Duplicates
                // are not removed, and the filter is not set up or removed.
                handler = new JSONRequestHandler<GeographicMapLocation>(this.getActivity(), errorMessage) {
                    @Override
                    public void onSuccess(ArrayList<GeographicMapLocation> resources) {
                        for (GeographicMapLocation location: resources) {
                            config.locations.add(location);
                        }

                        if (multipleMapsFinishedLoading()) {
                            MapViewFragment.locations = config.locations;
                            updateMapWithLocations(getActivity(), 0);
                            dismissProgressDialog();

                            if (config.showSearch) {
                                updateSearchResultsFor("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure() {
                        dismissProgressDialog();
                    }
                };
            }
            // Passing i as the layer makes map i's locations match the switcher item 9000 + i.
            updateMapDataFor(mapID, i, handler);
        }
    }

    private void finishedLoadingLocationData () {
        // Runs after all multi-map responses with categories, or after the first failure. It
        // merges duplicates before drawing, searching and setting up the filter.
        MapViewFragment.locations = removeDuplicateLocations();
        updateMapWithLocations(getActivity(), 0);
        dismissProgressDialog();

        if (config.showSearch) {
            updateSearchResultsFor("");
        }

        if (hasCategories) {
            setupCategoryFilter();
        } else {
            removeCategoryFilter();
        }

    }

    private void dismissProgressDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog so that only one is open. The dialog is indeterminate and
        // cancelable, so back can close it while the requests continue.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true,true);
    }

    protected void showGeographicDetailFor(GeographicMapLocation geoLocation) {
        final GeographicMapLocation location = geoLocation;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(location.getName());
        dialog.setMessage(location.getFullAddress());
        dialog.setPositiveButton("Open in Maps", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // %f gives six decimals and Locale.US keeps the dot separator. For example,
                // 40.7128, -74.006 becomes q=40.712800,-74.006000.
                String url = String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", location.getPosition().getLatitude(), location.getPosition().getLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MapViewFragment.this.startActivity(intent);
            }
        });
        dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    protected void showDescriptionDetailFor(GeographicMapLocation location) {
        // An empty detail shows a centered toast instead of opening a screen that would have
        // nothing to show.
        if (location.getDetail().equals("")) {
            Toast toast = Toast.makeText(this.getActivity(), "No other information available.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Intent intent = new Intent(this.getActivity(), LocationDetailsActivity.class);
            Bundle bundle = new Bundle();
            // Uses the same parcel key that onActivityCreated reads, so the next screen can
            // receive this location as its focused one.
            bundle.putParcelable(Parcels.MAP_LOCATION.toString(), location);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void zoomToLocationTapped() {
        GoogleMap map = mapFragment.getMap();
        if (map != null) {
            // In focused mode, the whole single-location draw runs again, which also reopens its
            // callout.
            if (focusedLocation != null) {
                updateMapWithLocation(getActivity());
            } else {
                if (canUseCurrentUserLocation()) {
                    // Animates rather than jumping, unlike the draw methods. The user-location
                    // branch reads config.zoomLevel directly, while the center branch calls
                    // getZoomLevel.
                    map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(currentUserLocation.getLatitude(), currentUserLocation.getLongitude()),
                                    config.zoomLevel.longValue()
                            )
                    );
                } else {
                    map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    AppConfig.getMapCenterPoint().toLatLng(),
                                    config.getZoomLevel(getActivity()).longValue()
                            )
                    );
                }
            }
        }
    }

    @Override
    public void onCancelButtonClicked() {
        hideFilterFragment();
    }

    @Override
    public void onDoneButtonClicked(int value) {
        hideFilterFragment();
        // value is the picker position. Position 0 clears the filter. With ["Parks", "Pools"],
        // position 2 selects "Pools".
        if(value == 0){
            selectedCategory = null;
        } else {
            selectedCategory = categoriesList.get(value - 1);  // because of the 'All Categories' entry at the beginning
        }
        updateMapForSelectedCategory();
    }

    /**
     * Works on a copy so the "All Categories" entry never enters the shared categoriesList. Each
     * call builds a fresh picker and replaces the old one by tag. invalidateOptionsMenu rebuilds
     * the menu so the filter button appears once showFilterMenuButton is true.
     */
    private void setupCategoryFilter() {
        List<String> categoriesCopy = new ArrayList<String>(categoriesList);
        categoriesCopy.add(0, "All Categories");
        categoryPickerFragment = new StringPickerFragment();
        categoryPickerFragment.setStrings(categoriesCopy);
        categoryPickerFragment.setOnStringPickerClickListener(this);
        showFilterMenuButton = true;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.filterPickerContainer, categoryPickerFragment, FILTER_FRAGMENT_TAG)
                .commit();
        getActivity().invalidateOptionsMenu();

    }

    private void removeCategoryFilter() {
        // Looks the picker up in the activity's fragment manager, because that is where
        // setupCategoryFilter added it. Nothing happens when none is present.
        Fragment currentCategoryFilterFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FILTER_FRAGMENT_TAG);
        if (currentCategoryFilterFragment != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(currentCategoryFilterFragment);
            transaction.commit();
        }
    }

    protected boolean locationIsValid(GeographicMapLocation location, String query) {
        boolean hasCategory;
        if(selectedCategory != null){
            hasCategory = location.hasCategory(selectedCategory);
        } else{
            hasCategory = true;
        }
        // Matches a case-insensitive substring of the name within the selected category. For
        // example, "park" matches "Central Park", and an empty query matches every name.
        return hasCategory && location.getName().toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US));
    }

    protected void updateSearchResultsFor(String query) {
        this.searchResults = new ArrayList<GeographicMapLocation>();
        // Rebuilds from the current locations, so an active category filter already narrows the
        // results before the query is applied.
        for (GeographicMapLocation location : MapViewFragment.locations) {
            if (this.locationIsValid(location, query)) {
                this.searchResults.add(location);
            }
        }

        Collections.sort(this.searchResults, new SearchResultsCompare());
        // adapter is only created by loadSearch, so callers run this only when showSearch is set.
        this.adapter.notifyDataSetChanged();
    }

    protected void hideSearchResultsList() {
        // Looks the list up in the activity by the standard list id, and does nothing if it is not
        // there.
        ListView resultsView = (ListView)getActivity().findViewById(android.R.id.list);

        if (resultsView != null) {
            resultsView.setVisibility(View.INVISIBLE);
        }
    }

    protected void showSearchResultsList() {
        ListView resultsView = (ListView)getActivity().findViewById(android.R.id.list);

        if (resultsView != null) {
            resultsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling, because results
        // already update on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Refilters on every keystroke.
        this.updateSearchResultsFor(query);
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showSearchResultsList();
        } else {
            // collapseActionView is only called from Ice Cream Sandwich onward. Iconifying the
            // field and hiding the list happen on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                searchItem.collapseActionView();
            }

            searchView.setIconified(true);
            hideSearchResultsList();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GeographicMapLocation location = (GeographicMapLocation)this.adapter.getItem(position);

        if (location != null) {
            // Draws the chosen location on its own layer, so that layer's overlay is shown.
            // Clearing focus then reaches onFocusChange, which collapses the search and hides the
            // list.
            this.updateMapWithLocations(this.getActivity(), location.displayLayer, location);
            this.searchView.clearFocus();
        }
    }


    /**
     * Opens details for a tapped callout, but only when showCallout is set. The marker's hashCode
     * gives the location id and config.getLocation gives the location. detailType picks either the
     * geographic dialog or the description screen.
     */
    class OnLocationTapped implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            if (config.showCallout) {
                // SparseIntArray.get returns 0 for a marker it does not hold.
                Integer locationID = markerLocations.get(marker.hashCode());
                GeographicMapLocation location = config.getLocation(locationID);

                if (location != null) {
                    if (config.detailType.equals(LocationsMapModuleConfig.LOCATION_DETAIL_GEO)) {
                        showGeographicDetailFor(location);
                    } else {
                        showDescriptionDetailFor(location);
                    }
                }
            }
        }
    }

    /**
     * Reads the outer fragment's searchResults on each call, so notifyDataSetChanged is enough
     * after that list is replaced.
     */
    public class SearchResultsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MapViewFragment.this.searchResults.size();
        }

        @Override
        public long getItemId(int i) {
            // Uses the location's own id as the row id.
            return ((GeographicMapLocation)this.getItem(i)).getId();
        }

        @Override
        public Object getItem(int i) {
            return MapViewFragment.this.searchResults.get(i);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = MapViewFragment.this.getActivity().getLayoutInflater().inflate(R.layout.locations_list_item, null);
            }

            final GeographicMapLocation location = (GeographicMapLocation)this.getItem(position);

            TextView titleLabel = (TextView)view.findViewById(R.id.location_title);
            titleLabel.setText(location.getName());

            ImageView locationIcon = (ImageView) view.findViewById(R.id.location_icon);
            // The row layout's icon is always hidden in this list, which shows names only.
            locationIcon.setVisibility(ImageView.GONE);

            return view;
        }
    }

    public class SearchResultsCompare implements Comparator<GeographicMapLocation> {
        public int compare(GeographicMapLocation locationA, GeographicMapLocation locationB) {
            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
            // For example, "Zoo" comes before "aquarium".
            return locationA.getName().compareTo(locationB.getName());
        }
    }
}
