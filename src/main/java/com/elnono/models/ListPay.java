/*
 * Describes one credit in a payment list: the borrower's names and address, the lent amount, the
 * amount to pay, the agreed term, the installment, the paid amount and the remaining balance. It
 * also holds the current installment count, the atrasos, lleva and con values, the start, end and
 * last-payment dates, and a modality code. Every value is final, set once by the constructor or by
 * Gson, and read through getters.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class ListPay {
    @SerializedName("id_credito")
    private final String idCredito;
    private final String nombre;
    private final String apellido;
    private final String apodo;
    private final String direccion;
    /**
     * Several Java names differ from their JSON keys: montoPrestado reads monto, montoPagar reads
     * monto_neto, tiempoPactado reads tiempo and saldoRestante reads saldo.
     */
    @SerializedName("monto")
    private final String montoPrestado;
    @SerializedName("monto_neto")
    private final String montoPagar;
    @SerializedName("tiempo")
    private final String tiempoPactado;
    private final String cuota;
    private final String abonado;
    @SerializedName("saldo")
    private final String saldoRestante;
    /**
     * tiempoTranscurrido is filled from cuota_actual, not from a key with its own name.
     */
    @SerializedName("cuota_actual")
    private final String tiempoTranscurrido;
    /**
     * atrasos, lleva and con have no annotation, so their JSON keys are these exact field names
     * and renaming a field breaks its mapping.
     */
    private final String atrasos;
    private final String lleva;
    private final String con;
    @SerializedName("fecha_credito")
    private final String fechaCredito;
    @SerializedName("fecha_final")
    private final String fechaFinal;
    @SerializedName("fecha_ultimo_pago")
    private final String fechaUltimoPago;
    /**
     * This is a primitive int, so a missing modalidad key leaves 0 rather than null.
     */
    private final int modalidad;

    /**
     * There are nineteen positional parameters, eighteen of them Strings. The order must match the
     * field list, because misplaced Strings still compile.
     */
    public ListPay(String idCredito, String nombre, String apellido, String apodo, String direccion, String montoPrestado, String montoPagar, String tiempoPactado, String cuota, String abonado, String saldoRestante, String tiempoTranscurrido, String atrasos, String lleva, String con, String fechaCredito, String fechaFinal, String fechaUltimoPago, int modalidad) {
        this.idCredito = idCredito;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.direccion = direccion;
        this.montoPrestado = montoPrestado;
        this.montoPagar = montoPagar;
        this.tiempoPactado = tiempoPactado;
        this.cuota = cuota;
        this.abonado = abonado;
        this.saldoRestante = saldoRestante;
        this.tiempoTranscurrido = tiempoTranscurrido;
        this.atrasos = atrasos;
        this.lleva = lleva;
        this.con = con;
        this.fechaCredito = fechaCredito;
        this.fechaFinal = fechaFinal;
        this.fechaUltimoPago = fechaUltimoPago;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public String getIdCredito() {
        return idCredito;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApodo() {
        return apodo;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getApellido() {
        return apellido;
    }

    public String getMontoPrestado() {
        return montoPrestado;
    }

    public String getMontoPagar() {
        return montoPagar;
    }

    public String getTiempoPactado() {
        return tiempoPactado;
    }

    public String getCuota() {
        return cuota;
    }

    public String getAbonado() {
        return abonado;
    }

    public String getSaldoRestante() {
        return saldoRestante;
    }

    public String getTiempoTranscurrido() {
        return tiempoTranscurrido;
    }

    public String getAtrasos() {
        return atrasos;
    }

    public String getLleva() {
        return lleva;
    }

    public String getCon() {
        return con;
    }

    public String getFechaCredito() {
        return fechaCredito;
    }

    public String getFechaUltimoPago() {
        return fechaUltimoPago;
    }
}
