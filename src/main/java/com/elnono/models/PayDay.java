/*
 * Holds one string per weekday, Monday to Sunday. Nothing here checks the values, so any text the
 * caller or parser gives is kept as is.
 */
package com.elnono.models;

/**
 * Dias de cobro del cliente: "1" cobra ese dia, "0" no.
 */
public class PayDay {
    /**
     * The values are strings, so a pay-day test must compare text, for example
     * "1".equals(getLunes()), not a boolean.
     */
    private final String lunes;
    private final String martes;
    private final String miercoles;
    private final String jueves;
    private final String viernes;
    private final String sabado;
    private final String domingo;

    /**
     * Arguments go in week order starting with Monday. Because all seven are Strings, a misordered
     * call assigns the wrong days without any error.
     */
    public PayDay(String lunes, String martes, String miercoles, String jueves, String viernes, String sabado, String domingo) {
        this.lunes = lunes;
        this.martes = martes;
        this.miercoles = miercoles;
        this.jueves = jueves;
        this.viernes = viernes;
        this.sabado = sabado;
        this.domingo = domingo;
    }

    public String getLunes() {
        return lunes;
    }

    public String getMartes() {
        return martes;
    }

    public String getMiercoles() {
        return miercoles;
    }

    public String getJueves() {
        return jueves;
    }

    public String getViernes() {
        return viernes;
    }

    public String getSabado() {
        return sabado;
    }

    public String getDomingo() {
        return domingo;
    }
}
