package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.caldara.tapwrench.models.cached.CachedBeaconActions;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a managed view of one row in class_CachedBeaconActions. Every getter and setter goes
 * straight to that row, and equality depends on row identity.
 */
public class CachedBeaconActionsRealmProxy extends com.caldara.tapwrench.models.cached.CachedBeaconActions
        implements RealmObjectProxy, CachedBeaconActionsRealmProxyInterface {

    /**
     * The order here matches the column order in initTable and the field order in
     * CachedBeaconActionsColumnInfo.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("type");
        fieldNames.add("typeString");
        fieldNames.add("message");
        fieldNames.add("isLimited");
        fieldNames.add("limitedSeconds");
        fieldNames.add("isDelayed");
        fieldNames.add("delayedSeconds");
        fieldNames.add("URL");
        fieldNames.add("pagePartId");
        fieldNames.add("pagePartType");
        fieldNames.add("subCollectionId");
        fieldNames.add("detailViewId");
        fieldNames.add("timeIntervalSinceLastAccess");
        // The list is wrapped as unmodifiable, so callers of getFieldNames() cannot change the
        // shared list; trying to do so throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indexes are resolved once per proxy. Every accessor reads and writes the row through
     * them and holds no field values of its own.
     */
    private final CachedBeaconActionsColumnInfo columnInfo;
    private final ProxyState proxyState;

    CachedBeaconActionsRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException if a ColumnInfo of another model class is passed in.
        this.columnInfo = (CachedBeaconActionsColumnInfo) columnInfo;
        this.proxyState = new ProxyState(CachedBeaconActions.class, this);
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int realmGet$type() {
        // checkIfValid() throws when the Realm instance is closed or used from the wrong thread,
        // before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a 64-bit value and the cast keeps only the low 32 bits. A value written
        // through the int setter reads back unchanged, but a stored 4294967297 (2^32 + 1) would
        // read as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.typeIndex, value);
    }

    @Override
    public String realmGet$typeString() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.typeStringIndex);
    }

    @Override
    public void realmSet$typeString(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null is written through setNull() rather than setString(). This relies on the column
        // being created nullable in initTable and on validateTable requiring it to be nullable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeStringIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.typeStringIndex, value);
    }

    @Override
    public String realmGet$message() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.messageIndex);
    }

    @Override
    public void realmSet$message(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.messageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.messageIndex, value);
    }

    @Override
    public boolean realmGet$isLimited() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.isLimitedIndex);
    }

    @Override
    public void realmSet$isLimited(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isLimitedIndex, value);
    }

    @Override
    public long realmGet$limitedSeconds() {
        proxyState.getRealm$realm().checkIfValid();
        // This long column is stored and read at full 64-bit width with no cast.
        return proxyState.getRow$realm().getLong(columnInfo.limitedSecondsIndex);
    }

    @Override
    public void realmSet$limitedSeconds(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.limitedSecondsIndex, value);
    }

    @Override
    public boolean realmGet$isDelayed() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.isDelayedIndex);
    }

    @Override
    public void realmSet$isDelayed(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isDelayedIndex, value);
    }

    @Override
    public int realmGet$delayedSeconds() {
        proxyState.getRealm$realm().checkIfValid();
        // The same narrowing applies here: the setter below widens int to long, so values it
        // writes read back exactly, while a larger stored value would be truncated.
        return (int) proxyState.getRow$realm().getLong(columnInfo.delayedSecondsIndex);
    }

    @Override
    public void realmSet$delayedSeconds(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // Widening int to long loses nothing, so the getter above reads the same value back.
        proxyState.getRow$realm().setLong(columnInfo.delayedSecondsIndex, value);
    }

    @Override
    public String realmGet$URL() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.URLIndex);
    }

    @Override
    public void realmSet$URL(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.URLIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.URLIndex, value);
    }

    @Override
    public long realmGet$pagePartId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.pagePartIdIndex);
    }

    @Override
    public void realmSet$pagePartId(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.pagePartIdIndex, value);
    }

    @Override
    public long realmGet$pagePartType() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.pagePartTypeIndex);
    }

    @Override
    public void realmSet$pagePartType(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.pagePartTypeIndex, value);
    }

    @Override
    public long realmGet$subCollectionId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.subCollectionIdIndex);
    }

    @Override
    public void realmSet$subCollectionId(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.subCollectionIdIndex, value);
    }

    @Override
    public long realmGet$detailViewId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.detailViewIdIndex);
    }

    @Override
    public void realmSet$detailViewId(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.detailViewIdIndex, value);
    }

    @Override
    public double realmGet$timeIntervalSinceLastAccess() {
        proxyState.getRealm$realm().checkIfValid();
        // This double column is stored non-nullable, so it always returns a number.
        return proxyState.getRow$realm().getDouble(columnInfo.timeIntervalSinceLastAccessIndex);
    }

    @Override
    public void realmSet$timeIntervalSinceLastAccess(double value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.timeIntervalSinceLastAccessIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is new. An existing table is returned as is
        // without checking its columns; validateTable performs that check.
        if (!transaction.hasTable("class_CachedBeaconActions")) {
            Table table = transaction.getTable("class_CachedBeaconActions");
            // The third argument sets nullability. Primitive fields get non-nullable columns and
            // String fields get nullable ones, and validateTable checks for exactly these flags.
            table.addColumn(RealmFieldType.INTEGER, "type", false);
            table.addColumn(RealmFieldType.STRING, "typeString", true);
            table.addColumn(RealmFieldType.STRING, "message", true);
            table.addColumn(RealmFieldType.BOOLEAN, "isLimited", false);
            table.addColumn(RealmFieldType.INTEGER, "limitedSeconds", false);
            table.addColumn(RealmFieldType.BOOLEAN, "isDelayed", false);
            table.addColumn(RealmFieldType.INTEGER, "delayedSeconds", false);
            table.addColumn(RealmFieldType.STRING, "URL", true);
            table.addColumn(RealmFieldType.INTEGER, "pagePartId", false);
            table.addColumn(RealmFieldType.INTEGER, "pagePartType", false);
            table.addColumn(RealmFieldType.INTEGER, "subCollectionId", false);
            table.addColumn(RealmFieldType.INTEGER, "detailViewId", false);
            // This makes 13 columns in total. The count must stay in step with the hard-coded 13
            // in validateTable, with FIELD_NAMES and with CachedBeaconActionsColumnInfo.
            table.addColumn(RealmFieldType.DOUBLE, "timeIntervalSinceLastAccess", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_CachedBeaconActions");
    }

    /**
     * Returns column indexes only when all 13 columns exist with the expected type and
     * nullability. Any mismatch throws RealmMigrationNeededException and names the first failing
     * field.
     */
    public static CachedBeaconActionsColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedBeaconActions")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedBeaconActions class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CachedBeaconActions");
        // The count must match exactly, so an extra column in the file fails here just as a
        // missing one does.
        if (table.getColumnCount() != 13) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The hard-coded bound of 13 is only valid because the count check above has already
        // passed.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The index lookups come before the per-field checks because the nullability checks below
        // read their column indexes from this object.
        final CachedBeaconActionsColumnInfo columnInfo = new CachedBeaconActionsColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Realm stores both int and long fields as INTEGER without recording the width, so this
        // check cannot tell the two apart.
        if (columnTypes.get("type") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'type' in existing Realm file.");
        }
        // A Java primitive cannot hold null, so a nullable column for this field is rejected.
        if (table.isColumnNullable(columnInfo.typeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'type' does support null values in the existing Realm file. Use corresponding boxed type for field 'type' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("typeString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'typeString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("typeString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'typeString' in existing Realm file.");
        }
        // String columns must be nullable, which matches initTable and the setNull path in the
        // String setters.
        if (!table.isColumnNullable(columnInfo.typeStringIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'typeString' is required. Either set @Required to field 'typeString' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("message") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'message' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.messageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'message' is required. Either set @Required to field 'message' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isLimited")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isLimited' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isLimited") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isLimited' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isLimitedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'isLimited' does support null values in the existing Realm file. Use corresponding boxed type for field 'isLimited' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("limitedSeconds")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'limitedSeconds' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("limitedSeconds") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'limitedSeconds' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.limitedSecondsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'limitedSeconds' does support null values in the existing Realm file. Use corresponding boxed type for field 'limitedSeconds' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isDelayed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isDelayed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isDelayed") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isDelayed' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isDelayedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'isDelayed' does support null values in the existing Realm file. Use corresponding boxed type for field 'isDelayed' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("delayedSeconds")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'delayedSeconds' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("delayedSeconds") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'delayedSeconds' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.delayedSecondsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'delayedSeconds' does support null values in the existing Realm file. Use corresponding boxed type for field 'delayedSeconds' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("URL")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'URL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("URL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'URL' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.URLIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'URL' is required. Either set @Required to field 'URL' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("pagePartId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pagePartId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pagePartId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'pagePartId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.pagePartIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pagePartId' does support null values in the existing Realm file. Use corresponding boxed type for field 'pagePartId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("pagePartType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pagePartType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pagePartType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'pagePartType' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.pagePartTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pagePartType' does support null values in the existing Realm file. Use corresponding boxed type for field 'pagePartType' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("subCollectionId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'subCollectionId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("subCollectionId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'subCollectionId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.subCollectionIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'subCollectionId' does support null values in the existing Realm file. Use corresponding boxed type for field 'subCollectionId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("detailViewId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'detailViewId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("detailViewId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'detailViewId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.detailViewIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'detailViewId' does support null values in the existing Realm file. Use corresponding boxed type for field 'detailViewId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("timeIntervalSinceLastAccess")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timeIntervalSinceLastAccess' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timeIntervalSinceLastAccess") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'timeIntervalSinceLastAccess' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.timeIntervalSinceLastAccessIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timeIntervalSinceLastAccess' does support null values in the existing Realm file. Use corresponding boxed type for field 'timeIntervalSinceLastAccess' or migrate using RealmObjectSchema.setNullable().");
        }

        return columnInfo;
    }

    /**
     * This is the same table name used literally in initTable and validateTable. Changing one
     * without the others breaks the table lookup.
     */
    public static String getTableName() {
        return "class_CachedBeaconActions";
    }

    /**
     * Returns the same shared read-only list on every call.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Fills a new row from a JSONObject, handling only the 13 known keys and ignoring any others.
     */
    public static CachedBeaconActions createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row is created before any JSON key is read. If a later key throws, the row already
        // exists in the current write transaction. A key that is absent leaves that column as the
        // new row had it.
        CachedBeaconActions obj = realm.createObject(CachedBeaconActions.class);
        // JSONObject.getInt() also accepts numeric strings and drops any fraction. For example,
        // 3.9 or "3.9" both store 3.
        if (json.has("type")) {
            // has() is also true for an explicit JSON null. isNull() separates that case.
            // Primitive columns reject null with an exception, while the three String columns
            // below store it as null.
            if (json.isNull("type")) {
                throw new IllegalArgumentException("Trying to set non-nullable field type to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$type(json.getInt("type"));
            }
        }
        if (json.has("typeString")) {
            if (json.isNull("typeString")) {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$typeString(null);
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$typeString(json.getString("typeString"));
            }
        }
        if (json.has("message")) {
            if (json.isNull("message")) {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$message(null);
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$message(json.getString("message"));
            }
        }
        if (json.has("isLimited")) {
            if (json.isNull("isLimited")) {
                throw new IllegalArgumentException("Trying to set non-nullable field isLimited to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$isLimited(json.getBoolean("isLimited"));
            }
        }
        if (json.has("limitedSeconds")) {
            if (json.isNull("limitedSeconds")) {
                throw new IllegalArgumentException("Trying to set non-nullable field limitedSeconds to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$limitedSeconds(json.getLong("limitedSeconds"));
            }
        }
        if (json.has("isDelayed")) {
            if (json.isNull("isDelayed")) {
                throw new IllegalArgumentException("Trying to set non-nullable field isDelayed to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$isDelayed(json.getBoolean("isDelayed"));
            }
        }
        if (json.has("delayedSeconds")) {
            if (json.isNull("delayedSeconds")) {
                throw new IllegalArgumentException("Trying to set non-nullable field delayedSeconds to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$delayedSeconds(json.getInt("delayedSeconds"));
            }
        }
        if (json.has("URL")) {
            if (json.isNull("URL")) {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$URL(null);
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$URL(json.getString("URL"));
            }
        }
        if (json.has("pagePartId")) {
            if (json.isNull("pagePartId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field pagePartId to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$pagePartId(json.getLong("pagePartId"));
            }
        }
        if (json.has("pagePartType")) {
            if (json.isNull("pagePartType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field pagePartType to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$pagePartType(json.getLong("pagePartType"));
            }
        }
        if (json.has("subCollectionId")) {
            if (json.isNull("subCollectionId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field subCollectionId to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$subCollectionId(json.getLong("subCollectionId"));
            }
        }
        if (json.has("detailViewId")) {
            if (json.isNull("detailViewId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field detailViewId to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$detailViewId(json.getLong("detailViewId"));
            }
        }
        if (json.has("timeIntervalSinceLastAccess")) {
            if (json.isNull("timeIntervalSinceLastAccess")) {
                throw new IllegalArgumentException("Trying to set non-nullable field timeIntervalSinceLastAccess to null.");
            } else {
                ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$timeIntervalSinceLastAccess(json.getDouble("timeIntervalSinceLastAccess"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new row. The reader must be positioned at the
     * start of that object.
     */
    public static CachedBeaconActions createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        CachedBeaconActions obj = realm.createObject(CachedBeaconActions.class);
        reader.beginObject();
        // Keys may arrive in any order. If a key repeats, its later value overwrites the earlier
        // one, because each occurrence calls the setter again.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader has already moved
                    // past this value if a caller catches the exception.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field type to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$type(reader.nextInt());
                }
            } else if (name.equals("typeString")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$typeString(null);
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$typeString(reader.nextString());
                }
            } else if (name.equals("message")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$message(null);
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$message(reader.nextString());
                }
            } else if (name.equals("isLimited")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field isLimited to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$isLimited(reader.nextBoolean());
                }
            } else if (name.equals("limitedSeconds")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field limitedSeconds to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$limitedSeconds(reader.nextLong());
                }
            } else if (name.equals("isDelayed")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field isDelayed to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$isDelayed(reader.nextBoolean());
                }
            } else if (name.equals("delayedSeconds")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field delayedSeconds to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$delayedSeconds(reader.nextInt());
                }
            } else if (name.equals("URL")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$URL(null);
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$URL(reader.nextString());
                }
            } else if (name.equals("pagePartId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field pagePartId to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$pagePartId(reader.nextLong());
                }
            } else if (name.equals("pagePartType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field pagePartType to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$pagePartType(reader.nextLong());
                }
            } else if (name.equals("subCollectionId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field subCollectionId to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$subCollectionId(reader.nextLong());
                }
            } else if (name.equals("detailViewId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field detailViewId to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$detailViewId(reader.nextLong());
                }
            } else if (name.equals("timeIntervalSinceLastAccess")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field timeIntervalSinceLastAccess to null.");
                } else {
                    ((CachedBeaconActionsRealmProxyInterface) obj).realmSet$timeIntervalSinceLastAccess(reader.nextDouble());
                }
            } else {
                // Unknown names are skipped along with their whole value, including nested objects
                // or arrays, so extra keys in the stream do not cause a failure.
                reader.skipValue();
            }
        }
        // endObject() succeeds only once every name/value pair has been consumed, which the loop
        // above ensures for both known and unknown keys.
        reader.endObject();
        return obj;
    }

    public static CachedBeaconActions copyOrUpdate(Realm realm, CachedBeaconActions object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The thread check runs before the path check. An object from another thread's Realm is
        // rejected even when it points to the same file. An object with no Realm bypasses both
        // checks and is copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a Realm with this path is returned unchanged and no row is
        // added. Any other object is copied into a new row.
        return object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())
                ? object : copy(realm, object, update, cache);
    }

    /**
     * Copies all 13 columns from the source into a newly created row of this Realm.
     */
    public static CachedBeaconActions copy(Realm realm, CachedBeaconActions newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Each call adds a new row. Copying the same source twice yields two rows, unless the
        // caller checks the cache first.
        CachedBeaconActions realmObject = realm.createObject(CachedBeaconActions.class);
        // The source is mapped to its new row before the fields are copied, so callers sharing
        // this cache can reuse the row instead of copying again.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$type(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$type());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$typeString(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$typeString());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$message(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$message());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$isLimited(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$isLimited());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$limitedSeconds(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$limitedSeconds());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$isDelayed(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$isDelayed());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$delayedSeconds(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$delayedSeconds());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$URL(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$URL());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$pagePartId(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$pagePartId());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$pagePartType(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$pagePartType());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$subCollectionId(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$subCollectionId());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$detailViewId(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$detailViewId());
        ((CachedBeaconActionsRealmProxyInterface) realmObject).realmSet$timeIntervalSinceLastAccess(((CachedBeaconActionsRealmProxyInterface) newObject).realmGet$timeIntervalSinceLastAccess());
        return realmObject;
    }

    /**
     * Builds a CachedBeaconActions holding copies of this row's 13 values. The cache keeps one
     * copy per source row within a walk.
     */
    public static CachedBeaconActions createDetachedCopy(CachedBeaconActions realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        CachedBeaconActions unmanagedObject;
        // Returns null both for a null row and when the walk has gone past maxDepth. For example,
        // with maxDepth 0, any call at currentDepth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (CachedBeaconActions)cachedObject.object;
            } else {
                unmanagedObject = (CachedBeaconActions)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new CachedBeaconActions();
            // The cache entry is stored before any field is copied, so a later visit to the same
            // row during this walk finds it instead of building a second copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$type(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$type());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$typeString(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$typeString());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$message(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$message());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$isLimited(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$isLimited());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$limitedSeconds(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$limitedSeconds());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$isDelayed(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$isDelayed());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$delayedSeconds(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$delayedSeconds());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$URL(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$URL());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$pagePartId(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$pagePartId());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$pagePartType(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$pagePartType());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$subCollectionId(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$subCollectionId());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$detailViewId(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$detailViewId());
        ((CachedBeaconActionsRealmProxyInterface) unmanagedObject).realmSet$timeIntervalSinceLastAccess(((CachedBeaconActionsRealmProxyInterface) realmObject).realmGet$timeIntervalSinceLastAccess());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // A deleted row or a closed Realm yields a placeholder string instead of letting the
        // getters below throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CachedBeaconActions = [");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{typeString:");
        // A null column and a stored string "null" print the same way.
        stringBuilder.append(realmGet$typeString() != null ? realmGet$typeString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{message:");
        stringBuilder.append(realmGet$message() != null ? realmGet$message() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isLimited:");
        stringBuilder.append(realmGet$isLimited());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{limitedSeconds:");
        stringBuilder.append(realmGet$limitedSeconds());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isDelayed:");
        stringBuilder.append(realmGet$isDelayed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{delayedSeconds:");
        stringBuilder.append(realmGet$delayedSeconds());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{URL:");
        stringBuilder.append(realmGet$URL() != null ? realmGet$URL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pagePartId:");
        stringBuilder.append(realmGet$pagePartId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pagePartType:");
        stringBuilder.append(realmGet$pagePartType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subCollectionId:");
        stringBuilder.append(realmGet$subCollectionId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{detailViewId:");
        stringBuilder.append(realmGet$detailViewId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeIntervalSinceLastAccess:");
        stringBuilder.append(realmGet$timeIntervalSinceLastAccess());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses only the Realm path, table name and row index, never field values. It
        // stays the same while the row's columns change, and it agrees with equals(), which
        // compares the same three parts.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // The usual 17/31 combination is used, and a null path or table name contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves. For example,
        // rowIndex 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3; for any
        // index below 2^32 the result is the index itself.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another instance of this exact proxy class can be equal. A plain
        // CachedBeaconActions holding identical values is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        CachedBeaconActionsRealmProxy aCachedBeaconActions = (CachedBeaconActionsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aCachedBeaconActions.proxyState.getRealm$realm().getPath();
        // This is a null-safe comparison: two null paths count as a match, while one null and one
        // non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aCachedBeaconActions.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last. Two proxies on the same row of the same table in the
        // same file are equal even if they are separate Java objects.
        if (proxyState.getRow$realm().getIndex() != aCachedBeaconActions.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Caches the index of each column for one table. This lets accessors avoid name lookups on
     * every get or set.
     */
    static final class CachedBeaconActionsColumnInfo extends ColumnInfo {
        public final long typeIndex;
        public final long typeStringIndex;
        public final long messageIndex;
        public final long isLimitedIndex;
        public final long limitedSecondsIndex;
        public final long isDelayedIndex;
        public final long delayedSecondsIndex;
        public final long URLIndex;
        public final long pagePartIdIndex;
        public final long pagePartTypeIndex;
        public final long subCollectionIdIndex;
        public final long detailViewIdIndex;
        public final long timeIntervalSinceLastAccessIndex;

        CachedBeaconActionsColumnInfo(String path, Table table) {
            // The capacity of 13 matches the number of columns put into the map below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(13);
            this.typeIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "type");
            indicesMap.put("type", this.typeIndex);
            this.typeStringIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "typeString");
            indicesMap.put("typeString", this.typeStringIndex);
            this.messageIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "message");
            indicesMap.put("message", this.messageIndex);
            this.isLimitedIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "isLimited");
            indicesMap.put("isLimited", this.isLimitedIndex);
            this.limitedSecondsIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "limitedSeconds");
            indicesMap.put("limitedSeconds", this.limitedSecondsIndex);
            this.isDelayedIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "isDelayed");
            indicesMap.put("isDelayed", this.isDelayedIndex);
            this.delayedSecondsIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "delayedSeconds");
            indicesMap.put("delayedSeconds", this.delayedSecondsIndex);
            this.URLIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "URL");
            indicesMap.put("URL", this.URLIndex);
            this.pagePartIdIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "pagePartId");
            indicesMap.put("pagePartId", this.pagePartIdIndex);
            this.pagePartTypeIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "pagePartType");
            indicesMap.put("pagePartType", this.pagePartTypeIndex);
            this.subCollectionIdIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "subCollectionId");
            indicesMap.put("subCollectionId", this.subCollectionIdIndex);
            this.detailViewIdIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "detailViewId");
            indicesMap.put("detailViewId", this.detailViewIdIndex);
            this.timeIntervalSinceLastAccessIndex = getValidColumnIndex(path, table, "CachedBeaconActions", "timeIntervalSinceLastAccess");
            indicesMap.put("timeIntervalSinceLastAccess", this.timeIntervalSinceLastAccessIndex);
            // The name-to-index map is handed to the base ColumnInfo after every index has been
            // resolved.
            setIndicesMap(indicesMap);
        }
    }

}
