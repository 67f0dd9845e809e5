package io.realm;

import java.util.Date;

public interface CachedCustomContentRealmProxyInterface {

    long realmGet$id();
    Date realmGet$dateFetched();
    String realmGet$title();
    String realmGet$body();

    /**
     * id is a primitive long, so it has no null state.
     */
    void realmSet$id(long id);
    void realmSet$dateFetched(Date date);
    void realmSet$title(String title);
    void realmSet$body(String body);
}
