/*
 * Keeps one user's membership lookup details in a private SharedPreferences file and refreshes
 * them from a remote verification endpoint. save, reset and populateForDemo all write through
 * commitChanges, which stores the edits and then reloads every field from preferences. Loading
 * rebuilds the member list by reparsing the stored raw response, and updateWithAPIData copies the
 * entry matching membershipID onto this object. retrieveMembershipWith sends the ID, the
 * lowercased last name and the email as a Volley GET. Depending on the result it saves, resets or
 * revokes the record, then calls the handler.
 */
package com.caldara.tapwrench.models;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CentamanConfig;
import com.caldara.tapwrench.util.CentamanVerificationHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentamanMembership {

    // basic vars
    public String membershipID;
    public String lastName;
    public String email;
    public String zipCode;
    public String phone;

    // extended vars
    public Boolean isPresent;
    public Boolean isVerified;
    /**
     * Replaced by a new empty list on every load and then filled from verificationData, so after a
     * load it holds only the members of the stored response.
     */
    public ArrayList<CentamanMember> members;

    // persistent data
    public Long lastUpdated;
    /**
     * Expiry as epoch milliseconds. 0 means none is known, which getExpiration turns into null.
     */
    public Long expires;
    /**
     * Raw JSON array text of the last lookup response; an empty string means none is stored, and
     * loading then skips parsing.
     */
    public String verificationData;

    // membership data
    public Boolean isPrimary;
    public String membershipType;
    public String verificationCode;
    public Integer numberOfChildren;
    public String membersData;

    // internal handlers
    private Context context;
    private SharedPreferences settings;

    /**
     * Constructor
     */
    public CentamanMembership(Context context) {
        this.context = context;
        // Every instance uses the one "CentamanMembership" preferences file, so all instances in
        // the app read and write the same stored state.
        this.settings = context.getSharedPreferences("CentamanMembership", Context.MODE_PRIVATE);
        // Loading here means a new object already holds the last committed values and the parsed
        // members.
        this.loadFromSettings();
    }
    
    /**
     * Database operations
     */

    // save all data values to SharedPreferences
    @SuppressLint("CommitPrefEdits")
    public void save() {
        // Writes every persisted field. commitChanges then reloads, so the object is rebuilt from
        // exactly what was just written.
        SharedPreferences.Editor editor = this.settings.edit();

        // persistent data
        editor.putString("email", this.email);
        editor.putLong("expires", this.expires);
        editor.putBoolean("isPresent", this.isPresent);
        editor.putBoolean("isVerified", this.isVerified);
        editor.putString("lastName", this.lastName);
        editor.putLong("lastUpdated", this.lastUpdated);
        editor.putString("membersData", this.membersData);
        editor.putString("membershipID", this.membershipID);
        editor.putString("membershipType", this.membershipType);
        editor.putString("phone", this.phone);
        editor.putString("verificationCode", this.verificationCode);
        editor.putString("verificationData", this.verificationData);
        editor.putString("zipCode", this.zipCode);

        // complete
        commitChanges(editor);
    }

    // load all data from the SharedPreferences. Note that Date objects are converted to Longs to store
    private void loadFromSettings() {

        // persistent data
        this.email = this.settings.getString("email", "");
        // Missing keys fall back to empty strings, zero or false, so a fresh install loads with no
        // stored membership and an expiry of 0.
        this.expires = this.settings.getLong("expires", 0);
        this.isPresent = this.settings.getBoolean("isPresent", false);
        this.isVerified = this.settings.getBoolean("isVerified", false);
        this.lastName = this.settings.getString("lastName", "");
        this.lastUpdated = this.settings.getLong("lastUpdated", 0);
        this.membershipID = this.settings.getString("membershipID", "");
        this.membershipType = this.settings.getString("membershipType", "");
        this.phone = this.settings.getString("phone", "");
        this.verificationCode = this.settings.getString("verificationCode", "");
        this.verificationData = this.settings.getString("verificationData", "");
        this.zipCode = this.settings.getString("zipCode", "");

        // client vars
        this.members = new ArrayList<CentamanMember>();

        // populate the membership if there is valid data
        if (!verificationData.equals("")) {
            Log.d("DATA", this.verificationData);
            try {
                // Reparses the stored response. Because members was just replaced, repeated loads
                // do not duplicate entries. A parse failure is logged and leaves members holding
                // whatever entries were added before it.
                JSONArray data = new JSONArray(this.verificationData);
                // This also sets isPresent to true, whatever value was just loaded for it.
                updateWithAPIData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("DATA", "-- MISSING IN ACTION --");
        }
    }

    // reset all data values and optionally remove their memory
    @SuppressLint("CommitPrefEdits")
    public void reset(Boolean clearUserData) {
        // With clearUserData false, the email, last name and ID survive, so a later lookup can
        // reuse what the user entered. Everything else is blanked, including the stored response,
        // so the reload leaves members empty.
        SharedPreferences.Editor editor = this.settings.edit();

        // user values
        if (clearUserData) {
            editor.putString("email", "");
            editor.putString("lastName", "");
            editor.putString("membershipID", "");
        }

        // system values
        editor.putLong("expires", 0);
        editor.putBoolean("isPresent", false);
        editor.putBoolean("isVerified", false);
        editor.putLong("lastUpdated", 0);
        editor.putString("membershipType", "");
        editor.putString("phone", "");
        editor.putString("verificationCode", "");
        editor.putString("verificationData", "");
        editor.putString("zipCode", "");

        // complete
        commitChanges(editor);
    }

    // default to a sample member for demo accounts
    @SuppressLint("CommitPrefEdits")
    public void populateForDemo() {
        // Writes only the three lookup inputs; the stored response, timestamps and verification
        // flags keep their current values.
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString("email", "demo.member@example.com");
        editor.putString("lastName", "Sample");
        editor.putString("membershipID", "12345");
        commitChanges(editor);
    }

    // allow newer operating systems to use the asynchronous apply
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void commitChanges(SharedPreferences.Editor editor) {
        // Editor.apply exists only from API 9, so older systems write synchronously with commit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
        // apply updates the in-memory preferences at once, so this reload sees the new values even
        // before the disk write finishes.
        loadFromSettings();
    }

    /**
     * Update timing
     */

    // How many days since the date of last update
    public long daysSinceUpdate() {
        long daysAgo = 0;
        // 0 means never updated, so it reports 0 days rather than the days since the epoch.
        if (this.lastUpdated != 0) {
            Log.d("LAST VERIFIED", new Date(lastUpdated).toString());
            long now = new Date().getTime();
            // Integer division drops the remainder: a lookup 7.9 days ago gives 7.
            daysAgo = (now - lastUpdated) / DateUtils.DAY_IN_MILLIS;
        }
        return daysAgo;
    }

    // More than 7 days since the date of last update
    public Boolean needsUpdating() {
        // daysSinceUpdate returns whole days, so this turns true only once 8 full days have
        // passed. A lastUpdated of 0 counts as 0 days and never needs updating.
        return (daysSinceUpdate() > 7);
    }

    /**
     * Helper methods
     */

    // when not valid, revoke verification
    private void revokeVerification() {
        // Unlike reset, this keeps the stored response and the lookup inputs. Only the flag and
        // the timestamp are cleared, and save writes and reloads all fields, which reparses the
        // members and sets isPresent again.
        this.isVerified = false;
        this.lastUpdated = 0L;
        save();
    }

    // after successful validation, parse the data into parts and update this object
    private void updateWithAPIData(JSONArray data) throws JSONException {

        CentamanMember member;
        for (int i = 0; i < data.length(); i++) {
            JSONObject rawData = data.getJSONObject(i);
            // A required key missing from any entry throws out of this method, leaving the members
            // before it already appended.
            member = new CentamanMember(rawData);
            // Current means the entry's MemberNumber equals the stored membershipID exactly; if
            // several match, the last match's values are the ones kept.
            member.isCurrent = member.membershipID.equals(this.membershipID);

            // when the current member found
            if (member.isCurrent) {

                // update the main object
                this.expires = member.expires.getTime();
                this.isPrimary = member.isPrimary;
                this.numberOfChildren = member.numberOfChildren;
                this.verificationCode = member.verificationCode;
            }

            // append to the list
            this.members.add(member);
        }

        // Set even for an empty array, as long as every entry parsed.
        this.isPresent = true;
    }

    // encode a query parameter value; null is passed through unchanged
    private static String encodeParam(String value) {
        // Null stays null, and String.format then writes the text "null" into the query.
        if (value == null) {
            return null;
        }
        try {
            // Form-encodes each value separately, so a space becomes "+" and "&" becomes "%26",
            // and one value cannot start a new query parameter.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch returns the raw
            // value only if encoding were refused.
            return value;
        }
    }

    /**
     * Central interface method
     */

    public void retrieveMembershipWith(
            final CentamanConfig config,
            final RequestQueue queue,
            final CentamanVerificationHandler handler
    ) {

        // success
        Response.Listener<JSONArray> onSuccess = new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray data) {

                // keep the raw response
                verificationData = data.toString();

                // valid only if data found
                if (data.length() == 0) {
                    // An empty array counts as not found. reset(false) keeps the entered email,
                    // last name and ID, and its reload overwrites the verificationData just set
                    // above with the empty stored value.
                    reset(false);
                    handler.onCompletion(false, "Member details not found", CentamanVerificationHandler.ResponseType.MemberNotFound);
                } else {

                    try {
                        // Appends to the current members list, but the save below reloads
                        // afterwards, replacing members with a fresh parse of the stored response.
                        updateWithAPIData(data);
                        // The timestamp is taken only after parsing succeeds, so a malformed
                        // response leaves lastUpdated unchanged and nothing is saved.
                        lastUpdated = new Date().getTime();
                        // Persists the verificationData set above, so the next load reparses this
                        // same response.
                        save();

                        // provide completion handler
                        handler.onCompletion(true, null, CentamanVerificationHandler.ResponseType.MemberFound);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // malformed response
                        handler.onFailure(e.getMessage());
                    }
                }
            }

        };

        // failure
        Response.ErrorListener onFailure = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // safely check for the correct status code
                if (volleyError.networkResponse != null) {
                    // 400 leaves stored data untouched. 404 blanks the record as an empty result
                    // does. 409 keeps the record but clears verification. Any other status also
                    // blanks the record.
                    if (volleyError.networkResponse.statusCode == 400) {

                        // data unable to be retrieved
                        handler.onFailure("Not enough information given to lookup membership details.");
                    } else if (volleyError.networkResponse.statusCode == 404) {

                        // when not valid, cleanup and prepare for future attempt
                        reset(false);

                        // data unable to be retrieved
                        handler.onCompletion(false, "Member details not found", CentamanVerificationHandler.ResponseType.MemberNotFound);
                    } else if (volleyError.networkResponse.statusCode == 409) {

                        // revoke verification data
                        revokeVerification();

                        // send a response of the failure
                        String message = String.format(Locale.US, "Activation limit reached. Please contact %s.", config.venueName);
                        // The message names the venue from config: with venueName "City Zoo" it
                        // ends "Please contact City Zoo."
                        handler.onCompletion(false, message, CentamanVerificationHandler.ResponseType.ActiviationLimitReached);
                    } else {
                        // server error
                        Log.d("ERROR", volleyError.toString());

                        // cleanup on any other error as well
                        reset(false);

                        // report the error
                        handler.onFailure(volleyError.getMessage());
                    }
                } else {
                    // process the error
                    handler.onFailure(volleyError.getMessage());
                }
            }
        };

        // fetch the data from our server and report statistics
        String url = "%s/member?id=%s&strLastName=%s&email_zip_phone=%s";
        // The last name is lowercased before encoding, so "O Brien" is sent as
        // strLastName=o+brien. The email_zip_phone parameter is always filled from the email
        // field.
        url = String.format(Locale.US, url, config.verificationURL, encodeParam(this.membershipID),
                encodeParam(this.lastName.toLowerCase(Locale.US)), encodeParam(this.email));
        // Captured in a final local so the anonymous request subclass can reach it when Volley
        // asks for headers.
        final Context ctx = this.context;
        queue.add(new JsonArrayRequest(url, onSuccess, onFailure) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built on each call, so every lookup sends the app ID, the version
                // with build and the client code.
                HashMap<String, String> headers = new HashMap<String, String>();
                // appID is written as decimal text through %d.
                headers.put("X-AppID", String.format("%d", config.appID));
                headers.put("X-AppVersion", AppConfig.getVersionWithBuild(ctx));
                headers.put("X-ClientCode", config.clientCode);
                return headers;
            }
        });
    }

    /**
     * Accessors
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail () {
        return this.email;
    }

    public void setExpiration(Date date) {
        // Stored as epoch milliseconds; a null date throws NullPointerException at getTime.
        this.expires = date.getTime();
    }

    public Date getExpiration() {
        // 0, the value after a fresh load or reset, reads back as null rather than the epoch date.
        return this.expires != 0 ? new Date(this.expires) : null;
    }

}
