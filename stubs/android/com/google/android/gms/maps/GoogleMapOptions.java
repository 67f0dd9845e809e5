// Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Maps Android API v2).
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public int getMapType() {
        return mapType;
    }
}
