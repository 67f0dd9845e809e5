/*
 * Application-wide hub that sets up Realm, a Volley queue and notification services at start,
 * refreshes the downloaded site config in a background task that then starts Airship push, and
 * turns cached beacon actions into notifications. postNotification and
 * showNotificationPopupWithText both hand a listener to retrieveNotificationIntent. That method
 * picks a target screen from the beacon's first action, sometimes after a network fetch, and calls
 * the listener back. The listener then posts a system notification or a foreground dialog and
 * deletes the beacon from Realm. Target screens get their module through the shared currentModule
 * field, which is set just before the intent is handed over, while notificationNumber supplies
 * notification IDs and advances on each build and each schedule.
 */
package com.caldara.tapwrench;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.cached.CachedBeacon;
import com.caldara.tapwrench.models.cached.CachedBeaconActions;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ForegroundNotificationDialog;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.NotificationPublisher;
import com.caldara.tapwrench.util.TWRealmModule;
import com.caldara.tapwrench.util.TapWrenchRealmMigration;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TapWrenchApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static TapWrenchApplication instance;
    
    /**
     * a singleton instance of the application class.
     */
    public static TapWrenchApplication getInstance() {
        return instance;
    }

    private NotificationManager notificationManager;
    /**
     * Counter used as the notification ID; the synchronized accessors read and advance it under
     * the instance lock, though postNotification reads the field directly.
     */
    private int notificationNumber = 0;
    private int smallIconResId;
    private int largeIconResId;
    /**
     * The foreground dialog shown last; it is kept so that a new popup can dismiss it first.
     */
    ForegroundNotificationDialog notificationPopup;
    /**
     * Module for the next screen to be opened; each prepare method overwrites it before handing
     * over its intent.
     */
    public ModuleConfig currentModule;
    public RequestQueue requestQueue;
    private BaseActivity currentActivity;

    public void onCreate() {
        super.onCreate();
        instance = this;

        // Loads the config already on the device; the one downloaded below is used from the next
        // start.
        AppConfig.load(this);

        // Schema version given to Realm; when it is above the version stored on the device, Realm
        // runs TapWrenchRealmMigration to bring the stored data up to it.
        int currentRealmVersion = 11;

        RealmConfiguration config = new RealmConfiguration.Builder(getApplicationContext()).modules(new TWRealmModule()).schemaVersion(currentRealmVersion).migration(new TapWrenchRealmMigration()).build();
        // Must be set before any Realm.getDefaultInstance call, such as the one in
        // removeCachedBeacon.
        Realm.setDefaultConfiguration(config);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Instantiate the RequestQueue.
        requestQueue = Volley.newRequestQueue(this);

        // The app's icon until the setters are called; buildNotification uses whatever value is
        // held then.
        smallIconResId = R.drawable.icon;
        largeIconResId = R.drawable.icon;

        // Download fresh config. plist in background
        try {
            // Runs the download off the main thread; onPostExecute then starts Airship.
            new downloadOnlineConfig(instance).execute();
        } catch (Exception e) {

        }

    }

    // Runs as a background task
    public class downloadOnlineConfig extends AsyncTask<Void, Void, Void> {
        /**
         * Context kept for onPostExecute, which reloads the config and starts Airship with it.
         */
        private Application mContext;

        public downloadOnlineConfig(Application context) {
            this.mContext = context;
        }

        /**
         * Exceptions are printed and swallowed, so onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            /**
             * Download updated config file to local dir called "config.plist"
             */
            try {
                // Get site ID
                Log.d("TAG", "siteURL:" + AppConfig.getSiteURL());
                Log.d("TAG", "siteID:" + AppConfig.getSiteID());

                Log.d("TAG URL", AppConfig.getConfigURL() + "/mobileapps/" + AppConfig.getAppID() + "/plist?token=<hidden>&siteId=" + AppConfig.getSiteID());
                // API method
                URL url = new URL(AppConfig.getConfigURL() + "/mobileapps/" + AppConfig.getAppID() + "/plist?token=" + AppConfig.getAPIKey() + "&siteId=" + AppConfig.getSiteID());

                URLConnection ucon = url.openConnection();
                // Timeouts are in milliseconds: five seconds for each read and ten to connect.
                // Expiry throws and is caught below, which leaves the old config in place.
                ucon.setReadTimeout(5000);
                ucon.setConnectTimeout(10000);

                InputStream is = ucon.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
                // Written beside config.plist and moved over it only once complete, so a dropped
                // download keeps the config already there.
                File file = new File(getApplicationContext().getFilesDir(), "config.plist.part");

                // Clears any partial file left by an earlier interrupted run so the new download
                // starts from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                FileOutputStream outStream = new FileOutputStream(file);
                byte[] buff = new byte[5 * 1024];

                int len;
                // Copies in 5 KB chunks until read returns -1 at end of stream; the last chunk can
                // be shorter than the buffer, so only len bytes are written each time.
                while ((len = inStream.read(buff)) != -1) {
                    outStream.write(buff, 0, len);
                }

                outStream.flush();

                outStream.close();
                inStream.close();
                // Reached only when the whole copy finished without an exception.
                file.renameTo(new File(getApplicationContext().getFilesDir(), "config.plist"));

                Log.d("TAAAAG", "~~~~ Done!");
            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, whether or not the download
         * succeeded.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // load returns the config cached at start; the downloaded file is read at the next
            // start.
            AppConfig.load(mContext);

            // Checked against the config loaded at start, so a downloaded change takes effect on
            // the next launch.
            if(AppConfig.pushNotificationsAreEnabled()) {
                // Create Options for Airship
                AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(mContext);
                // Both the production and development credentials are filled in from config;
                // inProduction, set below, makes Airship use the production pair.
                options.productionAppKey = AppConfig.getAirshipProductionAppKey();
                options.productionAppSecret = AppConfig.getAirshipProductionAppSecret();
                options.developmentAppKey = AppConfig.getAirshipDevelopmentAppKey();
                options.developmentAppSecret = AppConfig.getAirshipDevelopmentAppSecret();
                options.gcmSender = AppConfig.getAirshipGCMSender();
                options.inProduction = true;

                // takeOff happens once per process; if Airship is already flying, these options
                // are not applied.
                if (!UAirship.shared().isFlying()) {
                    UAirship.takeOff(mContext, options);
                    PushManager.enablePush();
                }
            }
        }
    }

    /**
     * Synchronous variant of the download that takes its address from the Site entry of the loaded
     * configuration and writes config.plist the same way. It does its network I/O on the calling
     * thread and reports any failure only by printing the stack trace.
     */
    public void getOnlineConfig() {
        try {
            new AppConfig();

            // ### Get site details out of the loaded config
            Map<String, Object> api = (Map<String, Object>) AppConfig.configuration.get("Site");
            Log.d("TAG", "siteID:" + api.get("URL") + "/assets/" + (Long) api.get("ID") + "/config.plist");
            // The address is the Site URL, then /assets/, the numeric ID and /config.plist; for
            // example, URL U with ID 42 gives U/assets/42/config.plist. A missing Site entry, or
            // an ID that is not a Long, throws and lands in the catch.
            URL url = new URL(api.get("URL") + "/assets/" + (Long) api.get("ID") + "/config.plist");
            URLConnection ucon = url.openConnection();
            ucon.setReadTimeout(5000);
            ucon.setConnectTimeout(10000);

            InputStream is = ucon.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
            // Moved over config.plist only once complete, as in downloadOnlineConfig.
            File file = new File(getApplicationContext().getFilesDir(), "config.plist.part");

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream outStream = new FileOutputStream(file);
            byte[] buff = new byte[5 * 1024];

            int len;
            while ((len = inStream.read(buff)) != -1) {
                outStream.write(buff, 0, len);
            }

            outStream.flush();

            outStream.close();
            inStream.close();
            file.renameTo(new File(getApplicationContext().getFilesDir(), "config.plist"));

            Log.d("TAAAAG", "~~~~ Done!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a system notification for the beacon's first action once its target intent is known;
     * the action and title are captured for the listener, which may run later if a network fetch
     * is needed.
     */
    public void postNotification(CachedBeacon beacon, final String title, final boolean autoCancel) {

        Log.d(TapWrenchApplication.class.toString(), "postNotification ");

        final CachedBeaconActions action = beacon.getActions().first();

        NotificationIntentListener intentListener = new NotificationIntentListener() {
            @Override
            public void intentRetrieved(Intent intent) {
                // Calls whose intents target the same screen get the same PendingIntent, because
                // the request code is 0, and FLAG_UPDATE_CURRENT updates its extras to the newest
                // intent's.
                PendingIntent pendingIntent = PendingIntent.getActivities(TapWrenchApplication.this, 0, new Intent[] { intent }, PendingIntent.FLAG_UPDATE_CURRENT);

                if (action.isDelayed()) {
                    // A delay of zero seconds is taken as 10, so the alarm fires 10000 ms later;
                    // 30 seconds gives 30000 ms.
                    int delay = action.getDelayedSeconds() == 0 ? 10 : action.getDelayedSeconds();
                    TapWrenchApplication.this.scheduleNotification(buildNotification(pendingIntent, title, action, autoCancel), delay * 1000);
                }

                // Posted right away whether or not a delayed copy was scheduled. Arguments are
                // evaluated left to right, so the ID is read before buildNotification advances the
                // counter. From 5, a plain post uses ID 5 and leaves 6; a delayed one schedules ID
                // 6, posts ID 7 and leaves 8.
                notificationManager.notify(notificationNumber, buildNotification(pendingIntent, title, action, autoCancel));
                // The beacon is deleted only after posting, so a beacon whose listener never runs
                // stays cached.
                removeCachedBeacon(beacon);
            }
        };

        retrieveNotificationIntent(intentListener, title, beacon);

    }

    /**
     * Shows the action as an in-app dialog instead of a system notification; tapping the dialog
     * starts the retrieved intent, and a delayed action also gets a scheduled system notification.
     */
    public void showNotificationPopupWithText(final Context context, final CachedBeacon beacon, final String title, final boolean autoCancel) {

        // Dismiss the popup currently showing so the next one can be shown.
        if (notificationPopup != null && notificationPopup.isShowing()) {
            notificationPopup.dismiss();
        }

        final CachedBeaconActions action = beacon.getActions().first();

        NotificationIntentListener intentListener = new NotificationIntentListener() {

            @Override
            public void intentRetrieved(final Intent intent) {

                if (action.isDelayed()) {
                    // Unlike postNotification, this builds the PendingIntent only when a delayed
                    // notification needs one.
                    PendingIntent pendingIntent = PendingIntent.getActivities(TapWrenchApplication.this, 0, new Intent[] { intent }, PendingIntent.FLAG_UPDATE_CURRENT);

                    int delay = action.getDelayedSeconds() == 0 ? 10 : action.getDelayedSeconds();
                    TapWrenchApplication.this.scheduleNotification(buildNotification(pendingIntent, title, action, autoCancel), delay * 1000);
                }

                Bundle notificationBundle = new Bundle();
                notificationBundle.putString(ForegroundNotificationDialog.TITLE, title);
                notificationBundle.putString(ForegroundNotificationDialog.MESSAGE, action.getMessage());
                notificationBundle.putBoolean(ForegroundNotificationDialog.AUTO_CANCELABLE, autoCancel);
                // Replaces the stored popup so that the next call can dismiss this one.
                notificationPopup = new ForegroundNotificationDialog(context, notificationBundle);
                notificationPopup.show();

                notificationPopup.setOnNotificationClickedListener(new ForegroundNotificationDialog.OnNotificationClickedListener() {

                    @Override
                    public void notificationClicked() {
                        // With a null intent, from MessageOnly or a failed fetch, the click does
                        // nothing.
                        performForegroundNotificationAction(intent);

                    }
                });

                // Removed as soon as the dialog is shown, not when it is clicked.
                removeCachedBeacon(beacon);
            }

        };

        retrieveNotificationIntent(intentListener, title, beacon);
    }

    /**
     * Builds a {@link Notification} with the specified {@link PendingIntent}, title,
     * {@link CachedBeaconActions}, and <code>autoCancelable</code>
     */

    private Notification buildNotification(PendingIntent intent, String title, CachedBeaconActions actions, boolean autoCancelable) {

        Notification notification;
        
        // Decoded from resources on every build, using the large icon ID held at that moment.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), largeIconResId);

        // Notification.Builder.build() is only available from API 16 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(smallIconResId);
            builder.setLargeIcon(bm);
            builder.setContentTitle(title);
            builder.setContentText(actions.getMessage());
            builder.setAutoCancel(autoCancelable);
            builder.setContentIntent(intent);

            notification = builder.getNotification();
        }
        else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(smallIconResId);
            builder.setLargeIcon(bm);
            builder.setContentTitle(title);
            builder.setContentText(actions.getMessage());
            builder.setAutoCancel(autoCancelable);
            builder.setContentIntent(intent);

            notification = builder.build();
        }

        // Adds the device's default sound and lights to whatever defaults the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Every build advances the counter, including builds that are only scheduled.
        incrementNotificationNumber();

        return notification;
    }

    /**
     * Hands the notification to NotificationPublisher through an alarm after delay milliseconds,
     * tagging it with the current counter value as its ID.
     */
    private void scheduleNotification(Notification notification, int delay) {

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, getNotificationNumber());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // Request code 0 with FLAG_UPDATE_CURRENT gives the same broadcast PendingIntent on each
        // call, with its extras replaced, and AlarmManager.set with an equal PendingIntent
        // replaces the alarm already set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Wall-clock time plus delay; RTC_WAKEUP wakes the device when that time comes.
        long futureInMillis = Calendar.getInstance().getTimeInMillis() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);

        incrementNotificationNumber();
    }

    // //////////////////////////////////
    // Notification Intent Retrievers \\
    // ////////////////////////////////

    private interface NotificationIntentListener {
        /**
         * Receives the intent to open, or null when there is none; for AppView actions the call
         * may come later, from a network callback.
         */
        void intentRetrieved(final Intent intent);
    }

    /**
     * Chooses the target screen from the type string of the beacon's first action, compared
     * without regard to case; MessageOnly runs the listener at once with null.
     */
    public void retrieveNotificationIntent(final NotificationIntentListener intentListener, String title, CachedBeacon beacon) {

        final CachedBeaconActions action = beacon.getActions().first();

        if (action.getTypeString().equalsIgnoreCase("MessageOnly")) {
            // //////////////////////////
            // MESSAGE ONLY
            // //////////////////////////
            intentListener.intentRetrieved(null);
        }
        else {
            // //////////////////////////
            // OTHER ACTION
            // //////////////////////////
            Intent intent = null;

            // URL actions open the page in WebActivity without a network call.
            if (action.getTypeString().equalsIgnoreCase("URL")) {
                prepareURLIntent(intentListener, title, action);
            } else if (action.getTypeString().equalsIgnoreCase("AppView")) {

                // For page part type 51, a non-zero detail view ID wins over a sub-collection ID,
                // and the whole exhibit module opens only when both are zero. Any page part type
                // other than 51, 6 or 1 calls no preparer, so the listener never runs and the
                // beacon is not removed.
                if (action.getPagePartType() == 51) {

                    if (action.getDetailViewId() != 0) {

                        prepareExhibitDetailsIntent(intentListener, action);

                    } else if (action.getSubCollectionId() != 0) {

                        prepareExhibitCollectionIntent(intentListener, action);

                    } else {

                        prepareExhibitIntent(intentListener, action);

                    }
                }
                else if (action.getPagePartType() == 6) {

                    prepareEventsIntent(intentListener, action);

                }
                else if (action.getPagePartType() == 1) {

                    prepareCustomContentIntent(intentListener, action);

                }

            } else {

                // Type strings other than MessageOnly, URL and AppView reach here, and the
                // listener receives null.
                intentListener.intentRetrieved(intent);

            }
        }
    }

    /**
     * Looks up the first CUSTOMCONTENT module for the page part ID, narrowed to int by the cast,
     * and stores it as the current module.
     */
    private void prepareCustomContentIntent(final NotificationIntentListener intentListener, final CachedBeaconActions action) {
        ModuleConfig itemConfig = AppConfig.getFirstModuleConfigFor("CUSTOMCONTENT", (int) action.getPagePartId());
        // Set before the intent is handed over, so the module is already in place when the
        // listener runs.
        TapWrenchApplication.getInstance().setCurrentModule(itemConfig);

        Intent intent = new Intent(this, EventsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentListener.intentRetrieved(intent);
    }

    private void prepareEventsIntent(final NotificationIntentListener intentListener, final CachedBeaconActions action) {
        // Same pattern as prepareCustomContentIntent, using the first EVENTS module for the page
        // part ID.
        ModuleConfig eventsConfig = AppConfig.getFirstModuleConfigFor("EVENTS", (int) action.getPagePartId());
        TapWrenchApplication.getInstance().setCurrentModule(eventsConfig);

        Intent intent = new Intent(this, EventsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentListener.intentRetrieved(intent);
    }

    private void prepareExhibitIntent(final NotificationIntentListener intentListener, final CachedBeaconActions action) {
        // Same pattern again with the first EXHIBITS module, opening the exhibit list.
        ModuleConfig exhibitConfig = AppConfig.getFirstModuleConfigFor("EXHIBITS", (int) action.getPagePartId());
        TapWrenchApplication.getInstance().setCurrentModule(exhibitConfig);
        Intent intent = new Intent(this, ExhibitsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentListener.intentRetrieved(intent);
    }

    private void prepareExhibitCollectionIntent(final NotificationIntentListener intentListener, final CachedBeaconActions action) {

        // Fetches the sub-collection over the Volley queue created in onCreate, so the listener
        // runs only when the response or the error arrives.
        BeaconsService.retrieveSubCollection(action.getPagePartId(), action.getSubCollectionId(), requestQueue, new BeaconsService.BeaconsServiceSubCollectionListener() {

            @Override
            public void onSuccess(ExhibitItemCollection exhibitItemCollection) {

                Log.d(TapWrenchApplication.class.toString(), exhibitItemCollection.toString());

                // A non-empty collection opens the item list with the collection in the extras; an
                // empty one passes null to the listener.
                if (exhibitItemCollection.getItems().size() > 0) {
                    Intent intent = new Intent(TapWrenchApplication.this, ExhibitItemsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), exhibitItemCollection);
                    intentListener.intentRetrieved(intent);
                } else {
                    Intent intent = new Intent(TapWrenchApplication.this, LocationDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Parcels.MAP_LOCATION.toString(), exhibitItemCollection.getMapLocation());
                    intentListener.intentRetrieved(null);
                }

            }

            @Override
            public void onError(VolleyError error) {

                Log.d(TapWrenchApplication.class.toString(), error.toString());
                // On a network error the listener still runs, with null, so the notification or
                // popup is still shown and the beacon removed.
                intentListener.intentRetrieved(null);

            }

        });

    }

    private void prepareExhibitDetailsIntent(final NotificationIntentListener intentListener, final CachedBeaconActions action) {

        // Fetches one exhibit item by its page part, sub-collection and detail view IDs and opens
        // it with the item in the extras.
        BeaconsService.retrievePPDetail(action.getPagePartId(), action.getSubCollectionId(), action.getDetailViewId(), requestQueue, new BeaconsService.BeaconsServicePPDetailListener() {

            @Override
            public void onSuccess(ExhibitItem exhibitItem) {

                Log.d(TapWrenchApplication.class.toString(), exhibitItem.toString());
                Intent intent = new Intent(TapWrenchApplication.this, ExhibitItemActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Parcels.EXHIBIT_ITEM.toString(), exhibitItem);
                intentListener.intentRetrieved(intent);

            }

            @Override
            public void onError(VolleyError error) {

                Log.d(TapWrenchApplication.class.toString(), error.toString());
                intentListener.intentRetrieved(null);

            }

        });

    }

    private void prepareURLIntent(final NotificationIntentListener intentListener, String title, CachedBeaconActions actions) {
        // Builds a PAGE module from the title and the action's URL, because no configured module
        // is looked up for a URL action.
        HashMap<String, Object> conf = new HashMap<>();
        conf.put("Kind", "PAGE");
        conf.put("Title", title);
        conf.put("URL", actions.getURL());

        ModuleConfig pageConfig = new ModuleConfig(conf);
        TapWrenchApplication.getInstance().setCurrentModule(pageConfig);
        Intent intent = new Intent(this, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentListener.intentRetrieved(intent);

    }

    public void performForegroundNotificationAction(Intent intent) {

        if (intent != null) {
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
            // which each intent built here carries.
            startActivity(intent);
        }

    }

    /**
     * isValid is false once the object has been deleted or its Realm closed, so a beacon removed
     * earlier is skipped. Because the method is synchronized, two callbacks cannot overlap their
     * delete transactions through this instance.
     */
    private synchronized void removeCachedBeacon(CachedBeacon beacon) {

        if (beacon.isValid()) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            beacon.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    public int getSmallIconResId() {
        return smallIconResId;
    }

    /**
     * buildNotification reads this on each call, so a change affects only notifications built
     * afterwards.
     */
    public void setSmallIconResId(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }

    public int getLargeIconResId() {
        return largeIconResId;
    }

    public void setLargeIconResId(int largeIconResId) {
        this.largeIconResId = largeIconResId;
    }

    public ModuleConfig getCurrentModule() {
        return currentModule;
    }

    /**
     * Takes Object and casts it, so a non-ModuleConfig argument throws ClassCastException, while
     * null clears the module.
     */
    public void setCurrentModule(Object config) {
        this.currentModule = (ModuleConfig) config;
    }

    /**
     * Synchronized together with getNotificationNumber so that increments from different threads
     * are not lost.
     */
    public synchronized void incrementNotificationNumber() {
        notificationNumber += 1;
    }

    public synchronized int getNotificationNumber() {
        return notificationNumber;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
