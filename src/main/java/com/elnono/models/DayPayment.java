/*
 * Carries one payment entry: the payer's names, the credit amount, the installment, the paid
 * amount, the amount read from the monto key, an entry id, the registration date and time, and the
 * modality code. All fields are final and are only read through getters.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class DayPayment {
    @SerializedName("id_abono")
    private final String idAbono;
    private final String nombre;
    private final String apellido;
    private final String apodo;
    /**
     * The credit amount is read from monto_credito, while the field saldoCredito below is read
     * from the plain monto key. Both mappings depend on these annotations.
     */
    @SerializedName("monto_credito")
    private final String credito;
    private final String cuota;
    private final String abonado;
    @SerializedName("monto")
    private final String saldoCredito;
    @SerializedName("id_entrada")
    private final String idEntrada;
    /**
     * fechaRegistro and horaRegistro have no annotation, so their JSON keys must match these
     * camelCase names exactly.
     */
    private final String fechaRegistro;
    private final String horaRegistro;
    /**
     * This is a primitive int, so if Gson finds no modalidad key it stays 0.
     */
    private final int modalidad;

    public DayPayment(String idAbono, String nombre, String apellido, String apodo, String credito, String cuota, String abonado, String saldoCredito, String idEntrada, String fechaRegistro, String horaRegistro, int modalidad) {
        this.idAbono = idAbono;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.credito = credito;
        this.cuota = cuota;
        this.abonado = abonado;
        this.saldoCredito = saldoCredito;
        this.idEntrada = idEntrada;
        this.fechaRegistro = fechaRegistro;
        this.horaRegistro = horaRegistro;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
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

    public String getCredito() {
        return credito;
    }

    public String getCuota() {
        return cuota;
    }

    public String getAbonado() {
        return abonado;
    }

    public String getSaldoCredito() {
        return saldoCredito;
    }

    public String getIdEntrada() {
        return idEntrada;
    }

    public String getFechaRegistro() {
        return fechaRegistro;
    }

    public String getHoraRegistro() {
        return horaRegistro;
    }
}
