/*
 * Key names and allowed values for user targeting parameters, plus two helpers that turn their
 * string forms into a Date and a Location.
 */
package com.torneren.ads.mediation.common;

import android.location.Location;

import com.torneren.ads.mediation.logger.AdsATALog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TargetingParam {
    public static final String KEYWORDS = "keywords";
    public static final String INTERESTS = "interests";
    public static final String USER_AGE = "age";
    public static final String USER_GENDER = "gender";
    public static final String USER_BIRTHDAY = "birthday";
    public static final String USER_OCCUPATION = "occupation";
    public static final String USER_RELATIONSHIP = "relationship";
    public static final String USER_LATITUDE = "latitude";
    public static final String USER_LONGITUDE = "longitude";

    public static final String USER_GENDER_MALE = "male";
    public static final String USER_GENDER_FEMALE = "female";

    public static final String USER_OCCUPATION_SCHOOL = "school";
    public static final String USER_OCCUPATION_UNIVERSITY = "university";
    public static final String USER_OCCUPATION_WORK = "work";

    public static final String USER_RELATIONSHIP_SINGLE = "single";
    public static final String USER_RELATIONSHIP_ENGAGED = "engaged";
    public static final String USER_RELATIONSHIP_MARRIED = "married";
    public static final String USER_RELATIONSHIP_DIVORCED = "divorced";

    /**
     * Parses "dd.MM.yyyy", so "05.03.1990" becomes 5 March 1990. Null input, or text that does not
     * parse, returns null, and a parse failure is also logged. The formatter is built on each call
     * because SimpleDateFormat keeps mutable state. It is lenient by default, so "32.01.2000"
     * rolls over to 1 February 2000.
     */
    public static Date birthdayToDate(String bd) {
        if (bd == null)
            return null;

        final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
        try {
            return SDF.parse(bd);
        }
        catch (ParseException e) {
            AdsATALog.e("TargetingParam birthdayToDate error: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns null if either coordinate is null. Non-numeric text throws NumberFormatException,
     * which is not caught here, and the values are not range-checked.
     */
    public static Location getLocation(String latitude, String longitude) {
        if (latitude == null || longitude == null)
            return null;

        Location loc = new Location("AdMediationSdk");
        loc.setLatitude(Double.parseDouble(latitude));
        loc.setLongitude(Double.parseDouble(longitude));
        return loc;
    }
}
