package com.elnono.models;

/**
 * Respuesta de ip-api.com: "success" en status y la IP publica en query.
 */
public class IpApi {
    private String status;
    private String query;

    public String getStatus() {
        return status;
    }

    public String getQuery() {
        return query;
    }
}
