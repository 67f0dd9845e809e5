/*
 * Upgrades a Realm database schema one step at a time toward version 11, working on the dynamic
 * schema rather than generated model classes. Each block handles one version step and runs only
 * when oldVersion is at or below that step's source version. Each block then increments
 * oldVersion, so the following blocks run in sequence and an old database passes through every
 * later step. Most steps first check whether a class, field, primary key or nullability already
 * matches before changing it, so a schema that already has some of these changes passes through
 * without conflicting calls. newVersion is never read, so every block at or past oldVersion runs
 * whatever the requested target is.
 */
package com.caldara.tapwrench.util;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

import java.util.Calendar;
import java.util.Date;

/**
 * Realm calls migrate when the stored schema version is lower than the configured one; the class
 * keeps no fields, so every call starts only from the versions it is given.
 */
public class TapWrenchRealmMigration implements RealmMigration {

    /**
     * Blocks are ordered by source version and must stay that way, because each later step assumes
     * the classes and fields that earlier steps created.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        //v0, v1 -> v2
        if (oldVersion <= 1) {
            // Guarded because the class may already exist, for example in a database created from
            // the current models; create is only called for a name the schema lacks.
            if (!realm.getSchema().contains("CachedEventCategory")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 2: Add CachedEventCategory.");
                realm.getSchema().create("CachedEventCategory")
                    .addField("id", long.class)
                    .addField("parentId", long.class)
                    .addField("name", String.class)
                    .addField("dateFetched", Date.class);
            }
            // The increment runs whether or not anything changed, and that is what lets the next
            // block run; e.g. oldVersion 1 becomes 2 and the v2->v3 block then matches.
            oldVersion++;
        }

        //v2 -> v3
        if (oldVersion <= 2) {
            // The String and Date fields start nullable; the v7->v8 step makes all but url
            // required, and url is made required in the v10->v11 step after becoming the primary
            // key in v6->v7.
            if (!realm.getSchema().contains("CachedArticle")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 3: Add CachedArticle.");
                realm.getSchema().create("CachedArticle")
                        .addField("url", String.class)
                        .addField("author", String.class)
                        .addField("title", String.class)
                        .addField("preview", String.class)
                        .addField("mediaURL", String.class)
                        .addField("language", String.class)
                        .addField("dateFetched", Date.class);
            }
            oldVersion++;
        }

        //v3 -> v4
        if (oldVersion <= 3) {
            // Two cases: a missing class is created already holding dateFetched, while an existing
            // class without that field gets it added and backfilled below.
            if (!realm.getSchema().contains("CachedCustomContent")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 4: Add CachedCustomContent");
                realm.getSchema().create("CachedCustomContent")
                    .addField("id", long.class)
                    .addField("title", String.class)
                    .addField("body", String.class)
                    .addField("dateFetched", Date.class);
            } else if (!realm.getSchema().get("CachedCustomContent").hasField("dateFetched")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 4: Add dateFetched to CachedCustomContent");
                realm.getSchema().get("CachedCustomContent")
                    .addField("dateFetched", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Each existing row gets the current time, read separately per row, so
                            // no row is left with a null dateFetched before later steps make the
                            // field required.
                            obj.set("dateFetched", Calendar.getInstance().getTime());
                        }
                    });
            }
            oldVersion++;
        }

        //v4 -> v5
        if (oldVersion <= 4) {
            // Replaces the CachedEvent key with a composite string, so rows that share an id but
            // differ in start time get distinct keys.
            Log.d("TapWrenchRealmMigration", "Migrate to version 5: Change PrimaryKey for CachedEvent realm object");
            RealmObjectSchema objectSchema = realm.getSchema().get("CachedEvent");
            // Skipped entirely when eventPK already exists, which leaves that schema's key
            // unchanged.
            if (!objectSchema.hasField("eventPK")) {
                objectSchema.addField("eventPK", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject object) {
                            // Concatenation uses the Date's toString text, and a null start
                            // becomes the text null; e.g. id 42 yields 42_ followed by that text.
                            object.set("eventPK", object.getLong("id") + "_" + object.getDate("startDateTime"));
                        }
                    });
                // The column is filled before it becomes the key, and the old key is removed first
                // because a class holds only one primary key.
                objectSchema.removePrimaryKey();
                objectSchema.addPrimaryKey("eventPK");
            }
            // Incremented even when eventPK already existed, so the v5->v6 block still runs.
            oldVersion++;
        }

        //v5 -> v6
        if(oldVersion <= 5) {
            // Repeats the dateFetched backfill for databases stored at version 4 or 5, which skip
            // the v3->v4 block; for databases that ran that block the field already exists and
            // this does nothing.
            Log.d("TapWrenchRealmMigration", "Migrate to version 6: Add dateFetched to CachedCustomContent if the field is missing");
            RealmObjectSchema objectSchema = realm.getSchema().get("CachedCustomContent");
            if (!objectSchema.hasField("dateFetched")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 6: Add dateFetched to CachedCustomContent");
                objectSchema.addField("dateFetched", Date.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject obj) {
                                    obj.set("dateFetched", Calendar.getInstance().getTime());
                                }
                            });
            }
            oldVersion++;
        }

        //v6 -> v7
        if(oldVersion <= 6) {
            // Each of the four cached classes gets a key only if it has none, so keys set earlier,
            // such as eventPK from the v4->v5 step, are kept.
            Log.d("TapWrenchRealmMigration", "Migrate to version 7: Check for primaryKey");
            RealmObjectSchema objectSchema = realm.getSchema().get("CachedCustomContent");
            if(!objectSchema.hasPrimaryKey()) {
                // Precondition: id values are distinct across existing rows, since a primary key
                // column cannot hold duplicates; the same holds for url and eventPK below.
                objectSchema.addPrimaryKey("id");
            }

            objectSchema = realm.getSchema().get("CachedArticle");
            if(!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("url");
            }

            objectSchema = realm.getSchema().get("CachedEvent");
            if(!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("eventPK");
            }

            objectSchema = realm.getSchema().get("CachedEventCategory");
            if(!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("id");
            }
            oldVersion++;
        }

        //v7 -> v8
        if(oldVersion <= 7) {
            // Each field is made required only if it is currently nullable, so running this
            // against an already strict schema changes nothing; v10->v11 reapplies the same flags
            // and adds eventPK and url.
            Log.d("TapWrenchRealmMigration", "Migrate to version 8: Set not nullable for all @Required fields");
            RealmObjectSchema objectSchema;

            objectSchema = realm.getSchema().get("CachedCustomContent");
            if (objectSchema.isNullable("title")) {objectSchema.setNullable("title", false);}
            if (objectSchema.isNullable("body")) {objectSchema.setNullable("body", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}


            objectSchema = realm.getSchema().get("CachedArticle");
            if (objectSchema.isNullable("author")) {objectSchema.setNullable("author", false);}
            if (objectSchema.isNullable("title")) {objectSchema.setNullable("title", false);}
            if (objectSchema.isNullable("preview")) {objectSchema.setNullable("preview", false);}
            if (objectSchema.isNullable("mediaURL")) {objectSchema.setNullable("mediaURL", false);}
            if (objectSchema.isNullable("language")) {objectSchema.setNullable("language", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}

            objectSchema = realm.getSchema().get("CachedEvent");
            if (objectSchema.isNullable("subject")) {objectSchema.setNullable("subject", false);}
            if (objectSchema.isNullable("detail")) {objectSchema.setNullable("detail", false);}
            if (objectSchema.isNullable("locationText")) {objectSchema.setNullable("locationText", false);}
            if (objectSchema.isNullable("state")) {objectSchema.setNullable("state", false);}
            if (objectSchema.isNullable("startDateTime")) {objectSchema.setNullable("startDateTime", false);}
            if (objectSchema.isNullable("endDateTime")) {objectSchema.setNullable("endDateTime", false);}
            if (objectSchema.isNullable("recurrenceRule")) {objectSchema.setNullable("recurrenceRule", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}

            objectSchema = realm.getSchema().get("CachedEventCategory");
            if (objectSchema.isNullable("name")) {objectSchema.setNullable("name", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}

            oldVersion++;
        }

        //v8 -> v9
        if(oldVersion <= 8) {
            // Adds the two beacon classes with boxed Integer, Double, Boolean and Long fields,
            // which Realm stores as nullable columns; the next step discards both and rebuilds
            // them with primitives.
            Log.d("TapWrenchRealmMigration", "Migrate to version 9");

            //add CachedBeacon
            if (!realm.getSchema().contains("CachedBeacon")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 9: Add CachedBeacon");
                realm.getSchema().create("CachedBeacon")
                        .addField("proximity", Integer.class)
                        .addField("proximityString", String.class)
                        .addField("major", Integer.class)
                        .addField("minor", Integer.class)
                        .addField("UUID", String.class)
                        .addField("latitude", Double.class)
                        .addField("longitude", Double.class)
                        .addField("radius", Double.class);
            }

            //add CachedBeaconActions
            if (!realm.getSchema().contains("CachedBeaconActions")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 9: Add CachedBeaconActions");
                realm.getSchema().create("CachedBeaconActions")
                        .addField("type", Integer.class)
                        .addField("typeString", String.class)
                        .addField("message", String.class)
                        .addField("isLimited", Boolean.class)
                        .addField("limitedSeconds", Long.class)
                        .addField("isDelayed", Boolean.class)
                        .addField("delayedSeconds", Long.class)
                        .addField("URL", String.class)
                        .addField("pagePartId", Long.class)
                        .addField("pagePartType", Long.class)
                        .addField("subCollectionId", Long.class)
                        .addField("detailViewId", Long.class)
                        .addField("timeIntervalSinceLastAccess", Double.class);
            }
            oldVersion++;
        }

        //v9 -> v10
        if (oldVersion <= 9) {
            // Unlike the earlier steps this one is destructive: both beacon classes are removed
            // and recreated, so any beacon rows stored under the v9 layout are lost.
            Log.d("TapWrenchRealmMigration", "Migrate to version 10");
            RealmObjectSchema objectSchema;

            //drop CachedBeaconActions table if exists
            if (realm.getSchema().contains("CachedBeaconActions")) {
                Log.d("TapWrenchRealmMigration", "Drop Table CachedBeaconActions");
                realm.getSchema().remove("CachedBeaconActions");
            }

            //add CachedBeaconActions
            realm.getSchema().create("CachedBeaconActions")
                    .addField("type", int.class)
                    .addField("typeString", String.class)
                    .addField("message", String.class)
                    .addField("isLimited", boolean.class)
                    .addField("limitedSeconds", long.class)
                    .addField("isDelayed", boolean.class)
                    .addField("delayedSeconds", int.class)
                    .addField("URL", String.class)
                    .addField("pagePartId", long.class)
                    .addField("pagePartType", long.class)
                    .addField("subCollectionId", long.class)
                    .addField("detailViewId", long.class)
                    .addField("timeIntervalSinceLastAccess", double.class);

            // Only the String fields are forced nullable; the int, long, boolean and double fields
            // stay required, and each call is guarded so a field that is already nullable is left
            // alone.
            Log.d("TapWrenchRealmMigration", "CachedBeaconActions: set nullable for Boxed typed fields");
            objectSchema = realm.getSchema().get("CachedBeaconActions");
            if (!objectSchema.isNullable("typeString")) {objectSchema.setNullable("typeString", true);}
            if (!objectSchema.isNullable("message")) {objectSchema.setNullable("message", true);}
            if (!objectSchema.isNullable("URL")) {objectSchema.setNullable("URL", true);}
            // Kept so the CachedBeacon class created below can link to it through its actions
            // list, which needs the target class to exist first.
            RealmObjectSchema actionsSchema = objectSchema;

            //drop CachedBeacon table if exists
            if (realm.getSchema().contains("CachedBeacon")) {
                Log.d("TapWrenchRealmMigration", "Drop Table CachedBeacon");
                realm.getSchema().remove("CachedBeacon");
            }
            //add CachedBeacon
            Log.d("TapWrenchRealmMigration", "Migrate to version 10: Add CachedBeacon");
            realm.getSchema().create("CachedBeacon")
                    .addField("triggerType", int.class)
                    .addField("triggerTypeString", String.class)
                    .addField("proximity", int.class)
                    .addField("proximityString", String.class)
                    .addField("major", int.class)
                    .addField("minor", int.class)
                    .addField("UUID", String.class)
                    .addField("latitude", double.class)
                    .addField("longitude", double.class)
                    .addField("radius", double.class)
                    .addRealmListField("actions", actionsSchema);

            // The same nullability rule as for the actions class applies here: only the three
            // String fields are forced nullable.
            Log.d("TapWrenchRealmMigration", "CachedBeacon: set nullable for Boxed typed fields");
            objectSchema = realm.getSchema().get("CachedBeacon");
            if (!objectSchema.isNullable("triggerTypeString")) {objectSchema.setNullable("triggerTypeString", true);}
            if (!objectSchema.isNullable("proximityString")) {objectSchema.setNullable("proximityString", true);}
            if (!objectSchema.isNullable("UUID")) {objectSchema.setNullable("UUID", true);}

            oldVersion++;
        }

        //v10 -> v11
        if (oldVersion <= 10) {
            // Rebuilds any of the three classes a database lacks at this point, then reapplies
            // primary keys and required flags to each, whether created here or not, so code after
            // this block can rely on their shape.
            Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedCustomContent, CachedEvent and CachedEventCategory if they're missing.");
            RealmObjectSchema objectSchema;

            //CachedCustomContent
            if (!realm.getSchema().contains("CachedCustomContent")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedCustomContent");
                realm.getSchema().create("CachedCustomContent")
                        .addField("id", long.class)
                        .addField("title", String.class)
                        .addField("body", String.class)
                        .addField("dateFetched", Date.class);
            }

            // get is called after the optional create, so objectSchema refers to the class in
            // either case.
            objectSchema = realm.getSchema().get("CachedCustomContent");
            if(!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("id");
            }

            if (objectSchema.isNullable("title")) {objectSchema.setNullable("title", false);}
            if (objectSchema.isNullable("body")) {objectSchema.setNullable("body", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}

            //CachedEventCategory
            if (!realm.getSchema().contains("CachedEventCategory")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedEventCategory.");
                realm.getSchema().create("CachedEventCategory")
                        .addField("id", long.class)
                        .addField("parentId", long.class)
                        .addField("name", String.class)
                        .addField("dateFetched", Date.class);
            }

            objectSchema = realm.getSchema().get("CachedEventCategory");
            if(!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("id");
            }

            if (objectSchema.isNullable("name")) {objectSchema.setNullable("name", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}

            // Captured before CachedEvent is created, because its categories list field links to
            // CachedEventCategory and needs that schema object.
            RealmObjectSchema categorySchema = objectSchema;

            //CachedEvent
            if (!realm.getSchema().contains("CachedEvent")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedEvent");
                realm.getSchema().create("CachedEvent")
                        .addField("eventPK", String.class)
                        .addField("id", long.class)
                        .addField("pagePartId", long.class)
                        .addField("subject", String.class)
                        .addField("detail", String.class)
                        .addField("locationText", String.class)
                        .addField("state", String.class)
                        .addField("recurrenceRule", String.class)
                        .addField("latitude", double.class)
                        .addField("longitude", double.class)
                        .addField("distanceInMiles", double.class)
                        .addField("endDateTime", Date.class)
                        .addField("startDateTime", Date.class)
                        .addField("dateFetched", Date.class)
                        .addRealmListField("categories", categorySchema);
            }

            objectSchema = realm.getSchema().get("CachedEvent");
            if(!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("eventPK");
            }

            if (objectSchema.isNullable("subject")) {objectSchema.setNullable("subject", false);}
            if (objectSchema.isNullable("detail")) {objectSchema.setNullable("detail", false);}
            if (objectSchema.isNullable("locationText")) {objectSchema.setNullable("locationText", false);}
            if (objectSchema.isNullable("state")) {objectSchema.setNullable("state", false);}
            if (objectSchema.isNullable("startDateTime")) {objectSchema.setNullable("startDateTime", false);}
            if (objectSchema.isNullable("endDateTime")) {objectSchema.setNullable("endDateTime", false);}
            if (objectSchema.isNullable("recurrenceRule")) {objectSchema.setNullable("recurrenceRule", false);}
            if (objectSchema.isNullable("dateFetched")) {objectSchema.setNullable("dateFetched", false);}
            if (objectSchema.isNullable("eventPK")) {objectSchema.setNullable("eventPK", false);}
            // eventSeriesID alone decides whether all three fields are added, so a class that has
            // it is taken to have isAllDay and isPrivate as well; addField returns the schema,
            // which allows the chain.
            if (!objectSchema.hasField("eventSeriesID")) {objectSchema.addField("eventSeriesID", int.class).addField("isAllDay", boolean.class).addField("isPrivate", boolean.class);}

            // CachedArticle is not created in this block, so it must already exist; its url key is
            // made required here, the one field the v7->v8 step left out.
            objectSchema = realm.getSchema().get("CachedArticle");
            if (objectSchema.isNullable("url")) {objectSchema.setNullable("url", false);}

            oldVersion++;
        }
    }
}
