/*
 * Immutable wrapper pairing a status flag and message with a list of ModelMultas. The list
 * reference is stored and returned as given, so later edits to that list show through the getter.
 */
package com.elnono.models.multas;

import java.util.ArrayList;

public class ArrayListMultas {
    private final boolean status;
    private final String message;
    private final ArrayList<ModelMultas> dayMultas;

    public ArrayListMultas(boolean status, String message, ArrayList<ModelMultas> dayMultas) {
        this.status = status;
        this.message = message;
        this.dayMultas = dayMultas;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ModelMultas> getDayMultas() {
        return dayMultas;
    }
}
