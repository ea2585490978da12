/*
 * Pairs a status flag and a message with a list of PayDay entries; the field payday and its getter
 * getPayday keep the lowercase d.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayPayDay {

    private final boolean status;
    private final String message;
    private final ArrayList<PayDay> payday;


    public ArrayPayDay(boolean status, String message, ArrayList<PayDay> payday) {
        this.status = status;
        this.message = message;
        this.payday = payday;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PayDay> getPayday() {
        return payday;
    }
}
