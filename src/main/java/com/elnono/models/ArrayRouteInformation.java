/*
 * Holds a status flag, a message and a list of RouteInformation entries; all fields are final and
 * no argument is checked, so a null list reaches callers of getRouteInformations as null.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayRouteInformation {

    private final boolean status;
    private final String message;
    private final ArrayList<RouteInformation> routeInformations;

    public ArrayRouteInformation(boolean status, String message, ArrayList<RouteInformation> routeInformations) {
        this.status = status;
        this.message = message;
        this.routeInformations = routeInformations;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<RouteInformation> getRouteInformations() {
        return routeInformations;
    }
}
