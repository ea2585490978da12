/*
 * Bundles a status flag, a message and a list of Collector entries; each value is assigned once by
 * the constructor, and the getters return the stored references without copying or null checks.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayCollector {

    private final boolean status;
    private final String message;
    private final ArrayList<Collector> collectors;

    public ArrayCollector(boolean status, String message, ArrayList<Collector> collectors) {
        this.status = status;
        this.message = message;
        this.collectors = collectors;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Collector> getCollectors() {
        return collectors;
    }
}
