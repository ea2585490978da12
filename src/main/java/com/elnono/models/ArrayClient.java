/*
 * Wraps a status flag and message around a list of Client objects; the fields are final, but the
 * list itself is shared with whoever built or reads it.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayClient {

    private final boolean status;
    private final String message;
    private final ArrayList<Client> clients;

    public ArrayClient(boolean status, String message, ArrayList<Client> clients) {
        this.status = status;
        this.message = message;
        this.clients = clients;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Client> getClients() {
        return clients;
    }
}
