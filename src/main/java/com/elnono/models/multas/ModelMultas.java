/*
 * Immutable row describing one multa tied to a credit, with client names, credit amounts, a
 * registration date, modalidad, tiempo and payment totals. Values are stored exactly as passed to
 * the constructor and returned by the getters, and nothing is derived or checked.
 */
package com.elnono.models.multas;

public class ModelMultas {
    private final String id_multa; //id de la multa
    private final String id_credito; //id del credito
    private final String monto_multa; //monto de la multa
    private final String nombre, apellido, apodo; //nombre, apellido y apodo del cliente
    /**
     * Amounts are kept as strings, so any arithmetic must parse them first and handle null or
     * non-numeric text.
     */
    private final String monto_credito, cuota; //monto del credito y monto de la cuota
    private final String fechaRegistro; //fecha de registro
    /**
     * The only numeric field; no code here interprets its value.
     */
    private final int modalidad;
    private final String tiempo;
    private final String monto_neto, abonado, saldoPendiente; //monto neto, monto abonado y saldo pendiente


    /**
     * Takes fourteen positional arguments, thirteen of them String, so their order must be kept
     * exactly. saldoPendiente is not computed from monto_neto and abonado; it is stored as passed,
     * with no consistency check.
     */
    public ModelMultas(String id_multa, String id_credito, String monto_multa, String nombre, String apellido, String apodo, String monto_credito, String cuota, String fechaRegistro, int modalidad, String tiempo, String monto_neto, String abonado, String saldoPendiente) {
        this.id_multa = id_multa;
        this.id_credito = id_credito;
        this.monto_multa = monto_multa;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.monto_credito = monto_credito;
        this.cuota = cuota;
        this.fechaRegistro = fechaRegistro;
        this.modalidad = modalidad;
        this.tiempo = tiempo;
        this.monto_neto = monto_neto;
        this.abonado = abonado;
        this.saldoPendiente = saldoPendiente;
    }

    public String getSaldoPendiente() {
        return saldoPendiente;
    }

    public String getAbonado() {
        return abonado;
    }

    public String getMonto_neto() {
        return monto_neto;
    }

    public String getTiempo() {
        return tiempo;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getId_multa() {
        return id_multa;
    }

    public String getId_credito() {
        return id_credito;
    }

    public String getMonto_multa() {
        return monto_multa;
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

    public String getMonto_credito() {
        return monto_credito;
    }

    public String getCuota() {
        return cuota;
    }

    public String getFechaRegistro() {
        return fechaRegistro;
    }
}
