package com.caldara.tapwrench.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Position;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of a map module (LOCATIONS, LOCATIONSLIST, DIRECTORYMAP, and through
 * ExhibitsMapModuleConfig EXHIBITSMAP): its layers, offline tile overlays, camera, and what the
 * pins and callouts do. Every key is optional, so an empty map gives a single-layer map with pins
 * and callouts, centred on the app-wide "Map" point.
 */
public class LocationsMapModuleConfig extends ModuleConfig {

	private static final String TAG = "LocationsMapModuleConfig";

	/** detailType value: a callout tap shows the address with an "Open in Maps" button. */
	public static final String LOCATION_DETAIL_GEO = "GEO";
	/** detailType value: a callout tap opens the location's description screen. */
	public static final String LOCATION_DETAIL_DESCRIPTION = "DETAIL";

	public static final float DEFAULT_ZOOM_LEVEL = 15;

	/** Offline tiles files are copied here, under the app's files directory. */
	private static final String TILES_DIRECTORY = "tiles";
	private static final String TILES_EXTENSION = ".mbtiles";

	public boolean hasMultiple;
	/**
	 * The "Maps" layers in order, each with "ID", "Title" and "OverlayTiles" strings, or null when
	 * there are none. mapsWithObjects is the same list, seen with the list values of "ExhibitIDs".
	 */
	public List<Map<String, String>> maps;
	public List<Map<String, ArrayList<String>>> mapsWithObjects;
	/** The module's own "ExhibitIDs", or null when absent. */
	public List<String> ExhibitIDs;
	/**
	 * Starts with the module's own "Locations"; the map screen adds the locations it loads. Never
	 * null.
	 */
	public List<GeographicMapLocation> locations;
	/** One overlay for the whole module, from the module's "OverlayTiles". */
	public boolean hasOverlay;
	public String overlayTiles;
	public boolean showCallout;
	public boolean showMapPins;
	public boolean showSearch;
	public String detailType;
	public Float zoomLevel;
	private Position mapCenterPoint;

	public LocationsMapModuleConfig(Map<String, Object> conf) {
		super(conf);
		readMapSettings(conf);
	}

	/**
	 * ModuleConfig's parcel does not carry the module map, so it is written here and the map
	 * settings are read from it again. Locations added at run time are not carried.
	 */
	@SuppressWarnings("unchecked")
	public LocationsMapModuleConfig(Parcel parcel) {
		super(parcel);

		this.config = (Map<String, Object>) parcel.readValue(LocationsMapModuleConfig.class.getClassLoader());
		readMapSettings(this.config != null ? this.config : new HashMap<String, Object>());
	}

