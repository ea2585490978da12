/*
 * Holds a status flag, a message and a list of CreditFinal records; the three final fields are set
 * only by the constructor, and the list getter returns the stored reference.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCreditFinal {

    private final boolean status;
    private final String message;
    private final ArrayList<CreditFinal> creditsFinal;

    public ArrayCreditFinal(boolean status, String message, ArrayList<CreditFinal> creditsFinal) {
        this.status = status;
        this.message = message;
        this.creditsFinal = creditsFinal;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CreditFinal> getCreditsFinal() {
        return creditsFinal;
    }
}
