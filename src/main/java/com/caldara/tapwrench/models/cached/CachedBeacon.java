/*
 * Caches beacon definitions and their actions in Realm, building both from JSON. cacheBeacon first
 * builds the action list through cacheBeaconActions, then parses the beacon itself and copies the
 * pair into Realm in a second transaction. The JSON constructor reads every key in its own try, so
 * a missing or mistyped key leaves that one field at its default and the rest still load. The
 * query helpers find beacons by UUID, major and minor, and list distinct majors.
 */
package com.caldara.tapwrench.models.cached;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedBeacon extends RealmObject {
    public static final int TRIGGER_TYPE_ENTERS = 1;
    public static final int TRIGGER_TYPE_EXITS = 2;
    public static final int TRIGGER_TYPE_COMESNEAR = 3;

    public static final int TYPE_MONITORED = 0;
    public static final int TYPE_RANGING = 1;

    /**
     * Queries below use the string "UUID" as the field name, so renaming this field also means
     * changing those query strings.
     */
    private String proximityString, UUID, triggerTypeString;
    private int proximity = 0, major = 0, minor = 0;
    private int triggerType = 0;
    private double latitude = 0, longitude = 0, radius = 0;

    private RealmList<CachedBeaconActions> actions;

    public CachedBeacon() {

    }

    /**
     * Each field has its own try block, so one bad key only loses that field; for example, a
     * missing "Major" leaves major at 0 while "Minor" is still read.
     */
    public CachedBeacon(JSONObject jsonObject) {
        this();

        try {
            triggerType = jsonObject.getInt("TriggerType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // sanitize stores an empty string as null, so an empty value and a missing key both
            // end up null.
            triggerTypeString = sanitize(jsonObject.getString("TriggerTypeString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            proximity = jsonObject.getInt("Proximity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            proximityString = sanitize(jsonObject.getString("ProximityString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            major = jsonObject.getInt("Major");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            minor = jsonObject.getInt("Minor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            UUID = sanitize(jsonObject.getString("UUID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            latitude = jsonObject.getDouble("Latitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            longitude = jsonObject.getDouble("Longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            radius = jsonObject.getDouble("Radius");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The actions are built before this transaction opens, because cacheBeaconActions opens its
     * own transactions on the same Realm.
     */
    public static void cacheBeacon(JSONObject beaconJSON) {
        RealmList<CachedBeaconActions> actions = cacheBeaconActions(beaconJSON);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        CachedBeacon cachedBeacon = new CachedBeacon(beaconJSON);
        cachedBeacon.setActions(actions);
        // copyToRealm also copies the beacon's unmanaged action list. The class has no primary
        // key, so every call adds new rows, and caching the same beacon twice leaves duplicates
        // unless cleanCache runs first.
        realm.copyToRealm(cachedBeacon);

        realm.commitTransaction();

    }

    /**
     * Returns an unmanaged list that is only persisted when the owning beacon is copied into
     * Realm. If the "Actions" key is missing, the exception is caught and an empty list comes
     * back.
     */
    public static RealmList<CachedBeaconActions> cacheBeaconActions(JSONObject object) {
        Realm realm = Realm.getDefaultInstance();

        RealmList<CachedBeaconActions> cachedBeaconActions = new RealmList<>();

        try {
            JSONArray array = object.getJSONArray("Actions");

            // If an element is not an object, getJSONObject throws before any transaction opens,
            // and the list keeps only the actions parsed so far. For three elements where the
            // second is bad, the list holds one action.
            for (int i = 0; i < array.length(); i++) {
                JSONObject dict = array.getJSONObject(i);
                realm.beginTransaction();
                CachedBeaconActions cachedBeaconAction = new CachedBeaconActions(dict);
                cachedBeaconActions.add(cachedBeaconAction);
                realm.commitTransaction();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cachedBeaconActions;
    }

    public static void cleanCache() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Removes every cached beacon in one transaction; action rows stored with them are not
        // included in this query.
        RealmResults<CachedBeacon> cachedBeacons = realm.where(CachedBeacon.class).findAll();
        cachedBeacons.deleteAllFromRealm();

        realm.commitTransaction();
    }

    /**
     * Builds the list in the order majors are first seen and skips repeats with contains, so
     * majors 5, 7, 5 give ["5", "7"].
     */
    public static ArrayList<String> getUniqueMajors() {
        ArrayList<String> majors = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<CachedBeacon> cachedBeacons = realm.where(CachedBeacon.class)
                .notEqualTo("UUID", "")
                .findAll();

        for (CachedBeacon cachedBeacon : cachedBeacons) {
            String monitoredRegionMajor = String.valueOf(cachedBeacon.getMajor());

            if (!majors.contains(monitoredRegionMajor)) {
                Log.d("CachedBeacon", "Major added: "+monitoredRegionMajor);
                majors.add(monitoredRegionMajor);
            }

        }

        return majors;
    }

    /**
     * Matches on the exact UUID string; java.util.UUID.toString() gives lowercase hex, and equalTo
     * is case-sensitive, so a UUID stored in uppercase will not match.
     */
    public static void reactToNearestBeacon(java.util.UUID uuid, int major, int minor) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<CachedBeacon> cachedBeacons = realm.where(CachedBeacon.class)
                .equalTo("UUID", uuid.toString())
                .equalTo("major", major)
                .equalTo("minor", minor)
                .findAll();

        if (cachedBeacons.size() > 0) {
            CachedBeacon cachedBeacon;
            cachedBeacon = cachedBeacons.get(0);


        }


    }

    /**
     * Turns both null and "" into null and returns any other string unchanged.
     */
    public static String sanitize(String string) {
        if (string == null || string.length() == 0)
            return null;
        else
            return string;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public String getProximityString() {
        return proximityString;
    }

    public void setProximityString(String proximityString) {
        this.proximityString = proximityString;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public RealmList<CachedBeaconActions> getActions() {
        return actions;
    }

    /**
     * cacheBeacon calls this on an unmanaged beacon before the copy; on a managed beacon it would
     * have to run inside a write transaction.
     */
    public void setActions(RealmList<CachedBeaconActions> actions) {
        this.actions = actions;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public String getTriggerTypeString() {
        return triggerTypeString;
    }

    public void setTriggerTypeString(String triggerTypeString) {
        this.triggerTypeString = triggerTypeString;
    }
}
