/*
 * Holds a status flag, a message and a list of Credit records; nothing is validated, so a null
 * list or message passes straight through to the getters.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCredit {

    private final boolean status;
    private final String message;
    private final ArrayList<Credit> credits;

    public ArrayCredit(boolean status, String message, ArrayList<Credit> credits) {
        this.status = status;
        this.message = message;
        this.credits = credits;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Credit> getCredits() {
        return credits;
    }
}
