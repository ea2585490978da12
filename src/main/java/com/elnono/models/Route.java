/*
 * Holds one credit on a route as final Strings read through getters: the credit id, borrower
 * names, start date, amount, owed balance and installment.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class Route {
    @SerializedName("id_credito")
    private final String idCredito;
    private final String nombre;
    private final String apellido;
    private final String apodo;
    @SerializedName("fecha_credito")
    private final String fechaCredito;
    private final String monto;
    /**
     * The field saldo is filled from the JSON key adeuda. idCredito and fechaCredito use
     * snake_case keys, and the remaining fields use their own names.
     */
    @SerializedName("adeuda")
    private final String saldo;
    private final String cuota;

    /**
     * There are eight String parameters, and their order must match, since a swap still compiles.
     */
    public Route(String idCredito, String nombre, String apellido, String apodo, String fechaCredito, String monto, String saldo, String cuota) {
        this.idCredito = idCredito;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.fechaCredito = fechaCredito;
        this.monto = monto;
        this.saldo = saldo;
        this.cuota = cuota;
    }

    public String getIdCredito() {
        return idCredito;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getApodo() {
        return apodo;
    }

    public String getFechaCredito() {
        return fechaCredito;
    }

    public String getMonto() {
        return monto;
    }

    public String getSaldo() {
        return saldo;
    }

    public String getCuota() {
        return cuota;
    }
}
