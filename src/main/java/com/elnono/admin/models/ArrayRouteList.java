/*
 * Holds a response envelope that pairs a Boolean status flag and a message with a list of
 * RouteList entries. All three are fixed at construction and exposed through getters.
 */
package com.elnono.admin.models;

import java.util.ArrayList;

public class ArrayRouteList {

    private final Boolean status;
    private final String message;
    private final ArrayList<RouteList> routeLists;

    public ArrayRouteList(Boolean status, String message, ArrayList<RouteList> routeLists) {
        this.status = status;
        this.message = message;
        this.routeLists = routeLists;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes the list
     * this object holds.
     */
    public ArrayList<RouteList> getRouteLists() {
        return routeLists;
    }
}
