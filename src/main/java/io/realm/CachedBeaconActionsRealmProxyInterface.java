package io.realm;

public interface CachedBeaconActionsRealmProxyInterface {

    /**
     * The int, long, double and boolean accessors use primitives and cannot hold null. Only the
     * String ones can.
     */
    int realmGet$type();
    int realmGet$delayedSeconds();
    boolean realmGet$isDelayed();
    boolean realmGet$isLimited();
    long realmGet$detailViewId();
    long realmGet$limitedSeconds();
    double realmGet$timeIntervalSinceLastAccess();
    String realmGet$typeString();
    String realmGet$URL();
    String realmGet$message();

    void realmSet$type(int type);
    void realmSet$delayedSeconds(int delayedSeconds);
    void realmSet$isDelayed(boolean isDelayed);
    void realmSet$isLimited(boolean isLimited);
    void realmSet$detailViewId(long detailViewId);
    void realmSet$limitedSeconds(long limitedSeconds);
    void realmSet$timeIntervalSinceLastAccess(double timeIntervalSinceLastAccess);
    void realmSet$typeString(String typeString);
    void realmSet$URL(String URL);
    void realmSet$message(String message);

    /**
     * The page-part accessors are all long and form a second getter/setter group. Each getter
     * still needs its matching setter below.
     */
    long realmGet$pagePartId();
    long realmGet$subCollectionId();
    long realmGet$pagePartType();

    void realmSet$pagePartId(long pagePartId);
    void realmSet$subCollectionId(long subCollectionId);
    void realmSet$pagePartType(long pagePartType);
}
