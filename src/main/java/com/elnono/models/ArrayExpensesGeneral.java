/*
 * Exposes a status flag, message and ExpensesGeneral list through getters only; with no
 * constructor or setters, they stay false and null unless set by reflection.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayExpensesGeneral {

    private boolean status;
    private String message;
    private ArrayList<ExpensesGeneral> expenses;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ExpensesGeneral> getExpenses() {
        return expenses;
    }
}
