package com.caldara.tapwrench.util;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

import java.util.Calendar;
import java.util.Date;

public class TapWrenchRealmMigration implements RealmMigration {

    /**
     * Each block upgrades the schema by one version. Every guard uses <=, so a database at version
     * N runs all later blocks in order. For example, version 3 runs the blocks from v3 -> v4
     * through v10 -> v11. Blocks check before creating or altering, so a schema already in the
     * target shape passes through unchanged.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        //v0, v1 -> v2
        if (oldVersion <= 1) {
            // The class is created only if absent, so a schema that already holds it is left as
            // is.
            if (!realm.getSchema().contains("CachedEventCategory")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 2: Add CachedEventCategory.");
                realm.getSchema().create("CachedEventCategory")
                    .addField("id", long.class)
                    .addField("parentId", long.class)
                    .addField("name", String.class)
                    .addField("dateFetched", Date.class);
            }
            oldVersion++;
        }

        //v2 -> v3
        if (oldVersion <= 2) {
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
            if (!realm.getSchema().contains("CachedCustomContent")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 4: Add CachedCustomContent");
                realm.getSchema().create("CachedCustomContent")
                    .addField("id", long.class)
                    .addField("title", String.class)
                    .addField("body", String.class)
                    .addField("dateFetched", Date.class);
            } else if (!realm.getSchema().get("CachedCustomContent").hasField("dateFetched")) {
                // The class already exists here without dateFetched, so the field is added and
                // backfilled instead of recreating the class.
                Log.d("TapWrenchRealmMigration", "Migrate to version 4: Add dateFetched to CachedCustomContent");
                realm.getSchema().get("CachedCustomContent")
                    .addField("dateFetched", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Rows that existed before the field have no fetch time, so they get
                            // the migration time. This leaves no nulls for v8 to meet when it
                            // makes dateFetched non-nullable.
                            obj.set("dateFetched", Calendar.getInstance().getTime());
                        }
                    });
            }
            oldVersion++;
        }

        //v4 -> v5
        if (oldVersion <= 4) {
            Log.d("TapWrenchRealmMigration", "Migrate to version 5: Change PrimaryKey for CachedEvent realm object");
            // No earlier block creates CachedEvent, so it must already be in the schema at this
            // point.
            RealmObjectSchema postSchema = realm.getSchema().get("CachedEvent");
            // This step is skipped when eventPK exists, so running it again leaves the current key
            // alone.
            if (!postSchema.hasField("eventPK")) {
                postSchema.addField("eventPK", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject object) {
                            // The key is id, an underscore, then the Date.toString() text of
                            // startDateTime. For example, id 42 gives 42_ followed by that text,
                            // so rows that share an id but start at different times get distinct
                            // keys. The text follows the default time zone at migration time, and
                            // a null start gives 42_null.
                            object.set("eventPK", object.getLong("id") + "_" + object.getDate("startDateTime"));
                        }
                    });
                // A class holds a single primary key, so the old one is removed first. The
                // transform above must fill eventPK before it becomes the key, because key values
                // have to be unique.
                postSchema.removePrimaryKey();
                postSchema.addPrimaryKey("eventPK");
            }
            oldVersion++;
        }

        //v5 -> v6
        if(oldVersion <= 5) {
            // This repeats the v4 backfill for databases that passed v4 without gaining
            // dateFetched. CachedCustomContent exists by now, since v4 creates it when missing.
            Log.d("TapWrenchRealmMigration", "Migrate to version 6: Add dateFetched to CachedCustomContent if the field is missing");
            RealmObjectSchema postSchema = realm.getSchema().get("CachedCustomContent");
            if (!postSchema.hasField("dateFetched")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 6: Add dateFetched to CachedCustomContent");
                postSchema.addField("dateFetched", Date.class)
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
            Log.d("TapWrenchRealmMigration", "Migrate to version 7: Check for primaryKey");
            RealmObjectSchema postSchema = realm.getSchema().get("CachedCustomContent");
            // Keys are added only where missing, because a class that already has a primary key
            // cannot take another. v2, v3, v4 and v5 put these classes and the eventPK field in
            // place before this step.
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("id");
            }

            postSchema = realm.getSchema().get("CachedArticle");
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("url");
            }

            postSchema = realm.getSchema().get("CachedEvent");
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("eventPK");
            }

            postSchema = realm.getSchema().get("CachedEventCategory");
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("id");
            }
            oldVersion++;
        }

        //v7 -> v8
        if(oldVersion <= 7) {
            // Each field is switched only while it is nullable, so running this again changes
            // nothing. The result has to match the @Required fields of the model classes, or the
            // realm will not open against them.
            Log.d("TapWrenchRealmMigration", "Migrate to version 8: Set not nullable for all @Required fields");
            RealmObjectSchema postSchema;

            postSchema = realm.getSchema().get("CachedCustomContent");
            if (postSchema.isNullable("title")) {postSchema.setNullable("title", false);}
            if (postSchema.isNullable("body")) {postSchema.setNullable("body", false);}
            // Rows present when dateFetched was added were backfilled in v4 or v6.
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}


            postSchema = realm.getSchema().get("CachedArticle");
            if (postSchema.isNullable("author")) {postSchema.setNullable("author", false);}
            if (postSchema.isNullable("title")) {postSchema.setNullable("title", false);}
            if (postSchema.isNullable("preview")) {postSchema.setNullable("preview", false);}
            if (postSchema.isNullable("mediaURL")) {postSchema.setNullable("mediaURL", false);}
            if (postSchema.isNullable("language")) {postSchema.setNullable("language", false);}
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}

            postSchema = realm.getSchema().get("CachedEvent");
            if (postSchema.isNullable("subject")) {postSchema.setNullable("subject", false);}
            if (postSchema.isNullable("detail")) {postSchema.setNullable("detail", false);}
            if (postSchema.isNullable("locationText")) {postSchema.setNullable("locationText", false);}
            if (postSchema.isNullable("state")) {postSchema.setNullable("state", false);}
            if (postSchema.isNullable("startDateTime")) {postSchema.setNullable("startDateTime", false);}
            if (postSchema.isNullable("endDateTime")) {postSchema.setNullable("endDateTime", false);}
            if (postSchema.isNullable("recurrenceRule")) {postSchema.setNullable("recurrenceRule", false);}
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}

            postSchema = realm.getSchema().get("CachedEventCategory");
            if (postSchema.isNullable("name")) {postSchema.setNullable("name", false);}
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}

            oldVersion++;
        }

        //v8 -> v9
        if(oldVersion <= 8) {
            Log.d("TapWrenchRealmMigration", "Migrate to version 9");

            //add CachedBeacon
            if (!realm.getSchema().contains("CachedBeacon")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 9: Add CachedBeacon");
                // Boxed types make these fields nullable. v10 drops and recreates this class and
                // CachedBeaconActions, so this shape lasts only until then.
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
            Log.d("TapWrenchRealmMigration", "Migrate to version 10");
            RealmObjectSchema postSchema;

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

            Log.d("TapWrenchRealmMigration", "CachedBeaconActions: set nullable for Boxed typed fields");
            postSchema = realm.getSchema().get("CachedBeaconActions");
            // Strings added without the REQUIRED attribute are already nullable, so these checks
            // act only if that default does not hold.
            if (!postSchema.isNullable("typeString")) {postSchema.setNullable("typeString", true);}
            if (!postSchema.isNullable("message")) {postSchema.setNullable("message", true);}
            if (!postSchema.isNullable("URL")) {postSchema.setNullable("URL", true);}
            // Kept so the new CachedBeacon can link its actions list to this schema.
            RealmObjectSchema actionsSchema = postSchema;

            //drop CachedBeacon table if exists
            if (realm.getSchema().contains("CachedBeacon")) {
                Log.d("TapWrenchRealmMigration", "Drop Table CachedBeacon");
                realm.getSchema().remove("CachedBeacon");
            }
            //add CachedBeacon
            Log.d("TapWrenchRealmMigration", "Migrate to version 10: Add CachedBeacon");
            // Created unconditionally, because the check above has already removed any earlier
            // version.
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

            Log.d("TapWrenchRealmMigration", "CachedBeacon: set nullable for Boxed typed fields");
            postSchema = realm.getSchema().get("CachedBeacon");
            if (!postSchema.isNullable("triggerTypeString")) {postSchema.setNullable("triggerTypeString", true);}
            if (!postSchema.isNullable("proximityString")) {postSchema.setNullable("proximityString", true);}
            if (!postSchema.isNullable("UUID")) {postSchema.setNullable("UUID", true);}

            oldVersion++;
        }

        //v10 -> v11
        if (oldVersion <= 10) {
            // Rebuilds these three classes for any database that lacks them. It then reapplies the
            // v7 keys and the v8 non-null rules, so both paths end in the same shape.
            Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedCustomContent, CachedEvent and CachedEventCategory if they're missing.");
            RealmObjectSchema postSchema;

            //CachedCustomContent
            if (!realm.getSchema().contains("CachedCustomContent")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedCustomContent");
                realm.getSchema().create("CachedCustomContent")
                        .addField("id", long.class)
                        .addField("title", String.class)
                        .addField("body", String.class)
                        .addField("dateFetched", Date.class);
            }

            postSchema = realm.getSchema().get("CachedCustomContent");
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("id");
            }

            if (postSchema.isNullable("title")) {postSchema.setNullable("title", false);}
            if (postSchema.isNullable("body")) {postSchema.setNullable("body", false);}
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}

            //CachedEventCategory
            if (!realm.getSchema().contains("CachedEventCategory")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedEventCategory.");
                realm.getSchema().create("CachedEventCategory")
                        .addField("id", long.class)
                        .addField("parentId", long.class)
                        .addField("name", String.class)
                        .addField("dateFetched", Date.class);
            }

            postSchema = realm.getSchema().get("CachedEventCategory");
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("id");
            }

            if (postSchema.isNullable("name")) {postSchema.setNullable("name", false);}
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}

            // Kept for the categories list below, which is why CachedEventCategory must be settled
            // before CachedEvent.
            RealmObjectSchema categorySchema = postSchema;

            //CachedEvent
            if (!realm.getSchema().contains("CachedEvent")) {
                Log.d("TapWrenchRealmMigration", "Migrate to version 11: Add CachedEvent");
                // A CachedEvent created here is keyed on eventPK directly, without the v5
                // transform. The class starts empty, so no key values need filling.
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

            postSchema = realm.getSchema().get("CachedEvent");
            if(!postSchema.hasPrimaryKey()) {
                postSchema.addPrimaryKey("eventPK");
            }

            if (postSchema.isNullable("subject")) {postSchema.setNullable("subject", false);}
            if (postSchema.isNullable("detail")) {postSchema.setNullable("detail", false);}
            if (postSchema.isNullable("locationText")) {postSchema.setNullable("locationText", false);}
            if (postSchema.isNullable("state")) {postSchema.setNullable("state", false);}
            if (postSchema.isNullable("startDateTime")) {postSchema.setNullable("startDateTime", false);}
            if (postSchema.isNullable("endDateTime")) {postSchema.setNullable("endDateTime", false);}
            if (postSchema.isNullable("recurrenceRule")) {postSchema.setNullable("recurrenceRule", false);}
            if (postSchema.isNullable("dateFetched")) {postSchema.setNullable("dateFetched", false);}
            if (postSchema.isNullable("eventPK")) {postSchema.setNullable("eventPK", false);}
            if (!postSchema.hasField("eventSeriesID")) {postSchema.addField("eventSeriesID", int.class).addField("isAllDay", boolean.class).addField("isPrivate", boolean.class);}

            postSchema = realm.getSchema().get("CachedArticle");
            if (postSchema.isNullable("url")) {postSchema.setNullable("url", false);}

            oldVersion++;
        }
    }
}
