// Stand-in for Firebase Cloud Messaging (push service): hands out a device token generated and kept on the device; no messages arrive; for runs and tests.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;
    private String memoryToken;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** Returns the token of this installation, making (and keeping) a new one the first time. */
    public Task<String> getToken() {
        Application app = ActivityThread.currentApplication();
        SharedPreferences prefs = app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = prefs != null ? prefs.getString(KEY_TOKEN, null) : memoryToken;
            if (token == null) {
                token = newToken();
                if (prefs != null) prefs.edit().putString(KEY_TOKEN, token).apply();
                else memoryToken = token;
            }
        }
        return Tasks.forResult(token);
    }

    private static String newToken() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 22; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        sb.append(':');
        for (int i = 0; i < 140; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }
}
