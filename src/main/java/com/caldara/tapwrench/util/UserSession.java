/*
 * Keeps one process-wide session holding the current user profile, restored from and saved to
 * private shared preferences as a single JSON string. getUserSession lazily builds the singleton
 * from the first Context passed in, and the static helpers all go through it. Login and the
 * custom-field post send JSON through PostDataTask; their handlers replace or adjust the stored
 * profile and then save it, and update copies the profile through toJSON and the JSON constructor
 * before writing it. logout clears both memory and storage.
 */
package com.caldara.tapwrench.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caldara.tapwrench.PostDataHandler;
import com.caldara.tapwrench.PostDataTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    private static UserSession session;
    private static final String CURRENT_USER = "CurrentUser";
    public UserProfile currentUser;
    /**
     * Stays null when the stored JSON fails to parse, because the catch skips the assignment, so
     * isLoggedIn(context) can return null.
     */
    public Boolean isLoggedIn;
    private Context mContext;
    private SharedPreferences mSharedPrefs;

    /**
     * Held in memory only and never written to preferences.
     */
    private UserProfile currentBride;

    /**
     * Synchronized so concurrent first calls create one instance; only the first caller's Context
     * is kept and later ones are ignored.
     */
    public static synchronized UserSession getUserSession(Context context) {
        if (session == null) {
            session = new UserSession(context);
        }
        return session;
    }

    private UserSession(){
    }

    private UserSession(Context context) {
        mContext = context;
        // The key CURRENT_USER in this file holds the string produced by toJSON in update.
        mSharedPrefs = mContext.getSharedPreferences("USERAUTH", Context.MODE_PRIVATE);
        JSONObject userDetails = null;
        try {
            String user = mSharedPrefs.getString(CURRENT_USER, null);
            if (user != null) {
                userDetails = new JSONObject(user);
            }
            if (userDetails != null) {
                currentUser = new UserProfile(userDetails);
            }
            // False both when nothing is stored and when the stored JSON yields no object.
            isLoggedIn = (currentUser != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean isAnonymousUser(Context context) {
        return UserSession.getUserSession(context).isAnonymousUser();
    }

    /**
     * Reads the isAnonymous field set through setAnonymous, not the id test in
     * UserProfile.isAnonymous().
     */
    private boolean isAnonymousUser() {
        return (currentUser != null && currentUser.isAnonymous);
    }


    public static Boolean isLoggedIn(Context context) {
        return UserSession.getUserSession(context).isLoggedIn;
    }


    public static void logout(Context context) {
        UserSession.getUserSession(context).logout();
    }


    private void logout() {
        // Does nothing when no user is held, leaving isLoggedIn unchanged.
        if (currentUser != null) {
            SharedPreferences.Editor sharedEditor = UserSession.getUserSession(mContext).mSharedPrefs.edit();
            sharedEditor.remove(CURRENT_USER);
            // commit writes synchronously, so the entry is gone before logout returns.
            sharedEditor.commit();
            currentUser = null;
            isLoggedIn = false;
        }
    }


    public static void loginAnonymously(Context context){
        UserProfile anonProfile = UserProfile.getAnonymousUser();
        UserSession.getUserSession(context).update(anonProfile);
    }


    /**
     * getCurrentUser creates a blank profile when none is held, so this call then stores that
     * blank profile and marks the session logged in.
     */
    public static void update(Context context){
        UserProfile userProfile = UserSession.getUserSession(context).getCurrentUser();
        UserSession.getUserSession(context).update(userProfile);
    }


    private void update(UserProfile userProfile) {
        // Stores a copy, so later edits to the passed object are not seen; edits to the object
        // returned by getCurrentUser are seen but are only persisted by another update.
        this.currentUser = new UserProfile(userProfile.toJSON());
        this.isLoggedIn = true;

        Log.d("UserSession", "The current user is: " + getCurrentUser().getId());
        SharedPreferences.Editor sharedEditor = mSharedPrefs.edit();
        sharedEditor.putString(CURRENT_USER, currentUser.toJSON().toString());
        sharedEditor.commit();
    }



    /**
     * Posts the credentials as JSON; a non-null result is parsed as the profile, stored and passed
     * to the listener, and a null result is reported as null, so listener must not be null.
     */
    public static void login(final Context context, final UserSessionListener listener, String username,  String password) {
        final long siteID = AppConfig.getSiteID();
        String url = AppConfig.getAPIv3() + "/people/authenticate" + "?siteId=" + siteID;

        JSONObject credentials = new JSONObject();
        try {
            credentials.put("username", username);
            credentials.put("password", password);

            PostDataHandler postDataHandler = new PostDataHandler() {
                @Override
                public void handleResponse(Object result) {
                    if (result != null) {
                        JSONObject jsonObject = (JSONObject) result;
                        UserProfile userProfile = new UserProfile(jsonObject);
                        UserSession.getUserSession(context).update(userProfile);
                        listener.receivedLogInResponse(userProfile);
                    } else {
                        listener.receivedLogInResponse(null);
                    }
                }
            };
            PostDataTask postDataTask = new PostDataTask(postDataHandler);
            postDataTask.execute(credentials.toString(), url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


     /**
      * Persists the current user's in-memory changes; with no user logged in, nothing is saved.
      */
     public static void saveSession(Context context){
        UserProfile userProfile = UserSession.getUserSession(context).getCurrentUser();
        // Boolean.TRUE.equals also covers a null isLoggedIn, which then counts as logged out.
        if (userProfile != null && Boolean.TRUE.equals(UserSession.isLoggedIn(context))) {
            UserSession.getUserSession(context).update(userProfile);
        }
    }

    public static void postCustomFieldValues(final Context context, final UserSessionListener listener){
        UserProfile userProfile= UserSession.getUserSession(context).getCurrentUser();
        // Skipped when the profile is blank or anonymous (id 0); the token travels as a query
        // parameter.
        if (userProfile != null && userProfile.getId() != 0) {
            String url = AppConfig.getAPIv3() + "/people/profiles/" + userProfile.getId() + "/fields" + "?siteId=" + AppConfig.getSiteID() + "&token=" + userProfile.getToken();

            JSONObject postObject = new JSONObject();

            try {
                // The body is {"fields": [...]}, one object per custom field.
                postObject.put("fields", userProfile.getSerializedCustomFields()) ;

                Log.d("UserSession", "Post custom field values: " + postObject.toString());


                PostDataHandler postDataHandler = new PostDataHandler() {
                    @Override
                    public void handleResponse(Object result) {
                        if (result != null) {
                            JSONObject jsonObject = (JSONObject) result;
                            Log.d("UserSession", "Post custom field values response received");
                            // Only the token is taken from the response; the rest of the returned
                            // profile is discarded and the local profile with its new token is
                            // saved.
                            UserProfile userProfileResponse = new UserProfile(jsonObject);
                            UserProfile userProfile = getUserSession(context).getCurrentUser();
                            userProfile.setToken(userProfileResponse.getToken());
                            saveSession(context);

                            // Unlike login, a null listener is allowed here.
                            if (listener != null) {
                                listener.receivedPostCustomFieldValuesResponse(getUserSession(context).getCurrentUser());
                            }
                        } else {
                            if (listener != null) {
                                listener.receivedPostCustomFieldValuesResponse(null);
                            }
                        }
                    }
                };
                PostDataTask postDataTask = new PostDataTask(postDataHandler);
                postDataTask.execute(postObject.toString(), url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void signUp(final Context context, final UserSessionListener listener, final String emailAddress, final String firstName, final String lastName, final String password) {

    }

    public static void requestPasswordReset(final Context context, final UserSessionListener listener, String username) {

    }


    public static void updateUserDetails(final Context context, final UserSessionListener listener) {
    }

    //Getters and setters below

    public UserProfile getCurrentUser() {
        // Never returns null: creates and keeps a blank profile, which isLoggedIn does not
        // reflect.
        if (currentUser == null){
            currentUser = new UserProfile();
        }
        return currentUser;
    }

    public void setCurrentUser(UserProfile currentUser) {
        this.currentUser = currentUser;
    }

    public UserProfile getCurrentBride() {

        if (currentBride == null){
            currentBride = new UserProfile();
        }
        return currentBride;
    }

    public void setCurrentBride(UserProfile currentBride) {
        // Null clears it; otherwise a copy made through toJSON is stored, so later changes to the
        // argument are not seen.
        if (currentBride == null) {
            this.currentBride = null;
        } else {
            this.currentBride = new UserProfile(currentBride.toJSON());
        }
    }


}
