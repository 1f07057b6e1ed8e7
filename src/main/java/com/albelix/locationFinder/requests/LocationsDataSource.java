/*
 * Keeps favourite gyms as one JSON object string in private SharedPreferences, keyed by location
 * id as text. Every operation reads the whole object, changes it in memory and writes it back. A
 * missing stored value reads as "{}" and an unreadable one as an empty object, so either counts as
 * no favourites.
 */
package com.albelix.locationFinder.requests;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.locationFinder.Location;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's favourite gyms, kept on the device: each location's JSON under its id.
 */
public class LocationsDataSource {
    private static final String FAVOURITES = "favourites";
    private final SharedPreferences preferences;

    public LocationsDataSource(Context context) {
        preferences = context.getSharedPreferences("com.albelix.locationFinder", Context.MODE_PRIVATE);
    }

    private JSONObject read() {
        try {
            return new JSONObject(preferences.getString(FAVOURITES, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void write(JSONObject favourites) {
        // apply() saves asynchronously, but the in-memory preferences update at once, so a read
        // right after sees the change.
        preferences.edit().putString(FAVOURITES, favourites.toString()).apply();
    }

    public boolean isFavourite(Location location) {
        return read().has(Integer.toString(location.getLocationId()));
    }

    public void addToFavourites(Location location) {
        JSONObject favourites = read();
        try {
            // Parses the kept JSON text again; if it fails, the method returns before writing and
            // the store is untouched. Adding an id that is already stored replaces the old entry.
            favourites.put(Integer.toString(location.getLocationId()), new JSONObject(location.getJson()));
        } catch (JSONException e) {
            return;
        }
        write(favourites);
    }

    public void delete(Location location) {
        JSONObject favourites = read();
        favourites.remove(Integer.toString(location.getLocationId()));
        write(favourites);
    }

    public ArrayList<Location> getAll() {
        ArrayList<Location> locations = new ArrayList<>();
        JSONObject favourites = read();
        // JSONObject key order is not guaranteed, so the list may not follow the order in which
        // favourites were added.
        for (Iterator<String> ids = favourites.keys(); ids.hasNext(); ) {
            locations.add(new Location(favourites.optJSONObject(ids.next())));
        }
        return locations;
    }
}
