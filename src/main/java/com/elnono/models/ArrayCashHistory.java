/*
 * Carries a status flag, a message and a list of CashHistory records, all final and set by the
 * constructor; the list reference is stored and returned as passed, so callers share it.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCashHistory {

    private final boolean status;
    private final String message;
    private final ArrayList<CashHistory> cashHistories;

    public ArrayCashHistory(boolean status, String message, ArrayList<CashHistory> cashHistories) {
        this.status = status;
        this.message = message;
        this.cashHistories = cashHistories;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CashHistory> getCashHistories() {
        return cashHistories;
    }
}
