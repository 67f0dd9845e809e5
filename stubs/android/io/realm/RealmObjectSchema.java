// Stand-in for Realm's io.realm.RealmObjectSchema: one stored class. Besides its fields and primary key it holds
// the class's rows (field name -> value maps), so a migration's transform works on the stored data.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    final String name;
    /**
     * Field name -> column: INTEGER, BOOLEAN, DOUBLE, STRING or DATE with a trailing "?" when the field is
     * nullable, or LIST<TargetClass>. Rows hold Long, Boolean, Double, String, Date or a list of rows.
     */
    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Map<String, Object>> rows = new ArrayList<>();
    String primaryKey;

    RealmObjectSchema(String name) {
        this.name = name;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        String kind = kind(fieldType);
        if (kind == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        boolean nullable = !fieldType.isPrimitive();
        return addColumn(fieldName, nullable ? kind + "?" : kind);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addColumn(fieldName, "LIST<" + objectSchema.name + ">");
    }

    /** Existing rows get an empty list, null, or the default value of a non-nullable field. */
    private RealmObjectSchema addColumn(String fieldName, String column) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + name + "': " + fieldName);
        }
        fields.put(fieldName, column);
        for (Map<String, Object> row : rows) {
            row.put(fieldName, column.startsWith("LIST") ? new ArrayList<>() : isNullable(fieldName) ? null : defaultValue(column));
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public boolean hasPrimaryKey() {
        return primaryKey != null;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        kind(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(name + " already has a primary key: " + primaryKey);
        }
        Set<Object> seen = new HashSet<>();
        for (Map<String, Object> row : rows) {
            if (!seen.add(row.get(fieldName))) {
                throw new IllegalArgumentException("Field will not have unique values: " + fieldName);
            }
        }
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(name + " doesn't have a primary key.");
        }
        primaryKey = null;
        return this;
    }

    public boolean isNullable(String fieldName) {
        return column(fieldName).endsWith("?");
    }

    /** Making a field non-nullable turns its stored nulls into the default value ("", 0, false, Date(0)). */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        String kind = kind(fieldName);
        if (kind.equals("LIST")) {
            throw new IllegalArgumentException("A list field cannot be nullable: " + fieldName);
        }
        fields.put(fieldName, nullable ? kind + "?" : kind);
        for (Map<String, Object> row : rows) {
            if (!nullable && row.get(fieldName) == null) {
                row.put(fieldName, defaultValue(kind));
            }
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : new ArrayList<>(rows)) {
            function.apply(new DynamicRealmObject(this, row));
        }
        return this;
    }

    String column(String fieldName) {
        String column = fields.get(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in class " + name + ".");
        }
        return column;
    }

    String kind(String fieldName) {
        String column = column(fieldName);
        return column.startsWith("LIST") ? "LIST" : column.replace("?", "");
    }

    /** The class that a LIST field links to. */
    String link(String fieldName) {
        String column = column(fieldName);
        return column.substring(column.indexOf('<') + 1, column.length() - 1);
    }

    /** Fields and primary key in a fixed order, to compare a stored class with a model class. */
    String describe() {
        return "primary key " + primaryKey + ", fields " + new TreeMap<>(fields);
    }

    static String kind(Class<?> type) {
        if (type == long.class || type == int.class || type == Long.class || type == Integer.class) {
            return "INTEGER";
        } else if (type == boolean.class || type == Boolean.class) {
            return "BOOLEAN";
        } else if (type == double.class || type == Double.class) {
            return "DOUBLE";
        } else if (type == String.class) {
            return "STRING";
        } else if (type == Date.class) {
            return "DATE";
        }
        return null;
    }

    /** A value in the form the rows hold for this kind of column. */
    static Object convert(String kind, Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case "INTEGER":
                return ((Number) value).longValue();
            case "DOUBLE":
                return ((Number) value).doubleValue();
            case "DATE":
                return new Date(((Date) value).getTime());
            default:
                return value;
        }
    }

    static Object defaultValue(String kind) {
        Object[] values = {0L, 0d, false, new Date(0), ""};
        return values[Arrays.asList("INTEGER", "DOUBLE", "BOOLEAN", "DATE", "STRING").indexOf(kind)];
    }
}
