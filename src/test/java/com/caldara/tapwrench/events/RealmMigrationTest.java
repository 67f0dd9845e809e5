/*
 * Writes a schema-version-4 cache file by hand, then opens the Events list and checks that the
 * cached event appears. The file holds a long version number followed by one serialized map from
 * class name to a three-element array: a field-name-to-kind map, the primary key field or null,
 * and the list of rows. Rows are maps from field name to value, and related rows are the same map
 * objects, so the category map sits both in its own table and in the event's categories list. The
 * file is written after startCms and before the module opens, so the first open finds it.
 */
package com.caldara.tapwrench.events;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.caldara.tapwrench.AppRunner;

/**
 * A cache written by schema version 4 (events keyed by id, classes without primary keys or required fields) is
 * migrated to version 11 when the app opens it, and the Events list shows the cached events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RealmMigrationTest
{
    /**
     * Pairs consecutive arguments as name, then kind; LinkedHashMap keeps the declared field
     * order. An odd argument count throws ArrayIndexOutOfBoundsException on the last i + 1.
     */
    static Map<String, String> fields(String... namesAndKinds)
    {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndKinds.length; i += 2)
            fields.put(namesAndKinds[i], namesAndKinds[i + 1]);
        return fields;
    }

    /** A stored row: field name to value, in the stand-in store's file form. */
    static Map<String, Object> row(Object... namesAndValues)
    {
        // The same pairing into a HashMap, so field order is not kept. A null value is stored
        // under its name, as "state" is below. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String name throws ClassCastException.
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            row.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return row;
    }

    @Test
    public void version4CacheIsReadByTheEventsList() throws Exception
    {
        AppRunner.startCms();
        Date now = new Date();
        // The start is tomorrow at 17:30 local time, with seconds and milliseconds kept from now.
        // The list should show it under day(1) as "5:30 PM".
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 17);
        start.set(Calendar.MINUTE, 30);
        Map<String, Object> talks = row("id", 1L, "parentId", 0L, "name", "Talks", "dateFetched", now);
        // Each value's Java type matches the kind declared for it in the CachedEvent table below:
        // Long for INTEGER, Double for DOUBLE, Date for DATE?, String or null for STRING?.
        Map<String, Object> event = row("id", 9001L, "pagePartId", 41L, "subject", "Cached before the upgrade", "detail", "<p>Old</p>",
                "locationText", "Old Hall", "state", null, "recurrenceRule", "", "latitude", 0d, "longitude", 0d, "distanceInMiles", 0d,
                "startDateTime", start.getTime(), "endDateTime", start.getTime(), "dateFetched", now,
                "categories", new ArrayList<Object>(Arrays.asList(talks)));
        Map<String, Object[]> tables = new LinkedHashMap<String, Object[]>();
        // The null second element means this table has no primary key.
        tables.put("CachedEventCategory", new Object[] {fields("id", "INTEGER", "parentId", "INTEGER", "name", "STRING?",
                "dateFetched", "DATE?"), null, new ArrayList<Object>(Arrays.asList(talks))});
        tables.put("CachedArticle", new Object[] {fields("url", "STRING?", "author", "STRING?", "title", "STRING?", "preview", "STRING?",
                "mediaURL", "STRING?", "language", "STRING?", "dateFetched", "DATE?"), null, new ArrayList<Object>()});
        tables.put("CachedCustomContent", new Object[] {fields("id", "INTEGER", "title", "STRING?", "body", "STRING?",
                "dateFetched", "DATE?"), null, new ArrayList<Object>()});
        // CachedEvent is the only table that names a primary key, "id".
        tables.put("CachedEvent", new Object[] {fields("id", "INTEGER", "pagePartId", "INTEGER", "subject", "STRING?", "detail", "STRING?",
                "locationText", "STRING?", "state", "STRING?", "recurrenceRule", "STRING?", "latitude", "DOUBLE", "longitude", "DOUBLE",
                "distanceInMiles", "DOUBLE", "endDateTime", "DATE?", "startDateTime", "DATE?", "dateFetched", "DATE?",
                "categories", "LIST<CachedEventCategory>"), "id", new ArrayList<Object>(Arrays.asList(event))});
        // The default Realm file name in the app's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        // The version goes first and the table map second; any reader must take them in this
        // order.
        out.writeLong(4);
        out.writeObject(tables);
        out.close();

        // Expected rows: tomorrow's header, the start time, the subject and the location text.
        EventsTest.assertRows(EventsTest.open("Events"), EventsTest.day(1), "5:30 PM", "Cached before the upgrade", "Old Hall");
    }
}
