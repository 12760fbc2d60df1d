package com.callavia.android.utilities;

import org.json.JSONObject;

/** The signed-in user's access to paid content, as the news site's access/user call reports it. */
public class AccessControl {
    private static boolean hasAccess;

    public static void setUserAccess(JSONObject response) {
        hasAccess = response.optBoolean("has_access");
    }

    public static boolean hasAccess() {
        return hasAccess;
    }
}
