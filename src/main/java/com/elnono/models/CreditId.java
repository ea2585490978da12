/*
 * Immutable credit row that also carries a Boolean status and a message, so one object holds both
 * the data and an outcome flag. Gson annotations map snake_case JSON keys onto five fields, the
 * rest match by field name, and every getter returns its field unchanged.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class CreditId {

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
     * Filled from fecha_credito rather than from a fecha key.
     */
    @SerializedName(value = "fecha_credito")
    private final String fecha;

    @SerializedName(value = "fecha_credito_dia")
    private final String fechaDia;

    /**
     * Boxed Boolean, unlike the primitive boolean in the list wrapper classes, so it may be null;
     * unboxing a null getStatus result into a boolean throws NullPointerException.
     */
    private final Boolean status;
    private final String message;

    /**
     * Thirteen positional arguments, twelve of them String, and unlike CreditDay there is no
     * modalidad; keep the order aligned with the fields, since swapped strings compile without
     * complaint.
     */
    public CreditId(String idCredito, String idAbono, String nombre, String apellido, String apodo, String monto,
                    String tiempo, String porcentaje, String abonoInicial, String fecha, String fechaDia, Boolean status, String message) {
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
        this.status = status;
        this.message = message;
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

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
