// Stand-in for Firebase Remote Config (server-side settings service): there is no server, so the
// values are the app's XML defaults, kept in the Application's SharedPreferences, over which the
// values "published on the console" (the preferences firebase_remote_config_published, which a run
// or a test may fill) win; for runs and tests.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike the real library, nothing is fetched, cached or activated here: each get call reads,
 * through raw, the published preferences and then the stored defaults as they are at that moment,
 * so a value changed in those preferences shows at once without a call to fetchAndActivate.
 */
public class FirebaseRemoteConfig {
    private static final String PREFS = "firebase_remote_config_standin";
    private static final String PUBLISHED = "firebase_remote_config_published";
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> memoryDefaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        if (settings == null) return Tasks.forException(new IllegalArgumentException("settings must not be null"));
        synchronized (this) {
            // These settings are stored but never read, so unlike the real library the minimum
            // fetch interval limits nothing here.
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of the XML resource (a defaultsMap of key/value entries). */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Application app = ActivityThread.currentApplication();
        if (app == null) return Tasks.forException(new IllegalStateException("No application to read the defaults resource from"));
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(resourceId)) {
            String key = null, value = null, tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) { key = null; value = null; }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && !key.isEmpty()) parsed.put(key, value == null ? "" : value);
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            SharedPreferences.Editor editor = prefs(app).edit().clear();
            for (Map.Entry<String, String> e : parsed.entrySet()) editor.putString(e.getKey(), e.getValue());
            editor.commit();
            memoryDefaults.clear();
            memoryDefaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** There is no server to fetch from: succeeds, true when published values are in force. */
    public Task<Boolean> fetchAndActivate() {
        Application app = ActivityThread.currentApplication();
        return Tasks.forResult(app != null && !app.getSharedPreferences(PUBLISHED, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    public String getString(String key) {
        String v = raw(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        String v = raw(key);
        if (v == null) return false;
        switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }

    public long getLong(String key) {
        String v = raw(key);
        if (v == null) return 0L;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private synchronized String raw(String key) {
        if (key == null) return null;
        Application app = ActivityThread.currentApplication();
        if (app == null) return memoryDefaults.get(key);
        Object published = app.getSharedPreferences(PUBLISHED, Context.MODE_PRIVATE).getAll().get(key);
        return published != null ? String.valueOf(published) : prefs(app).getString(key, null);
    }

    private static SharedPreferences prefs(Application app) {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
