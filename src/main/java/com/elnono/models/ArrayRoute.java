/*
 * Immutable server reply that holds a status flag, a message and a list of Route entries.
 * getRoutes returns the stored list, so callers share it.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayRoute {

    private final boolean status;
    private final String message;
    private final ArrayList<Route> routes;

    public ArrayRoute(boolean status, String message, ArrayList<Route> routes) {
        this.status = status;
        this.message = message;
        this.routes = routes;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }
}
