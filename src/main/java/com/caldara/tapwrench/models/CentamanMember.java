/*
 * Holds one member record from a membership lookup response. The constructor reads fixed JSON
 * keys, keeps the raw object for getJSON and parses the expiry timestamp, while getExpiration and
 * getName format values for display. isCurrent starts false and is left for the caller to set.
 */
package com.caldara.tapwrench.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CentamanMember {

    // basic vars
    public String firstName;
    public JSONObject jsonData;
    public String lastName;
    public String membershipID;
    public String membershipType;
    public Integer numberOfChildren;
    public Boolean isCurrent;
    public Boolean isPrimary;
    public String verificationCode;

    // extended vars
    public Date expires;

    public CentamanMember() {
        // empty constructor
    }

    /**
     * Any missing key or wrongly typed value throws JSONException out of the constructor; only
     * expiry text that fails to parse is absorbed.
     */
    public CentamanMember(JSONObject rawData) throws JSONException {

        // parse the date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            // The pattern carries no zone, so the timestamp is read in the device's default time
            // zone. Text that fails to parse falls back to the current moment.
            expires = sdf.parse(rawData.getString("ExpiryDate"));
        } catch (ParseException e) {
            e.printStackTrace();
            expires = new Date();
        }

        // unpack the member's information
        this.isCurrent = false;
        this.isPrimary = rawData.getBoolean("IsPrimary");
        this.firstName = rawData.getString("FirstName");
        this.lastName = rawData.getString("LastName");
        this.jsonData = rawData;
        this.membershipID = rawData.getString("MemberNumber");
        this.membershipType = rawData.getString("MembershipType");
        this.numberOfChildren = rawData.getInt("NoOfChildren");
        this.verificationCode = rawData.getString("AuthorizationCode");
    }

    public String getJSON() {
        return this.jsonData.toString();
    }

    public String getExpiration() {
        DateFormat formatter = new SimpleDateFormat("M-d-yyyy", Locale.US);
        // Month and day are unpadded, so an expiry on the fifth of March formats as "3-5-"
        // followed by the four-digit year.
        return formatter.format(expires.getTime());
    }

    public String getName() {
        return String.format(Locale.US, "%s %s", this.firstName, this.lastName);
    }

}
