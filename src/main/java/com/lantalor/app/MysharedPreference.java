/*
 * Keeps the favourite apps as one JSON array string under "favorites" in the shared preferences
 * file. addFavorite and removeFavorite each read the whole list through getFavorites, change it in
 * memory, and write it back through saveFavorites only when something changed. Entries match on
 * package name through AppSelection.equals.
 */
package com.lantalor.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite apps, the ones picked for the break being set up, kept as a JSON list in the app's
 * preferences. An app is there at most once (AppSelection compares package names).
 */
public class MysharedPreference {
    private static final String PREFS_NAME = "com.coefficientindia.lantalor";
    private static final String FAVORITES = "favorites";

    public void addFavorite(Context context, AppSelection appSelection) {
        List<AppSelection> favorites = getFavorites(context);
        // contains uses AppSelection.equals, so a package already stored is not added again, even
        // under another name or selected flag, and nothing is written then.
        if (!favorites.contains(appSelection)) {
            favorites.add(appSelection);
            saveFavorites(context, favorites);
        }
    }

    public void removeFavorite(Context context, AppSelection appSelection) {
        List<AppSelection> favorites = getFavorites(context);
        // remove drops the first entry with the same package; false means there was none, so there
        // is nothing to save.
        if (favorites.remove(appSelection)) {
            saveFavorites(context, favorites);
        }
    }

    /**
     * The saved favourites in the order they were added; an empty list when there are none.
     */
    public ArrayList<AppSelection> getFavorites(Context context) {
        ArrayList<AppSelection> favorites = new ArrayList<>();
        // The "[]" default makes the first read, before anything was saved, an empty list.
        String strjson = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(FAVORITES, "[]");
        try {
            JSONArray array = new JSONArray(strjson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The id argument is never stored in the JSON, so each entry read back is built
                // with 0. optString gives "" and optBoolean gives false for a missing key.
                favorites.add(new AppSelection(0, item.optString("appname"),
                        item.optString("packagename"), item.optBoolean("selected")));
            }
        } catch (JSONException e) {
            // A malformed string yields an empty list rather than the entries parsed before the
            // error.
            favorites.clear();
        }
        return favorites;
    }

    private void saveFavorites(Context context, List<AppSelection> favorites) {
        JSONArray array = new JSONArray();
        try {
            for (AppSelection appSelection : favorites) {
                JSONObject item = new JSONObject();
                item.put("appname", appSelection.getAppname());
                item.put("packagename", appSelection.getPackagename());
                item.put("selected", appSelection.isSelected());
                array.put(item);
            }
        } catch (JSONException e) {
            // If any put fails, nothing is written and the stored list stays as it was.
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(FAVORITES, array.toString());
        // commit writes synchronously, so a getFavorites call right after this sees the new list.
        editor.commit();
    }
}
