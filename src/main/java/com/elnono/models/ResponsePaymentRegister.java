package com.elnono.models;

/**
 * Respuesta al registrar un abono o una multa: id del registro creado.
 */
public class ResponsePaymentRegister {
    private final boolean status;
    private final String message;
    private final String id;

    public ResponsePaymentRegister(boolean status, String message, String id) {
        this.status = status;
        this.message = message;
        this.id = id;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