	public static Parcelable.Creator<LocationsMapModuleConfig> CREATOR = new Parcelable.Creator<LocationsMapModuleConfig>() {
		@Override
		public LocationsMapModuleConfig createFromParcel(Parcel parcel) {
			return new LocationsMapModuleConfig(parcel);
		}

		@Override
		public LocationsMapModuleConfig[] newArray(int size) {
			return new LocationsMapModuleConfig[size];
		}
	};

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		out.writeValue(this.config);
	}

	@SuppressWarnings("unchecked")
	private void readMapSettings(Map<String, Object> conf) {
		List maps = (List) conf.get("Maps");
		// Only a non-empty list counts, because the exhibits config looks at the first layer.
		hasMultiple = maps != null && !maps.isEmpty();
		this.maps = hasMultiple ? (List<Map<String, String>>) maps : null;
		this.mapsWithObjects = hasMultiple ? (List<Map<String, ArrayList<String>>>) maps : null;

		ExhibitIDs = (List<String>) conf.get("ExhibitIDs");

		// Locations given in the module itself, in the form of the top-level "Map" dict. Entries
		// without both coordinates are skipped.
		locations = new ArrayList<GeographicMapLocation>();
		if (conf.get("Locations") != null) {
			for (Map<String, Object> locationConfig : (List<Map<String, Object>>) conf.get("Locations")) {
				if (locationConfig.get("Latitude") != null && locationConfig.get("Longitude") != null) {
					locations.add(new GeographicMapLocation(locationConfig));
				}
			}
		}

		overlayTiles = conf.get("OverlayTiles") != null ? (String) conf.get("OverlayTiles") : "";
		hasOverlay = !overlayTiles.equals("");

		showCallout = conf.get("ShowCallout") != null ? (Boolean) conf.get("ShowCallout") : true;
		showMapPins = conf.get("ShowMapPins") != null ? (Boolean) conf.get("ShowMapPins") : true;
		showSearch = conf.get("ShowSearch") != null ? (Boolean) conf.get("ShowSearch") : false;
		detailType = conf.get("LocationDetailType") != null ? (String) conf.get("LocationDetailType") : LOCATION_DETAIL_GEO;

		// A string of digits, like the other numbers in a module; fractions are allowed.
		zoomLevel = conf.get("ZoomLevel") != null ? Float.parseFloat((String) conf.get("ZoomLevel")) : DEFAULT_ZOOM_LEVEL;

		// Both real values, or neither: then the app-wide "Map" centre is used.
		if (conf.get("CenterLatitude") != null && conf.get("CenterLongitude") != null) {
			mapCenterPoint = new Position((Double) conf.get("CenterLatitude"), (Double) conf.get("CenterLongitude"));
		} else {
			mapCenterPoint = null;
		}
	}

	/**
	 * The module's "ZoomLevel", or DEFAULT_ZOOM_LEVEL. It does not depend on the device; the
	 * context is taken for the callers' sake.
	 */
	public Float getZoomLevel(Context context) {
		return zoomLevel;
	}

	/**
	 * The camera centre of this map: the module's CenterLatitude/CenterLongitude, else the
	 * app-wide "Map" point.
	 */
	public Position getMapCenterPoint() {
		return mapCenterPoint != null ? mapCenterPoint : AppConfig.getMapCenterPoint();
	}

	/**
	 * The location with this id among locations, or null.
	 */
	public GeographicMapLocation getLocation(Integer ID) {
		for (GeographicMapLocation location : locations) {
			if ((int) location.getId() == (int) ID) {
				return location;
			}
		}
		return null;
	}

	/**
	 * The tiles of the module-wide overlay, or null when the module has none.
	 */
	public File prepareTilesDatabase(Context context) {
		if (!hasOverlay) {
			return null;
		}
		return prepareTilesDatabase(context, overlayTiles + TILES_EXTENSION);
	}

	/**
	 * The tiles of layer index (0-based position in maps), or null when there is no such layer or
	 * it has no "OverlayTiles".
	 */
	public File prepareTilesDatabase(Context context, int index) {
		if (maps == null || index < 0 || index >= maps.size()) {
			return null;
		}
		String layerTiles = maps.get(index).get("OverlayTiles");
		if (layerTiles == null || layerTiles.equals("")) {
			return null;
		}
		return prepareTilesDatabase(context, layerTiles + TILES_EXTENSION);
	}

	/**
	 * Copies the MBTiles asset fileName into the app's files directory, where SQLite can open it,
	 * and returns that file. The copy is made once and again after each app update, so a changed
	 * asset replaces the old one. Returns null when the asset does not exist or cannot be copied.
	 */
	protected File prepareTilesDatabase(Context context, String fileName) {
		File directory = new File(context.getFilesDir(), TILES_DIRECTORY);
		// Only the last path segment names the copy, so a name cannot point outside the directory.
		File dbFile = new File(directory, new File(fileName).getName());

		if (dbFile.exists() && dbFile.lastModified() >= appUpdateTime(context)) {
			return dbFile;
		}

		if (!directory.isDirectory() && !directory.mkdirs()) {
			Log.e(TAG, "cannot create " + directory);
			return null;
		}

		// Written under a temporary name and renamed, so a failed copy never leaves a partial
		// database behind.
		File tempFile = new File(directory, dbFile.getName() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(fileName);
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			if (!tempFile.renameTo(dbFile)) {
				Log.e(TAG, "cannot rename " + tempFile + " to " + dbFile);
				tempFile.delete();
				return null;
			}
			return dbFile;
		} catch (IOException e) {
			Log.e(TAG, "cannot copy tiles asset " + fileName + ": " + e);
			tempFile.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	private static long appUpdateTime(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
