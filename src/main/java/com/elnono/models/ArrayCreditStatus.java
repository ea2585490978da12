/*
 * Holds a status flag, a message and a list of CreditStatus values; the boolean is named status
 * and the list creditStatus, so isStatus and getCreditStatus read different fields.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCreditStatus {

    private final boolean status;
    private final String message;

    private final ArrayList<CreditStatus> creditStatus;

    public ArrayCreditStatus(boolean status, String message, ArrayList<CreditStatus> creditStatus) {
        this.status = status;
        this.message = message;
        this.creditStatus = creditStatus;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CreditStatus> getCreditStatus() {
        return creditStatus;
    }
}
