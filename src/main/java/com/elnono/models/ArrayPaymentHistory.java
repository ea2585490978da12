/*
 * Carries a status flag, a message and a list of PaymentHistory records; the constructor stores
 * each argument as given, and the getters return them unchanged, including the same list
 * reference.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayPaymentHistory {

    private final boolean status;
    private final String message;
    private final ArrayList<PaymentHistory> paymentHistories;

    public ArrayPaymentHistory(boolean status, String message, ArrayList<PaymentHistory> paymentHistories) {
        this.status = status;
        this.message = message;
        this.paymentHistories = paymentHistories;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PaymentHistory> getPaymentHistories() {
        return paymentHistories;
    }
}
