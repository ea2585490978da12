/*
 * Holds one credit's read-only state: borrower identity and contact, the status code, amounts,
 * term, rate, installment, paid amount, pending balance, start and end dates, and the modality
 * code. Values are set once, either by the constructor or by Gson filling the fields from JSON,
 * and are then only read through getters. Implementing Serializable lets a whole instance go
 * through Java serialization, which works because every field is a String or an int.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreditStatus implements Serializable {
    /**
     * Gson reads and writes this field under the JSON key id_credito. Fields without an annotation
     * use their own Java names as keys, so renaming one of those changes the JSON it maps to.
     */
    @SerializedName("id_credito")
    private final String idCredito;
    private final String nombre;
    private final String apellido;
    private final String apodo;
    private final String direccion;
    private final String telefono;
    private final int estado;
    /**
     * Amounts, term, rate and dates are kept as Strings, so the caller must parse them before any
     * arithmetic or comparison.
     */
    private final String monto;
    @SerializedName("monto_neto")
    private final String montoNeto;
    private final String tiempo;
    private final String porcentaje;
    private final String cuota;
    private final String abonado;
    /**
     * The pending balance is read from the key saldo_pendiente, not from a key named saldo.
     */
    @SerializedName("saldo_pendiente")
    private final String saldo;
    @SerializedName("fecha_credito")
    private final String fechaCredito;
    @SerializedName("fecha_final")
    private final String fechaFinal;
    private final int modalidad;

    /**
     * Arguments are positional and mostly Strings, so swapping two of them still compiles but
     * stores the values in the wrong fields.
     */
    public CreditStatus(String idCredito, String nombre, String apellido, String apodo, String direccion, String telefono, int estado, String monto, String montoNeto, String tiempo, String porcentaje, String cuota, String abonado, String saldo, String fechaCredito, String fechaFinal, int modalidad) {
        this.idCredito = idCredito;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.direccion = direccion;
        this.telefono = telefono;
        this.estado = estado;
        this.monto = monto;
        this.montoNeto = montoNeto;
        this.tiempo = tiempo;
        this.porcentaje = porcentaje;
        this.cuota = cuota;
        this.abonado = abonado;
        this.saldo = saldo;
        this.fechaCredito = fechaCredito;
        this.fechaFinal = fechaFinal;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public String getMontoNeto() {
        return montoNeto;
    }

    public String getAbonado() {
        return abonado;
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

    public String getDireccion() {
        return direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public int getEstado() {
        return estado;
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

    public String getCuota() {
        return cuota;
    }

    public String getSaldo() {
        return saldo;
    }

    public String getFechaCredito() {
        return fechaCredito;
    }
}
