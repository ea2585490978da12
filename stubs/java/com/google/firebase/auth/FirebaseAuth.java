// Stand-in for Firebase Auth (sign-in service): accounts (email, password, verified flag) and the
// signed-in user are kept on the device in the Application's SharedPreferences; for runs and tests.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class FirebaseAuth {
    private static final String PREFS = "firebase_auth_standin";
    private static final String PASSWORD = "password:";
    private static final String VERIFIED = "verified:";
    private static final String CURRENT = "current_user";
    private static final int MIN_PASSWORD = 6;
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = normalize(email);
        requireNonEmpty(password, "password");
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches())
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        if (password.length() < MIN_PASSWORD)
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least " + MIN_PASSWORD + " characters ]"));
        if (accountExists(key))
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        // The account exists only in this device's SharedPreferences, unlike Firebase Auth, where
        // accounts are kept by the service and work on any device.
        prefs().edit().putString(PASSWORD + key, password).putBoolean(VERIFIED + key, false).putString(CURRENT, key).commit();
        // The task is already complete when it is returned, so its listeners run with no network
        // wait, unlike the real service, which answers later.
        return Tasks.forResult(new AuthResult(new FirebaseUser(this, key)));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = normalize(email);
        requireNonEmpty(password, "password");
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches())
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        String stored = prefs().getString(PASSWORD + key, null);
        if (stored == null) return Tasks.forException(userNotFound());
        if (!stored.equals(password))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        prefs().edit().putString(CURRENT, key).commit();
        return Tasks.forResult(new AuthResult(new FirebaseUser(this, key)));
    }

    /** There is no mail service: succeeds for a known account, fails for an unknown one. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        String key = normalize(email);
        if (!accountExists(key)) return Tasks.forException(userNotFound());
        return Tasks.forResult(null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        String key = prefs().getString(CURRENT, null);
        if (key == null) return null;
        if (!accountExists(key)) {
            prefs().edit().remove(CURRENT).commit();
            return null;
        }
        return new FirebaseUser(this, key);
    }

    public synchronized void signOut() {
        prefs().edit().remove(CURRENT).commit();
    }

    synchronized boolean accountExists(String email) {
        return email != null && prefs().contains(PASSWORD + email);
    }

    synchronized boolean isVerified(String email) {
        return prefs().getBoolean(VERIFIED + email, false);
    }

    synchronized void markVerified(String email) {
        prefs().edit().putBoolean(VERIFIED + email, true).commit();
    }

    static FirebaseAuthInvalidUserException userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static String normalize(String email) {
        requireNonEmpty(email, "email");
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static void requireNonEmpty(String value, String what) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null (" + what + ")");
    }

    private static SharedPreferences prefs() {
        Application app = ActivityThread.currentApplication();
        if (app == null) throw new IllegalStateException("FirebaseAuth stand-in needs a running Application");
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
