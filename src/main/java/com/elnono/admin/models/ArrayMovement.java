/*
 * Holds a response envelope that pairs a Boolean status flag and a message with one Movement
 * summary. All three values are set once in the constructor and are only read afterwards.
 */
package com.elnono.admin.models;

public class ArrayMovement {

    private final Boolean status;
    private final String message;
    private final Movement movements;

    public ArrayMovement(Boolean status, String message, Movement movements) {
        this.status = status;
        this.message = message;
        this.movements = movements;
    }


    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Movement getMovements() {
        return movements;
    }
}
