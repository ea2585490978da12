/*
 * Carries a status flag, a message and a list of DayPayment entries, all fixed at construction;
 * the getters do no copying, so the returned list is the one given to the constructor.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayDayPayment {

    private final boolean status;
    private final String message;
    private final ArrayList<DayPayment> dayPayments;

    public ArrayDayPayment(boolean status, String message, ArrayList<DayPayment> dayPayments) {
        this.status = status;
        this.message = message;
        this.dayPayments = dayPayments;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<DayPayment> getDayPayments() {
        return dayPayments;
    }
}
