package com.elnono.models.epayco.state;

/**
 * Estado de una transaccion PSE. Boolean en caja: es null si falta la clave.
 */
public class StateTransaction {
    private Boolean status;
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
