/*
 * Immutable server reply that holds a status flag, a message and a list of Profile entries.
 * getProfile returns the stored list, so callers share it.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayProfile {

    private final boolean status;
    private final String message;
    private final ArrayList<Profile> profile;

    public ArrayProfile(boolean status, String message, ArrayList<Profile> profile) {
        this.status = status;
        this.message = message;
        this.profile = profile;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Profile> getProfile() {
        return profile;
    }
}
