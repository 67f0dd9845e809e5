/*
 * Holds a person's profile and converts it between a typed key/value map, a JSONObject and back.
 * The two constructors fill the same fields, one from a HashMap whose values already have their
 * final types and one from a JSONObject whose group IDs and custom fields are rebuilt item by
 * item. toJSON writes the same keys back out, so a profile can be copied by passing it through
 * toJSON and the JSON constructor, which is how UserSession stores and copies profiles. Custom
 * fields are a list of maps looked up and updated by their Label entry. getAnonymousUser builds a
 * placeholder profile with id 0, which isAnonymous() treats as anonymous.
 */
package com.caldara.tapwrench.util;

import android.os.Parcel;
import android.util.Log;

import com.caldara.tapwrench.models.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Model {


    /**
     * Starts empty but setGroupIDs may replace it with null (the HashMap constructor does so when
     * the key is missing), which is why toJSON checks it for null.
     */
    ArrayList<Integer> groupIDs = new ArrayList<Integer>();
    /**
     * Each entry holds "Label" and "Value", plus "Id" when added by updateCustomField or supplied
     * by the map constructor; lookups call get("Label").equals, so every entry needs a non-null
     * Label.
     */
    ArrayList<HashMap<String, Object>>customFields = new ArrayList<HashMap<String, Object>>();

    //defining properties
    String emailAddress;
    String firstName;
    String fullName;
    boolean isSiteWrenchUser;
    boolean isSuperAdmin;
    String lastName;
    int siteID;
    String token;
    Date tokenExpiration;
    String username;
    /**
     * Read by UserSession.isAnonymousUser and set only through setAnonymous; it is separate from
     * isAnonymous(), which tests the id, and toJSON does not write it, so a copy made through JSON
     * has it false.
     */
    boolean isAnonymous;

    /**
     * All strings are empty and id and siteID are 0; the expiration is built from the current
     * second of the minute taken as milliseconds since the epoch, so at second 42 it is 42 ms
     * after the epoch.
     */
    public static UserProfile getAnonymousUser(){
        UserProfile anonymousUser = new UserProfile();
        anonymousUser.id = 0L;
        anonymousUser.setEmailAddress("");
        anonymousUser.setFirstName("");
        anonymousUser.setFullName("");
        anonymousUser.setSiteWrenchUser(false);
        anonymousUser.setSuperAdmin(false);
        anonymousUser.setLastName("");
        anonymousUser.setSiteID(0);
        anonymousUser.setToken("");
        int seconds = Calendar.getInstance().get(Calendar.SECOND);
        anonymousUser.setTokenExpiration(new Date(seconds));
        anonymousUser.setUsername("");
        return anonymousUser;
    }

    public UserProfile(){
    }


    /**
     * Each value is cast to its exact boxed type, so a key holding another type throws
     * ClassCastException, and a missing Boolean or Integer key throws on unboxing into the
     * primitive setters.
     */
    public UserProfile(HashMap<String, Object> userProfileDict) {
        this();
        this.id = (Long)userProfileDict.get("Id");
        this.setEmailAddress((String)userProfileDict.get("EmailAddress"));
        this.setFirstName((String)userProfileDict.get("FirstName"));
        this.setFullName((String)userProfileDict.get("FullName"));
        this.setGroupIDs((ArrayList<Integer>)userProfileDict.get("GroupIDs"));
        this.setSiteWrenchUser((Boolean)userProfileDict.get("IsSiteWrenchUser"));
        this.setSuperAdmin((Boolean)userProfileDict.get("IsSuperAdmin"));
        this.setLastName((String)userProfileDict.get("LastName"));
        this.setSiteID((Integer)userProfileDict.get("SiteId"));
        this.setToken((String)userProfileDict.get("Token"));
        // The expiration is optional here; without it tokenExpiration stays null and toJSON leaves
        // the key out.
        if (userProfileDict.get("TokenExpiresAt") != null) {
            this.setTokenExpiration(convertStringToDate((String)userProfileDict.get("TokenExpiresAt"),DateFormatType.DATE_TIME_UNIVERSAL));
        }
        this.setUsername((String)userProfileDict.get("Username"));
        this.setCustomFields((ArrayList<HashMap<String, Object>>)userProfileDict.get("CustomFields"));
    }

    public UserProfile(JSONObject userProfileDictJSON) {
        this();
        // Id must arrive as an Integer and is widened through its decimal string, so 1234 becomes
        // "1234" and then 1234L.
        this.id = Long.parseLong(String.valueOf((Integer)getJSONValue(userProfileDictJSON, "Id")));
        this.setEmailAddress((String)getJSONValue(userProfileDictJSON, "EmailAddress"));
        this.setFirstName((String)getJSONValue(userProfileDictJSON, "FirstName"));
        this.setFullName((String)getJSONValue(userProfileDictJSON, "FullName"));

        //GET GROUP IDS
        JSONArray groupIDs = new JSONArray();
        // Each element is read with getString and then Integer.valueOf, so both 7 and "7" give 7;
        // a non-numeric element is logged and skipped while the rest are kept.
        groupIDs = (JSONArray)getJSONValue(userProfileDictJSON, "GroupIDs");
        for (int i = 0; i <groupIDs.length(); i++) {
            try {
                // Appends to the field list, not to the local array that shares its name.
                this.groupIDs.add(Integer.valueOf((groupIDs.getString(i))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A missing key yields null from getJSONValue, which throws on unboxing into the boolean
        // setter.
        this.setSiteWrenchUser((Boolean)getJSONValue(userProfileDictJSON, "IsSiteWrenchUser"));
        this.setSuperAdmin((Boolean)getJSONValue(userProfileDictJSON, "IsSuperAdmin"));
        this.setLastName((String)getJSONValue(userProfileDictJSON, "LastName"));
        this.setSiteID((Integer)getJSONValue(userProfileDictJSON, "SiteId"));
        this.setToken((String)getJSONValue(userProfileDictJSON, "Token"));
        this.setUsername((String)getJSONValue(userProfileDictJSON, "Username"));

        //GET CUSTOM FIELDS
        JSONArray customFields = new JSONArray();
        customFields = (JSONArray)getJSONValue(userProfileDictJSON, "CustomFields");
        // Only Label and Value are kept, both as strings, so an Id written by toJSON is not read
        // back; a field missing either key throws JSONException and is skipped.
        for (int i = 0; i <customFields.length(); i++) {
            try {
                JSONObject customField = customFields.getJSONObject(i);
                HashMap<String, Object> customFieldDict = new HashMap<String, Object>();
                customFieldDict.put("Label", customField.getString("Label"));
                customFieldDict.put("Value", customField.getString("Value"));
                this.customFields.add(customFieldDict);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //trying to parse a string
        try {
            // Tries the value as a date-time string first; when it is not a String the cast throws
            // ClassCastException and the value is taken as a Date instead. A missing key is logged
            // and leaves the expiration null.
            this.setTokenExpiration(convertStringToDate((String)userProfileDictJSON.get("TokenExpiresAt"),DateFormatType.DATE_TIME_UNIVERSAL));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (ClassCastException e1) {
            //trying to do a date
            try {
                this.setTokenExpiration((Date) userProfileDictJSON.get("TokenExpiresAt"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns null after logging when the key is absent; the cast to T is unchecked, so a wrong
     * type only fails at the caller's own cast.
     */
    public <T> T getJSONValue(JSONObject json, String key) {
        T returnObject = null;
        try {
            returnObject = (T) json.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  returnObject;
    }


    /**
     * Writes the keys the constructors read, with Id written as an int to match the Integer cast
     * in the JSON constructor.
     */
    public JSONObject toJSON() {
        JSONObject userProfileDictJSON = new JSONObject();
        try {
            userProfileDictJSON.put("Id", (int)id);
            userProfileDictJSON.put("EmailAddress", emailAddress);
            userProfileDictJSON.put("FirstName", firstName);
            userProfileDictJSON.put("FullName", fullName);
            userProfileDictJSON.put("IsSiteWrenchUser", isSiteWrenchUser);
            userProfileDictJSON.put("IsSuperAdmin", isSuperAdmin);
            userProfileDictJSON.put("LastName", lastName);
            userProfileDictJSON.put("SiteId", siteID);
            userProfileDictJSON.put("Token", token);
            // Left out when null, matching the HashMap constructor's optional handling.
            if (tokenExpiration != null) {
                userProfileDictJSON.put("TokenExpiresAt", convertDateToString(tokenExpiration, DateFormatType.DATE_TIME_UNIVERSAL));
            }

            JSONArray groupIDs = new JSONArray();
            // A null list is written as an empty array, so GroupIDs is always present.
            if (this.groupIDs != null) {
                for (Integer gID : this.groupIDs) {
                    groupIDs.put(gID);
                }
            }
            userProfileDictJSON.put("GroupIDs", groupIDs);

            JSONArray customFields = new JSONArray();
            if (this.customFields != null) {
                for (HashMap<String, Object> customField : this.customFields) {
                    JSONObject customFieldJSON = new JSONObject();
                    // Fields read from JSON have no Id, and JSONObject.put with a null value
                    // leaves the key out.
                    customFieldJSON.put("Id", customField.get("Id"));
                    customFieldJSON.put("Label", customField.get("Label"));
                    customFieldJSON.put("Value", customField.get("Value"));
                    customFields.put(customFieldJSON);
                }
            }
            userProfileDictJSON.put("CustomFields", customFields);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userProfileDictJSON;
    }

    /**
     * Copies every entry of each map, including Id when present, for the custom-field post in
     * UserSession and the debug log in updateCustomField.
     */
    public JSONArray getSerializedCustomFields() {
    //TODO - custom fields should have proper class
        JSONArray customFields = new JSONArray();
        for (HashMap<String, Object> customField : this.customFields) {
            JSONObject customFieldJSON = new JSONObject(customField);
            customFields.put(customFieldJSON);
        }
        return customFields;
    }

    /**
     * Scans the whole list without stopping, so with duplicate labels the last match wins; returns
     * null when no label matches.
     */
    public Object getCustomFieldValue(String label){
        Object value = null;

        for (HashMap<String, Object> customField : customFields) {
            if (customField.get("Label").equals(label)) {
                value = customField.get("Value");
            }
        }
        return value;
    }


    /**
     * Anonymity here depends only on the id, as set to 0 by getAnonymousUser.
     */
    public boolean isAnonymous(){
        return (id == 0);
    }

    /**
     * Changes are in memory only; UserSession.saveSession must be called to persist them.
     */
    public void updateCustomField(String label, String value){
        boolean foundLabel = false;


        for (HashMap<String, Object> customField : customFields) {
            // Only the first entry with a matching label is updated, after which the loop stops.
            if (customField.get("Label").equals(label)) {
                //found the field
                foundLabel = true;
                customField.put("Value", value);
                break;
            }
        }

        if (!foundLabel) {
            //the label isn't here yet, so add a new field
            HashMap<String, Object> customField = new HashMap<String, Object>();
            // A new field gets Id 0, which getSerializedCustomFields passes on in the post body.
            customField.put("Id",0);
            customField.put("Label", label);
            customField.put("Value", value);

            customFields.add(customField);
        }

        Log.d("UserProfile", this.getSerializedCustomFields().toString());
    }
    /**
     * Writes nothing to the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


    //getters and setters below

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public ArrayList<Integer> getGroupIDs() {
        return groupIDs;
    }

    /**
     * Stores the given reference, not a copy, so later edits by the caller show up here.
     */
    public void setGroupIDs(ArrayList<Integer> groupIDs) {
        this.groupIDs = groupIDs;
    }

    public boolean isSiteWrenchUser() {
        return isSiteWrenchUser;
    }

    public void setSiteWrenchUser(boolean isSiteWrenchUser) {
        this.isSiteWrenchUser = isSiteWrenchUser;
    }

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public void setSuperAdmin(boolean isSuperAdmin) {
        this.isSuperAdmin = isSuperAdmin;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getSiteID() {
        return siteID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getTokenExpiration() {
        return tokenExpiration;
    }

    public void setTokenExpiration(Date tokenExpiration) {
        this.tokenExpiration = tokenExpiration;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public ArrayList<HashMap<String, Object>> getCustomFields() {
        return customFields;
    }

    /**
     * Stores the given reference; null is allowed and toJSON treats it as empty.
     */
    public void setCustomFields(ArrayList<HashMap<String, Object>> customFields) {
        this.customFields = customFields;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }
}
