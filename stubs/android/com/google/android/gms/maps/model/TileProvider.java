// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Maps Android API v2).
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at the given coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** x and y are the tile's column and row from the top-left (XYZ scheme); may return null or NO_TILE. */
    Tile getTile(int x, int y, int zoom);
}
