/*
 * Extends the exhibits map configuration with an optional "Maps" list, one entry per map layer,
 * and maps a store's group to the layer that shows it.
 */
package com.caldara.tapwrench.util;

import android.content.Context;

import com.caldara.tapwrench.models.StoreDirectoryStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * StoresMapModuleConfig: map configuration for the Stores module, with optional multiple map layers
 */
public class StoresMapModuleConfig extends ExhibitsMapModuleConfig {
    public Boolean hasMultiple;
    public List<Map<String,String>> maps;
    public List<Integer> groupIDs;

    public StoresMapModuleConfig(Map<String, Object> conf) {
        super(conf);

        // A present "Maps" entry turns on multiple layers; each entry's "ID" is parsed in list
        // order, so groupIDs[i] belongs to maps[i].
        hasMultiple = conf.get("Maps") != null;

        if(hasMultiple) {
            maps = (List) conf.get("Maps");
            groupIDs = new ArrayList<Integer>();
            for(Map<String,String> map : maps) {
                Integer groupID = Integer.parseInt(map.get("ID"));
                groupIDs.add(groupID);
            }
        }
    }

    @Override
    public File prepareTilesDatabase(Context context, int index) {
        // return database file
        File dbFile = null;

        // An index outside the list returns null; otherwise the layer's "OverlayTiles" name plus
        // ".mbtiles", e.g. "level2.mbtiles", goes to the String overload.
        if(index >= 0 && index < maps.size()) {
            Map<String,String> selectedMap = maps.get(index);
            String overlayTiles = selectedMap.get("OverlayTiles") + ".mbtiles";
            dbFile = prepareTilesDatabase(context, overlayTiles);
        }

        // return database file
        return dbFile;
    }

    public Integer displayLayerFor(StoreDirectoryStore storeDirectoryStore) {
        // With IDs "4" and "7", group 7 gives layer 1; an unknown group, or no "Maps" entry, gives
        // -1.
        return hasMultiple ? groupIDs.indexOf(storeDirectoryStore.groupID) : -1;
    }
}
