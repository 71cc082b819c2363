/*
 * Stores each part of the session in the private "forum" preferences under a key ending in the
 * module id; for example, module 7 uses "sessionId.7" and "sessionToken.7". Each setter commits on
 * its own with apply, which writes asynchronously, and a null value removes the key.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumModule;

/** The forum session stored per module, so that it outlives the application. */
public class ForumPreferences {
    private final SharedPreferences preferences;

    public ForumPreferences(Context context) {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getSessionId(ForumModule module) {
        return preferences.getString("sessionId." + module.id, null);
    }

    public void setSessionId(ForumModule module, String sessionId) {
        preferences.edit().putString("sessionId." + module.id, sessionId).apply();
    }

    public String getSessionToken(ForumModule module) {
        return preferences.getString("sessionToken." + module.id, null);
    }

    public void setSessionToken(ForumModule module, String sessionToken) {
        preferences.edit().putString("sessionToken." + module.id, sessionToken).apply();
    }
}
