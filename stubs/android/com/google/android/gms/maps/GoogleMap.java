// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API v2). Nothing is drawn: the map keeps
// its type, camera, markers and tile overlays, and clickInfoWindow(Marker) plays a user's tap on an info window.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private int mapType;
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(GoogleMapOptions options) {
        this.mapType = options.getMapType();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    /** Moves at once; there is no animation. */
    public void moveCamera(CameraUpdate update) {
        this.cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker and tile overlay. */
    public void clear() {
        markers.clear();
        tileOverlays.clear();
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Stand-in only: the tile overlays on the map, in the order they were added. */
    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<TileOverlay>(tileOverlays));
    }

    /** Stand-in only: a user taps the info window of a marker on this map; calls the listener, if any. */
    public void clickInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
