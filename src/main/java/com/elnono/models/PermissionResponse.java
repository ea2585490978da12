/*
 * Carries a permission response: an overall status and message, one String per feature (client,
 * credit, payment, expenses, enterExpense, historyExpense, collector, location) and a state. The
 * feature values are Strings, not booleans, so callers decide access by comparing text.
 */
package com.elnono.models;

public class PermissionResponse {
    /**
     * status is a primitive boolean, so it reads false when its key is absent. A missing feature
     * value instead leaves a null String, which must be handled before calling equals on it.
     */
    private final boolean status;
    private final String message;
    private final String client;
    private final String credit;
    private final String payment;
    private final String expenses;
    private final String enterExpense;
    private final String historyExpense;
    private final String collector;
    private final String location;
    private final String state;

    /**
     * The parameter order matches the field order. Ten of the eleven arguments are Strings, so
     * swapping them compiles without error.
     */
    public PermissionResponse(boolean status, String message, String client, String credit, String payment, String expenses, String enterExpense, String historyExpense, String collector, String location, String state) {
        this.status = status;
        this.message = message;
        this.client = client;
        this.credit = credit;
        this.payment = payment;
        this.expenses = expenses;
        this.enterExpense = enterExpense;
        this.historyExpense = historyExpense;
        this.collector = collector;
        this.location = location;
        this.state = state;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public String getEnterExpense() {
        return enterExpense;
    }

    public String getCollector() {
        return collector;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getClient() {
        return client;
    }

    public String getCredit() {
        return credit;
    }

    public String getPayment() {
        return payment;
    }

    public String getExpenses() {
        return expenses;
    }

    public String getHistoryExpense() {
        return historyExpense;
    }
}
