/*
 * Realm library module whose schema includes every model class of its library.
 */
package com.caldara.tapwrench.util;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class TWRealmModule {
}
