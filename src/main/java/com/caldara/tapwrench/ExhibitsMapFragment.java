/*
 * Shows exhibit collections and their items as markers on an embedded Google map, either on the
 * normal base map or over offline MapBox tiles. onActivityCreated reads the module config and any
 * focused item or collection from the intent extras, embeds a map fragment with no base tiles, and
 * builds exhibitsUrl from currentMapID. loadMapView then either has ExhibitsLoader fire one fetch
 * per exhibit id or draws the single focused marker. Each response is parsed into
 * exhibitCollections and counted, and once the expected count is reached the map is redrawn and
 * marker hashes are mapped to ids for info-window taps. The fragment and its inner loader share
 * mapLayer, currentMapID, exhibitsUrl and countResponsesParsed.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cocoahero.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ExhibitsMapModuleConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitsMapFragment extends MapViewFragment {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Private properties
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static View view;

    /**
     * Non-null from createReceiver in onStart until onPause unregisters it.
     */
    private BroadcastReceiver receiver;
    /**
     * Replaced on every WORKING broadcast and dismissed on COMPLETE or on pause.
     */
    private ProgressDialog progressDialog;
    /**
     * Id 0 is not matched in onOptionsItemSelected, so taps on the location button go to the
     * parent's handler.
     */
    private final int userLocationButtonId = 0;
    private final int refreshButtonId = 1;
    /**
     * Map switcher items take ids from 8000 upward, one per map, so any selected id of 8000 or
     * more is read as a map index when hasMultiple is set.
     */
    private final int mapSwitcherId = 8000;
    private SearchResultsAdapter adapter;
    /**
     * Read once in onActivityCreated and reused whenever the menu or the loader rebuilds an
     * exhibits URL.
     */
    private String siteUrl;
    private String apiKey;

    /**
     * Exhibit id embedded in exhibitsUrl; the loader overwrites it for each request, so after a
     * multi-id load it holds the last id sent.
     */
    private int currentMapID;
    /**
     * Filled only while hasMultipleExhibitsForEachMap holds; its size is the response count
     * handleResponse waits for in that mode.
     */
    private ArrayList<Integer> currentMapExhibitIDs = new ArrayList<Integer>();
    /**
     * Index into config.maps and config.mapsWithObjects; stays 0 until a map switcher item is
     * chosen.
     */
    private int mapLayer;

    private ExhibitsLoader exhibitsDataLoader;

    /**
     * Set to the 1-based position of the request being issued and reset to 0 in onActivityCreated.
     */
    private int exhibitIDsIndex;
    private int mapsLoaded;
    /**
     * Reset to 0 by loadData and raised once per response in parseResponse, failed responses
     * included.
     */
    private int countResponsesParsed;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Public properties
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public List<ExhibitItemCollection> exhibitCollections;
    /**
     * Only items with a non-zero latitude are appended while drawing markers; refreshExhibits is
     * what empties the list.
     */
    public List<ExhibitItem> exhibitItems;
    public ArrayList<String> test;
    public Map<String, Object> mapObjects;
    public ExhibitsMapModuleConfig config;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Protected properties
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected String exhibitsUrl;
    /**
     * Both focus fields come from the launching intent's extras; when either is set and the module
     * lacks per-map exhibit lists, loadMapView draws one marker and fetches nothing.
     */
    protected ExhibitItemCollection focusedCollection;
    protected ExhibitItem focusedItem;
    /**
     * Keys are marker.hashCode() values and values are the exhibit or collection ids cast to int;
     * the array is rebuilt on every draw.
     */
    protected SparseIntArray markerLocations;
    protected static List<GeographicMapLocation> locations = new ArrayList<GeographicMapLocation>();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Map Instance
    ////////////////////////////////////////////////////////////////////////////////////////////////

    SupportMapFragment mapFragment;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Tile Provider
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private MapBoxOfflineTileProvider tileProvider;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ExhibitsMapFragment() {
        super();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Fragment Lifecycle
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A static view may still sit in the layout of an earlier container, and Android refuses
        // to add a child that already has a parent, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, view keeps whatever the previous call stored and
        // that is returned.
        try {
            view = inflater.inflate(R.layout.map, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        return view;
    }

    /**
     * Config must be built before resolveCurrentMapId runs and before the options menu is created,
     * since both read it. exhibitsUrl is built last because it embeds currentMapID.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: config must exist before resolveCurrentMapId, the title and the menu read
        // it, and the URL comes last.
        super.onActivityCreated(savedInstanceState);

        // Allows fragment to manage menu
        setHasOptionsMenu(true);

        // Setup config
        this.exhibitIDsIndex = 0;
        // The loader keeps the activity as its context for fetch tasks, toasts and redraws.
        this.exhibitsDataLoader = new ExhibitsLoader(this.getActivity());
        ModuleConfig moduleConfig = TapWrenchApplication.getInstance().getCurrentModule();
        this.config = new ExhibitsMapModuleConfig(moduleConfig.config);

        // Set title
        ActionBar bar = ((ActionBarActivity) this.getActivity()).getSupportActionBar();
        bar.setTitle(this.config.title);

        // Pick up extras from intent
        this.exhibitCollections = new ArrayList<ExhibitItemCollection>();
        this.exhibitItems = new ArrayList<ExhibitItem>();
        // Without extras both focus fields stay null, which selects the full-list fetch path in
        // loadMapView and adds the refresh button.
        if (this.getActivity().getIntent().getExtras() != null) {
            // getParcelable returns null for a missing key, so either focus field may be null
            // while the other is set.
            this.focusedItem = (ExhibitItem) this.getActivity().getIntent().getExtras()
                    .getParcelable(Parcels.EXHIBIT_ITEM.toString());
            this.focusedCollection = (ExhibitItemCollection) this.getActivity().getIntent().getExtras()
                    .getParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
        }

        // Setup map
        this.mapFragment = SupportMapFragment.newInstance(
                new GoogleMapOptions()
                        .mapType(GoogleMap.MAP_TYPE_NONE));

        // Embed map
        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.mapPlaceholder, this.mapFragment);
        // commit is asynchronous, so the map fragment may not be attached yet; this is why each
        // later getMap call is null-checked.
        fragmentTransaction.commit();

        resolveCurrentMapId();

        AppConfig.load(this.getActivity());
        siteUrl = AppConfig.getSiteURL();
        apiKey = AppConfig.getAPIKey();
        // With site S, currentMapID 42 and key K this yields
        // S/swx/api/v1/exhibits/42/collections.json?api_key=K; the same format is rebuilt wherever
        // the id changes.
        this.exhibitsUrl = String.format("%s/swx/api/v1/exhibits/%d/collections.json?api_key=%s", siteUrl, currentMapID, apiKey);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onPause unregisters and nulls the receiver, so this check recreates and re-registers it
        // on the next start.
        if (this.receiver == null) {
            this.createReceiver();
        }

        // Show the first overlay layer when focusing a single item on a multi-map module
        if (this.focusedItem != null && this.config.hasMultiple) {
            // Layer 0 is used because no map switcher choice has been made yet for a focused item.
            this.updateMapWithOverlay(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps a loading dialog from staying up after the fragment leaves the
        // foreground.
        this.dismissProgressDialog();

        if (this.receiver != null) {
            // Nulling the field after unregistering is what lets onStart register a fresh
            // receiver.
            this.getActivity().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the offline tiles file that the provider opened.
        if (this.tileProvider != null) {
            this.tileProvider.close();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Actions
    ////////////////////////////////////////////////////////////////////////////////////////////////


    // Resolve the exhibit id for the current map
    protected void resolveCurrentMapId(){
        // Three cases: per-map exhibit lists take the first id of the layer's list; multiple maps
        // alone parse the map's id entry, e.g. mapLayer 1 with id "17" gives 17; a single map uses
        // pagePartID. A non-numeric id string makes parseInt throw NumberFormatException.
        if (this.config.hasMultiple) {
            if (this.config.hasMultipleExhibitsForEachMap){
                fillExhibitIdsForCurrentMapLayer();
            } else {
                this.currentMapID = Integer.parseInt(this.config.maps.get(mapLayer).get(ModuleConfig.ID_PARAM));
            }
        } else {
            this.currentMapID = this.config.pagePartID;
        }
    }

    // Exhibit ids for the current map layer
    protected void fillExhibitIdsForCurrentMapLayer() {

        // Cleared first so ids from a previously selected layer do not carry over into the new
        // request count.
        this.currentMapExhibitIDs.clear();

        ArrayList<String> exhibitIds = this.config.mapsWithObjects.get(mapLayer).get(ExhibitsMapModuleConfig.ExhibitIDs_PARAM);
        for(int i =0; i < exhibitIds.size(); i++){
            this.currentMapExhibitIDs.add(Integer.valueOf(exhibitIds.get(i)));
        }

        // The first id becomes currentMapID; an empty id list for the layer makes get(0) throw
        // IndexOutOfBoundsException.
        this.currentMapID = this.currentMapExhibitIDs.get(0);

    }

    /**
     * Only the lists are emptied; markers stay on the map until the next draw calls map.clear().
     */
    protected void refreshExhibits() {
        // Empty list
        this.exhibitCollections.clear();
        this.exhibitItems.clear();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Menu management
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // User location
        MenuItem userLocationItem = menu.add(Menu.NONE, this.userLocationButtonId, Menu.NONE, "User Location");
        userLocationItem.setIcon(R.drawable.location_arrow_light);
        userLocationItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        // Refresh if not showing by default
        if (this.focusedItem == null && this.focusedCollection == null) {
            // The refresh button is added only in full-list mode, since focused views are drawn
            // from intent extras rather than fetched.
            MenuItem refreshItem = menu.add(Menu.NONE, this.refreshButtonId, Menu.NONE, "Refresh");
            refreshItem.setIcon(R.drawable.ic_action_refresh);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Map switcher if multiple
        if (this.config.hasMultiple) {

            // The switcher is a submenu whose own action bar item carries the icon.
            SubMenu mapsMenu = menu.addSubMenu("Action Item");

            // Map i gets item id mapSwitcherId + i, so three maps get 8000, 8001 and 8002,
            // labelled by each map's "Title" entry.
            for (int i = 0; i < this.config.maps.size(); i++) {
                Map<String, String> mapConfig = this.config.maps.get(i);
                mapsMenu.add(Menu.NONE, i + this.mapSwitcherId, Menu.NONE, mapConfig.get("Title"));
            }

            // getItem returns the submenu's own entry in the parent menu, which is what appears in
            // the action bar.
            MenuItem mapsMenuItem = mapsMenu.getItem();
            mapsMenuItem.setIcon(R.drawable.navigation_expand);
            mapsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isHandled = false;
        int id = menuItem.getItemId();
        if (id == this.refreshButtonId) {

            // Refresh passes false so the loader fetches again instead of redrawing cached
            // results.
            this.exhibitsDataLoader.loadData(false);

            isHandled = true;
        } else if (this.config.hasMultiple && id >= this.mapSwitcherId) {
            // Turns the item id back into a map index, e.g. 8002 gives layer 2.
            this.mapLayer = id - this.mapSwitcherId;
            Log.v("LAYER", Integer.toString(this.mapLayer));
            // The layer must be set before resolving the id, and the id before the URL; in per-map
            // mode this also refills currentMapExhibitIDs, which loadData then loops over.
            this.resolveCurrentMapId();
            this.exhibitsUrl = String.format("%s/swx/api/v1/exhibits/%d/collections.json?api_key=%s", siteUrl, currentMapID, apiKey);
            this.exhibitsDataLoader.loadData(false);
            isHandled = true;
        } else {
            // Anything not handled here, including the user location button, goes to the parent.
            isHandled = super.onOptionsItemSelected(menuItem);
        }
        return isHandled;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Map Management
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void loadMapView() {
        // getMap returns null until the embedded map is ready, so the camera reset is skipped then
        // while loading still proceeds.
        GoogleMap map = this.mapFragment.getMap();

        if (map != null) {
            // Reset map
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.config.getMapCenterPoint()
                    .toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));
            map.getMaxZoomLevel();

            map.setMyLocationEnabled(true);
        }


        // Load data
        if(this.config.hasMultipleExhibitsForEachMap) {

            fillExhibitIdsForCurrentMapLayer();

            this.exhibitsDataLoader.loadData(false);

        } else if (this.focusedItem == null && this.focusedCollection == null) {
            AppConfig.load(this.getActivity());
            // These locals shadow the fields and feed only this URL; the fields keep the values
            // read in onActivityCreated.
            String siteUrl = AppConfig.getSiteURL();
            String apiKey = AppConfig.getAPIKey();

            this.resolveCurrentMapId();
            this.exhibitsUrl = String.format("%s/swx/api/v1/exhibits/%d/collections.json?api_key=%s", siteUrl, currentMapID, apiKey);

            this.exhibitsDataLoader.loadData(false);

        } else {
            this.updateMapWithLocation(this.getActivity());
        }
    }

    @Override
    protected void updateMapWithLocation(Context context) {
        GoogleMap map = this.mapFragment.getMap();

        if (map != null) {

            // Info-window taps go to OnExhibitTapped, which resolves the tapped marker through
            // markerLocations.
            map.setOnInfoWindowClickListener(new OnExhibitTapped());

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppConfig.getMapCenterPoint()
                    .toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));

            // Reset map
            map.clear();

            // Add Overlay
            if (this.config.hasOverlay) {
                // Overlay tiles come from the module's single tile database here; without one the
                // normal base map is shown.
                this.updateMapWithOverlay();
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            // A focused collection alone is shown through an item built from it
            ExhibitItem focus = this.focusedItem != null ? this.focusedItem : new ExhibitItem(this.focusedCollection);
            Log.d("TAG", focus.getPosition().toLatLng().toString());
            // Map markers
            this.markerLocations = new SparseIntArray();

            // Show focused marker
            MarkerOptions m = new MarkerOptions();
            m.position(focus.getPosition().toLatLng());
            m.title(focus.getName());
            m.snippet(focus.getDetailFromHTML().toString());

            Marker marker = map.addMarker(m);

            //Map our marker
            this.markerLocations.put(marker.hashCode(), (int) focus.getId());

            // This second camera move replaces the earlier centre move, so the view ends on the
            // focused position.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(focus.getPosition()
                    .toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));

            // Show info window
            marker.showInfoWindow();

            // User loc
            map.setMyLocationEnabled(true);

        }
    }


    @Override
    protected void updateMapWithLocations(Context context) {
        // Defaults to layer 0 and no focus location.
        this.updateMapWithLocations(context, 0);
    }

    @Override
    protected void updateMapWithLocations(Context context, int displayLayer) {
        this.updateMapWithLocations(context, displayLayer, null);
    }

    @Override
    protected void updateMapWithLocations(Context context, int displayLayer, GeographicMapLocation focusLocation) {
        GoogleMap map = this.mapFragment.getMap();

        if (map != null) {

            // When a focus location is given, the click listener and camera are left as they were.
            if (focusLocation == null) {
                map.setOnInfoWindowClickListener(new OnExhibitTapped());

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppConfig.getMapCenterPoint()
                        .toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));
            }

            // Reset map
            map.clear();

            // User loc
            map.setMyLocationEnabled(true);

            // Add Overlay
            if (this.config.hasOverlay) {
                this.updateMapWithOverlay();
            } else if (this.config.hasMultiple) {
                this.updateMapWithOverlay(displayLayer);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            // Map markers
            this.markerLocations = new SparseIntArray();
            Marker marker;

            for (ExhibitItemCollection collection : this.exhibitCollections) {

                // A collection gets a marker only if it has a position with neither coordinate
                // exactly 0, e.g. (0, 12.5) is skipped.
                if (collection.position != null && !(collection.position.getLatitude() == 0 || collection.position.getLongitude() == 0)) {
                    MarkerOptions m = new MarkerOptions();
                    m.position(collection.position.toLatLng());
                    m.title(collection.getName());
                    m.snippet(collection.getDetailFromHTML().toString());

                    marker = map.addMarker(m);

                    //Map our marker
                    this.markerLocations.put(marker.hashCode(), (int) collection.getId());

                    // The camera moves to every marker in turn, so it ends on the last one drawn.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(collection.position.toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));

                    // Show info window for this marker
                    marker.showInfoWindow();
                }

                // Items of a collection are drawn even when the collection itself has no marker.
                for (ExhibitItem exhibit : collection.getItems()) {

                    // Only latitude is tested for items; an item with latitude 0 gets no marker
                    // and is not added to exhibitItems.
                    if (exhibit.getPosition().getLatitude() != 0) {
                        this.exhibitItems.add(exhibit);
                        MarkerOptions m = new MarkerOptions();
                        m.position(exhibit.getPosition().toLatLng());
                        // Item markers get a title but, unlike collections, no snippet.
                        m.title(exhibit.getName());

                        marker = map.addMarker(m);
                        //Map our marker
                        this.markerLocations.put(marker.hashCode(), (int) exhibit.getId());

                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(exhibit.getPosition().toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));

                        // Show info window for this marker
                        marker.showInfoWindow();
                    }
                }
            }
        }
    }

    @Override
    protected void updateMapWithOverlay() {
        // Uses the module's single tile database, with no layer index.
        File tiles = this.config.prepareTilesDatabase(this.getActivity());
        this.updateMapWithOverlay(tiles);
    }

    @Override
    protected void updateMapWithOverlay(int displayLayer) {
        // Uses the tile database for the given map layer.
        File tiles = this.config.prepareTilesDatabase(this.getActivity(), displayLayer);
        this.updateMapWithOverlay(tiles);
    }

    /**
     * Does nothing while getMap still returns null. A null file falls back to the normal base map;
     * otherwise the base map is hidden so only the offline tiles show.
     */
    @Override
    protected void updateMapWithOverlay(File overlayTiles) {
        final GoogleMap map = this.mapFragment.getMap();

        if (map == null) {
            return;
        }

        if (overlayTiles != null) {
            // Add tiles to map
            this.tileProvider = new MapBoxOfflineTileProvider(overlayTiles);

            map.setMapType(GoogleMap.MAP_TYPE_NONE);

            // updateMapWithLocation and updateMapWithLocations call map.clear() before reaching
            // here, so redraws on those paths start without earlier tile overlays.
            map.addTileOverlay(new TileOverlayOptions().tileProvider(this.tileProvider));
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // User loc visibility
        map.setMyLocationEnabled(true);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Activity Communication
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Listen for fetch state broadcasts
    private void createReceiver() {
        // Drives only the loading dialog from fetch state broadcasts and plays no part in the data
        // flow.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(FetchTask.STATE.WORKING.toString())) {

                    // The dialog is built with the context passed to onReceive.
                    showProgressDialog(context);

                } else if (intent.getAction().equals(FetchTask.STATE.COMPLETE.toString())) {
                    dismissProgressDialog();
                }
            }
        };

        // Ready the filter for server responses
        IntentFilter filter = new IntentFilter();
        filter.addAction(FetchTask.STATE.WORKING.toString());
        filter.addAction(FetchTask.STATE.COMPLETE.toString());

        // Register receiver
        this.getActivity().registerReceiver(this.receiver, filter);
    }

    public void showExhibitItemDetails(ExhibitItem item) {
        // The item always goes in the bundle; its collection and position are added only when a
        // loaded collection's id matches item.collectionID.
        Intent intent = new Intent(getActivity(), ExhibitItemActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.EXHIBIT_ITEM.toString(), item);
        long id = item.collectionID;
        for (ExhibitItemCollection collection : this.exhibitCollections) {
            if (collection.getId() == id) {
                bundle.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
                // indexOf relies on the item's equals; it gives -1 when the item is not in that
                // collection's list.
                bundle.putInt(Parcels.EXHIBIT_ITEM_INDEX.toString(), collection.getItems().indexOf(item));
                break;
            }
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showExhibitCollectionDetails(ExhibitItemCollection collection) {
        Intent intent = new Intent(getActivity(), ExhibitItemsActivity.class);
        Bundle bundle = new Bundle();
        // The raw cast holds because onActivityCreated always creates exhibitCollections as an
        // ArrayList.
        bundle.putParcelableArrayList(Parcels.EXHIBIT_ITEM_COLLECTIONS.toString(), (ArrayList) this.exhibitCollections);
        bundle.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Progress Dialog management
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void dismissProgressDialog() {
        // Checking isShowing makes repeated calls, as from onPause after COMPLETE, harmless.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void showProgressDialog(Context context) {
        // Any earlier dialog is dismissed first so repeated WORKING broadcasts leave only one on
        // screen.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // Arguments: no title, indeterminate, and cancelable, so the user can close it with back.
        this.progressDialog = ProgressDialog.show(context, null, "Loading...", true,
                true);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Location
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void zoomToLocationTapped() {
        GoogleMap map = this.mapFragment.getMap();

        if (map != null) {
            // A focused item is centred on its position; a focused collection alone falls back to
            // AppConfig's centre point, not the module config's.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.focusedItem == null ?
                            AppConfig.getMapCenterPoint().toLatLng() : this.focusedItem.getPosition()
                            .toLatLng(), this.config.getZoomLevel(this.getActivity()).longValue()));

            map.setMyLocationEnabled(true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Marker interactions
    ////////////////////////////////////////////////////////////////////////////////////////////////

    class OnExhibitTapped implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            Log.v("CLICK", marker.toString());
            // With showCallout off, taps on an info window do nothing.
            if (config.showCallout) {
                // SparseIntArray.get returns 0 for an unknown key, so an unmapped marker only
                // matches something whose id is 0.
                Integer locationID = markerLocations.get(marker.hashCode());
                // Lookup order is focused item, focused collection, loaded items, then loaded
                // collections; if an item and a collection both have id 5, the item opens.
                if (focusedItem != null && focusedItem.getId() == locationID) {
                    showExhibitItemDetails(focusedItem);
                } else if (focusedCollection != null && focusedCollection.getId() == locationID) {
                    showExhibitCollectionDetails(focusedCollection);
                } else {
                    for (ExhibitItem item : exhibitItems) {
                        if (item.getId() == locationID) {
                            showExhibitItemDetails(item);
                            return;
                        }
                    }
                    for (ExhibitItemCollection collection : exhibitCollections) {
                        if (collection.getId() == locationID) {
                            showExhibitCollectionDetails(collection);
                            break;
                        }
                    }
                }
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Exhibits
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public class ExhibitsLoader implements FetchDataHandler {
        /**
         * The context handed to FetchDataTask, used for toasts and passed to the redraw.
         */
        private Context context;

        public ExhibitsLoader(Context context) {
            this.context = context;
        }

        public void loadData(boolean useCache) {

            // Lists are emptied before any request so responses from this load do not mix with the
            // previous one.
            refreshExhibits();

            // Reset before issuing requests so handleResponse counts only this load's responses.
            countResponsesParsed = 0;

            // Set our url
            if(config.hasMultipleExhibitsForEachMap){
                for(int i =0; i < currentMapExhibitIDs.size(); i++){
                    // currentMapID and exhibitsUrl are overwritten per id; each task receives the
                    // URL string current at its execute call.
                    currentMapID = currentMapExhibitIDs.get(i);
                    exhibitIDsIndex = i + 1;
                    exhibitsUrl = String.format("%s/swx/api/v1/exhibits/%d/collections.json?api_key=%s", siteUrl, currentMapID, apiKey);
                    // Load results
                    new FetchDataTask(context, this).execute(exhibitsUrl);
                }
                // Load a configured list of exhibits
            } else if (config.ExhibitIDs != null){
                for(int i = 0; i < config.ExhibitIDs.size(); i++){
                    // Configured ids are strings and are parsed here; a non-numeric entry makes
                    // parseInt throw NumberFormatException.
                    currentMapID = Integer.parseInt(config.ExhibitIDs.get(i));
                    exhibitIDsIndex = i + 1;
                    exhibitsUrl = String.format("%s/swx/api/v1/exhibits/%d/collections.json?api_key=%s", siteUrl, currentMapID, apiKey);
                    // Load results
                    new FetchDataTask(context, this).execute(exhibitsUrl);
                }
            } else if (useCache && getCachedResults().size() != 0) {
                // Redraws from results cached by the parent without any request.
                updateMapWithLocations(this.context, mapLayer);
            } else {
                // Scrap cached items and dig for more
                getCachedResults().clear();
                // Load results
                new FetchDataTask(context, this).execute(exhibitsUrl);
            }
        }

        @Override
        public void handleResponse(Object response) {

            // Parse fetched data
            this.parseResponse(response);

            // Map results once every expected response has been parsed
            if (countResponsesParsed == currentMapExhibitIDs.size() || (!config.hasMultipleExhibitsForEachMap && config.ExhibitIDs == null &&countResponsesParsed == 1) || (!config.hasMultipleExhibitsForEachMap && config.ExhibitIDs != null && countResponsesParsed == config.ExhibitIDs.size()) ) {
                // mapLayer picks the tile layer when hasMultiple is set and no single overlay
                // exists.
                updateMapWithLocations(this.context, mapLayer);
            }

        }

        public Object getItem(int position) {
            // Reads from the parent's cached results, not from exhibitCollections.
            return getCachedResults().get(position);
        }

        protected void parseResponse(Object data) {


            // Increase the parse count. Lets us know when all new exhibits have been parsed
            countResponsesParsed++;

            JSONArray collectionsData = (JSONArray) data;

            // A null response shows a centred toast and adds nothing.
            if (collectionsData == null) {
                Toast toast = Toast.makeText(this.context,
                        "Sorry, we're having a problem retrieving exhibits. Please refresh to try again.",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // A JSONException ends the loop early; collections added before it stay in the list
            // and no message is shown.
            try {
                for (int i = 0; i < collectionsData.length(); i++) {
                    // Get collection data
                    JSONObject collectionJSON = collectionsData.getJSONObject(i);

                    // Each array entry becomes one collection appended to the shared list, so
                    // collections from several exhibits end up in one list.
                    ExhibitItemCollection collection = new ExhibitItemCollection(
                            collectionJSON);

                    // Add collection to array (merged across multiple exhibits)
                    exhibitCollections.add(collection);
                }

            } catch (JSONException e) {
            }
        }
    }

}
