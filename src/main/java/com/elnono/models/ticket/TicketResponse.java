/*
 * Wraps a Ticket with a status flag and a message, all read through getters.
 */
package com.elnono.models.ticket;

public class TicketResponse {

    /**
     * Boxed Boolean, so getStatus can return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean status;
    private String message;
    private Ticket ticket;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Ticket getTicket() {
        return ticket;
    }
}
