// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions (Google Maps Android API v2).
package com.google.android.gms.maps.model;

/**
 * Lacks the real zIndex and visible options.
 */
public final class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
