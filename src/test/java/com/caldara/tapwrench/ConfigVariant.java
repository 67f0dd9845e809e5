package com.caldara.tapwrench;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import com.caldara.tapwrench.util.AppConfig;

/**
 * Runs the app with a changed Config.plist: AppConfig keeps the parsed config for the whole process,
 * so a test edits a copy of it, and restore() puts the shipped one back for the tests that follow.
 */
public class ConfigVariant
{
    private static Map<String, Object> saved;

    /** Installs and returns a copy of the loaded config for the test to change. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> edit()
    {
        saved = AppConfig.load(RuntimeEnvironment.getApplication());
        AppConfig.configuration = (Map<String, Object>) copy(saved);
        return AppConfig.configuration;
    }

    public static void restore()
    {
        if (saved != null)
            AppConfig.configuration = saved;
        saved = null;
    }

    /** The dict at the index of the array under the key, e.g. at(config, "Sections", 0). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> at(Map<String, Object> dict, String key, int index)
    {
        return (Map<String, Object>) ((List<Object>) dict.get(key)).get(index);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value)
    {
        if (value instanceof Map)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
                map.put(entry.getKey(), copy(entry.getValue()));
            return map;
        }
        if (value instanceof List)
        {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value)
                list.add(copy(item));
            return list;
        }
        return value;
    }
}
