/*
 * Immutable row of eleven string values and one int, filled by the constructor or by Gson, whose
 * annotations map snake_case JSON keys onto camelCase fields. Every getter returns its field
 * unchanged; nothing is parsed or checked.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class CreditDay {

    @SerializedName(value = "id_credito")
    private final String idCredito;

    @SerializedName(value = "id_abono")
    private final String idAbono;

    private final String nombre;
    private final String apellido;
    private final String apodo;
    private final String monto;
    private final String tiempo;
    private final String porcentaje;

    @SerializedName(value = "abono_inicial")
    private final String abonoInicial;

    /**
     * The key is fecha_credito, not fecha, so JSON that only has a fecha key leaves this field
     * unset.
     */
    @SerializedName(value = "fecha_credito")
    private final String fecha;

    /**
     * Read from fecha_credito_dia and kept separate from fecha; like it, it is stored as text with
     * no date parsing.
     */
    @SerializedName(value = "fecha_credito_dia")
    private final String fechaDia;

    /**
     * Primitive int, so unlike the string fields it can never be null.
     */
    private final int modalidad;

    /**
     * All twelve arguments are positional and eleven are String; keep the order matched to the
     * fields, because a swap compiles without error.
     */
    public CreditDay(String idCredito, String idAbono, String nombre, String apellido, String apodo, String monto, String tiempo, String porcentaje, String abonoInicial, String fecha, String fechaDia, int modalidad) {
        this.idCredito = idCredito;
        this.idAbono = idAbono;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.monto = monto;
        this.tiempo = tiempo;
        this.porcentaje = porcentaje;
        this.abonoInicial = abonoInicial;
        this.fecha = fecha;
        this.fechaDia = fechaDia;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getIdCredito() {
        return idCredito;
    }

    public String getIdAbono() {
        return idAbono;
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

    public String getMonto() {
        return monto;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public String getAbonoInicial() {
        return abonoInicial;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFechaDia() {
        return fechaDia;
    }
}
