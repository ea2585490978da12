/*
 * Holds a status flag, a message and a list of ListPayHistory entries under the field name
 * payHistories; all three are final and set only through the constructor.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayPayHistory {

    private final boolean status;
    private final String message;
    private final ArrayList<ListPayHistory> payHistories;

    public ArrayPayHistory(boolean status, String message, ArrayList<ListPayHistory> payHistories) {
        this.status = status;
        this.message = message;
        this.payHistories = payHistories;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ListPayHistory> getPayHistories() {
        return payHistories;
    }
}
