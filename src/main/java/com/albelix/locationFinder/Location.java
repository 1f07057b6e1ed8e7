/*
 * Builds a gym location from one JSON object using opt getters, so absent keys give defaults
 * rather than exceptions, and keeps the JSON text in the json field. Address getters join the
 * non-empty parts and return null when nothing is left. FIELD serialization lets Parceler copy the
 * package-private fields directly.
 */
package com.albelix.locationFinder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A gym location as the host's location finder, beacon and check-in answers give it. The raw JSON
 * is kept so that a favourite can be stored and read back.
 */
@Parcel(Parcel.Serialization.FIELD)
public class Location {
    int locationId;
    String name;
    double lat;
    double lng;
    double distance;
    String street;
    String zip;
    String city;
    String phone;
    String email;
    String websiteUrl;
    String timeZone;
    String json;

    /**
     * Needed by Parceler; fields stay at their defaults and json is null.
     */
    public Location() {
    }

    public Location(JSONObject json) {
        this.json = json.toString();
        // A missing id gives 0; a missing latitude or longitude gives NaN, because optDouble is
        // called without a fallback.
        locationId = json.optInt("id");
        name = json.optString("name", null);
        lat = json.optDouble("latitude");
        lng = json.optDouble("longitude");
        distance = json.optDouble("distance", 0);
        street = json.optString("street", null);
        zip = json.optString("zip", null);
        city = json.optString("city", null);
        phone = json.optString("phone", null);
        email = json.optString("email", null);
        websiteUrl = json.optString("websiteUrl", null);
        timeZone = json.optString("timeZone", null);
    }

    public String getJson() {
        return json;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getLocId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** Distance from the member in metres, as the nearest search computed it. */
    public double getDistance() {
        return distance;
    }

    public String getPrintableDistance() {
        // Below 1000 the metres are rounded to a whole number, e.g. 742.6 gives "743 m". From 1000
        // up it shows kilometres with one decimal, e.g. 1530 gives "1.5 km" in an English locale.
        if (distance < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(distance));
        }
        return String.format(Locale.getDefault(), "%.1f km", distance / 1000);
    }

    /**
     * Skips null and empty parts, and returns null rather than an empty string when none is left;
     * e.g. street null, zip "12345" and city "Springfield" through getFullAddressWithPostCode give
     * "12345 Springfield".
     */
    private static String join(String separator, String... parts) {
        ArrayList<String> segments = new ArrayList<>();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                segments.add(part);
            }
        }
        return segments.isEmpty() ? null : TextUtils.join(separator, segments);
    }

    public String getAddress() {
        return join(", ", street, city);
    }

    public String getFullAddressWithPostCode() {
        // The inner join may return null, and the outer join then drops it like any other missing
        // part.
        return join(", ", street, join(" ", zip, city));
    }

    public String getFullAddressWithDistance() {
        // The distance part is always non-empty, so this never returns null, even without an
        // address.
        return join(" - ", getFullAddressWithPostCode(), getPrintableDistance());
    }

    public String getFullAddressForCheckInCode() {
        return join(", ", name, getFullAddressWithPostCode());
    }

    public String getFullAddressForRecentCheckInCode() {
        return join("\n", name, getFullAddressWithPostCode());
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getEmail() {
        return email;
    }

    public TimeZone getTimeZone() {
        return timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }
}
