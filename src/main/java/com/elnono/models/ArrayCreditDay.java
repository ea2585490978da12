/*
 * Holds a status flag, a message and a list of CreditDay rows, each set once in the constructor
 * and returned unchanged by its getter.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArrayCreditDay {

    private final boolean status;
    private final String message;

    /**
     * Pins the JSON key to credits even if Gson is configured with a field naming policy.
     */
    @SerializedName(value = "credits")
    private final ArrayList<CreditDay> credits;

    public ArrayCreditDay(boolean status, String message, ArrayList<CreditDay> credits) {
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

    public ArrayList<CreditDay> getCredits() {
        return credits;
    }
}
