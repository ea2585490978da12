/*
 * Immutable server reply that holds a success flag and a message, both fixed by the constructor.
 */
package com.elnono.models;

/**
 * Respuesta simple del servidor: estado y mensaje.
 */
public class ApiResponse {
    private final boolean status;
    private final String message;

    public ApiResponse(boolean status, String message) {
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
