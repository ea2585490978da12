// Stand-in for the SecurePreferences library (encrypted key-value store): stores the values, unencrypted,
// in the context's SharedPreferences of the given name; for runs and tests.
package com.github.hussainderry.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.hussainderry.securepreferences.model.SecurityConfig;

public class SecurePreferences {
    private final SharedPreferences store;

    private SecurePreferences(SharedPreferences store) {
        this.store = store;
    }

    public static SecurePreferences getInstance(Context context, String fileName, SecurityConfig config) {
        if (config == null) throw new IllegalArgumentException("config must not be null");
        // Only the file name is used and the config's password is never read, whereas the library
        // uses that password to encrypt what it stores.
        return new SecurePreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return store.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    public Editor edit() {
        return new Editor(store.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor clear() {
            editor.clear();
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
