package io.realm;

import java.util.Date;

/**
 * Each realmGet$ accessor here pairs with a realmSet$ of the same suffix and type, so rename or
 * retype both together.
 */
public interface CachedArticleRealmProxyInterface {

    String realmGet$url();
    String realmGet$language();
    String realmGet$title();
    String realmGet$author();
    String realmGet$preview();
    String realmGet$mediaURL();
    Date realmGet$dateFetched();

    void realmSet$url(String url);
    void realmSet$language(String language);
    void realmSet$title(String title);
    void realmSet$author(String author);
    void realmSet$preview(String preview);
    void realmSet$mediaURL(String mediaURL);
    void realmSet$dateFetched(Date date);

}
