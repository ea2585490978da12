/*
 * Holds the data of one ticket in private fields that are read through getters alone. The class
 * declares no constructor or setters, so each field keeps its Java default (null, or 0 for
 * modalidad) until code outside the class assigns it, for example by reflection. Amounts and dates
 * are kept as String, so a caller that needs a number or a date must parse it.
 */
package com.elnono.models.ticket;

public class Ticket {

    private String apellido;
    private String atrasos;
    private String con;
    private String cuota;
    /**
     * Kept as text in whatever format it was received; this class does no parsing or validation.
     */
    private String fechaCredito;
    private String fechaFinal;
    private String fechaRegistro;
    private String impreso;
    private String lleva;
    /**
     * The only numeric field; an unassigned value reads as 0, not null.
     */
    private int modalidad;
    private String nombre;
    private String prestado;
    private String saldoAnterior;
    private String saldoPendiente;
    private String tiempo;
    private String totalAbonado;
    private String montoAbonado;
    private String totalPagar;

    public String getAtrasos() {
        return atrasos;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getFechaRegistro() {
        return fechaRegistro;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getMontoAbonado() {
        return montoAbonado;
    }

    public String getTotalAbonado() {
        return totalAbonado;
    }

    public String getSaldoAnterior() {
        return saldoAnterior;
    }

    public String getSaldoPendiente() {
        return saldoPendiente;
    }

    public String getLleva() {
        return lleva;
    }

    public String getCon() {
        return con;
    }

    public String getPrestado() {
        return prestado;
    }

    public String getTotalPagar() {
        return totalPagar;
    }

    public String getFechaCredito() {
        return fechaCredito;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getCuota() {
        return cuota;
    }

    public String getImpreso() {
        return impreso;
    }
}
