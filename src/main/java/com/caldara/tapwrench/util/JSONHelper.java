package com.caldara.tapwrench.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into the plain maps and lists the config code reads, typed as the plist parser
 * types them: objects become maps, arrays become lists, whole numbers become Long and JSON null
 * becomes null.
 */
public class JSONHelper {

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(json.get(key)));
        }

        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSON(array.get(i)));
        }

        return list;
    }

    private static Object fromJSON(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // The plist parser gives every integer as a Long, and config readers cast to Long.
            return ((Number) value).longValue();
        }

        return value;
    }
}
