/*
 * Immutable server reply that holds a success flag and the server's date-time text in message.
 * Nothing here parses the text.
 */
package com.elnono.models;

/**
 * Fecha y hora del servidor, en message.
 */
public class SystemTime {
    private final boolean status;
    private final String message;

    public SystemTime(boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
