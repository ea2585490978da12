/*
 * Pairs a status flag and message with a list of CreditHistory entries; the fields are final, so
 * changing one needs a new instance, though the list contents stay mutable.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCreditHistory {

    private final boolean status;
    private final String message;
    private final ArrayList<CreditHistory> creditHistories;

    public ArrayCreditHistory(boolean status, String message, ArrayList<CreditHistory> creditHistories) {
        this.status = status;
        this.message = message;
        this.creditHistories = creditHistories;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CreditHistory> getCreditHistories() {
        return creditHistories;
    }
}
