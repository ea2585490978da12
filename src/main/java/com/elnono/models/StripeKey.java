/*
 * Immutable result holding a success flag, a message and a key string, all fixed at construction
 * and returned unchanged by its getters.
 */
package com.elnono.models;

public class StripeKey {
    private final boolean status;
    private final String message;
    private final String key;

    public StripeKey(boolean status, String message, String key) {
        this.status = status;
        this.message = message;
        this.key = key;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }
}
