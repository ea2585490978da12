/*
 * Holds a status flag, a message and a list of Cash entries, all set once in the constructor; the
 * getter hands back that same list, not a copy.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCash {

    private final boolean status;
    private final String message;
    private final ArrayList<Cash> efecties;

    public ArrayCash(boolean status, String message, ArrayList<Cash> efecties) {
        this.status = status;
        this.message = message;
        this.efecties = efecties;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Cash> getEfecties() {
        return efecties;
    }
}
