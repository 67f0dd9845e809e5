// Stand-in for Realm's io.realm.DynamicRealmObject: one stored row, read and written by field name.
package io.realm;

import java.util.Date;
import java.util.Map;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    private final Map<String, Object> row;

    DynamicRealmObject(RealmObjectSchema schema, Map<String, Object> row) {
        this.schema = schema;
        this.row = row;
    }

    public void set(String fieldName, Object value) {
        String kind = schema.kind(fieldName);
        // Realm's own set accepts a RealmList for a list field; this stub always throws for one.
        if (kind.equals("LIST")) {
            throw new IllegalArgumentException("The stand-in cannot set the list field " + fieldName);
        }
        if (value == null && !schema.isNullable(fieldName)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + fieldName + "' to null.");
        }
        row.put(fieldName, RealmObjectSchema.convert(kind, value));
    }

    public long getLong(String fieldName) {
        schema.kind(fieldName);
        return ((Number) row.get(fieldName)).longValue();
    }

    public Date getDate(String fieldName) {
        schema.kind(fieldName);
        return (Date) RealmObjectSchema.convert("DATE", row.get(fieldName));
    }
}
