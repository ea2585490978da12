/*
 * Holds a status flag, a message and a list of Expense records set once by the constructor and
 * exposed through getters that return them unchanged.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayExpense {

    private final boolean status;
    private final String message;
    private final ArrayList<Expense> expenses;

    public ArrayExpense(boolean status, String message, ArrayList<Expense> expenses) {
        this.status = status;
        this.message = message;
        this.expenses = expenses;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Expense> getExpenses() {
        return expenses;
    }
}
