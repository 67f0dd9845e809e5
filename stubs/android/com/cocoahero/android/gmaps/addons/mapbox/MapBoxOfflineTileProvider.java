// Stand-in for com.cocoahero.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider: serves the tiles of an MBTiles
// file (SQLite table tiles(zoom_level, tile_column, tile_row, tile_data), rows in the TMS scheme) to a GoogleMap.
package com.cocoahero.android.gmaps.addons.mapbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

public class MapBoxOfflineTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private SQLiteDatabase database;

    public MapBoxOfflineTileProvider(File file) {
        this.database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** x and y count from the top-left; MBTiles rows count from the bottom, so y is flipped. */
    @Override
    public synchronized Tile getTile(int x, int y, int zoom) {
        if (database == null || !database.isOpen()) {
            return NO_TILE;
        }
        int row = (1 << zoom) - 1 - y;
        Cursor cursor = database.rawQuery(
                "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[] { String.valueOf(zoom), String.valueOf(x), String.valueOf(row) });
        try {
            if (cursor.moveToFirst()) {
                return new Tile(TILE_SIZE, TILE_SIZE, cursor.getBlob(0));
            }
            return NO_TILE;
        } finally {
            cursor.close();
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
