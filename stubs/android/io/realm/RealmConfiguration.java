// Stand-in for Realm's io.realm.RealmConfiguration: where the stand-in store lives (the app's files directory),
// its schema version and its migration. The module is checked for @RealmModule; every model class is accepted.
package io.realm;

import android.content.Context;

import io.realm.annotations.RealmModule;

import java.io.File;

public class RealmConfiguration {
    final File directory;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private final File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder(Context context) {
            directory = context.getFilesDir();
        }

        public Builder modules(Object baseModule) {
            if (baseModule == null || !baseModule.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException(baseModule + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
