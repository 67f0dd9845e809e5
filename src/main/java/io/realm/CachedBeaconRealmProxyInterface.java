package io.realm;

import com.caldara.tapwrench.models.cached.CachedBeaconActions;

public interface CachedBeaconRealmProxyInterface {

    String realmGet$UUID();
    int realmGet$major();
    int realmGet$minor();
    int realmGet$proximity();
    /**
     * proximity and triggerType are each kept as an int and as a String with separate setters.
     * Nothing here keeps the two in step.
     */
    String realmGet$proximityString();
    int realmGet$triggerType();
    String realmGet$triggerTypeString();
    double realmGet$radius();
    double realmGet$latitude();
    double realmGet$longitude();
    /**
     * actions is a to-many list of CachedBeaconActions, and its setter takes the same list type.
     */
    RealmList<CachedBeaconActions> realmGet$actions();


    void realmSet$UUID(String UUID);
    void realmSet$major(int major);
    void realmSet$minor(int minor);
    void realmSet$proximity(int proximity);
    void realmSet$proximityString(String proximityString);
    void realmSet$triggerType(int triggerType);
    void realmSet$triggerTypeString(String triggerTypeString);
    void realmSet$radius(double radius);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$actions(RealmList<CachedBeaconActions> actions);

}
