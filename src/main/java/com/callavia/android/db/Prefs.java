/*
 * Keeps user settings and session values in the private SharedPreferences file "callavia" through
 * static accessors. init must run before any other method, because all of them use the static
 * prefs field, which stays null until then.
 */
package com.callavia.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The user's settings and session, kept in SharedPreferences. */
public class Prefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("callavia", Context.MODE_PRIVATE);
    }

    public static String getUserId() {
        return prefs.getString("user_id", "");
    }

    public static String getUserName() {
        return prefs.getString("user_name", "");
    }

    public static String getZipcode() {
        return prefs.getString("zipcode", "");
    }

    public static boolean isFirebaseTokenRegistered() {
        // An absent key and an empty string both count as not registered.
        return !prefs.getString("firebase_token", "").isEmpty();
    }

    public static void setFirebaseToken(String token) {
        prefs.edit().putString("firebase_token", token).apply();
    }

    public static boolean shouldShowFavoritesSlider() {
        // True until something stores the key.
        return prefs.getBoolean("show_favorites_slider", true);
    }

    /** The titles of the topics the user saved, in the order saved. */
    public static List<String> getSavedTopics() {
        List<String> topics = new ArrayList<>();
        try {
            // A missing key reads as "[]", giving an empty list; on a JSONException the titles
            // read before it are kept and the rest are dropped.
            JSONArray array = new JSONArray(prefs.getString("saved_topics", "[]"));
            for (int i = 0; i < array.length(); i++)
                topics.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topics;
    }

    public static void setSavedTopics(List<String> topics) {
        // Overwrites the whole stored list, keeping the given order.
        prefs.edit().putString("saved_topics", new JSONArray(topics).toString()).apply();
    }
}
