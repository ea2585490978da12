/*
 * Holds one past payment on a credit as final Strings: the payment id, the entry id, the paid
 * amount, the payment date and an amount read from the monto key.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class ListPayHistory {
    @SerializedName("id_abono")
    private final String idAbono;
    @SerializedName("id_entrada")
    private final String idEntrada;
    private final String abonado;
    @SerializedName("fecha_abono")
    private final String fechaAbono;
    /**
     * The field is named saldo, but Gson fills it from the key monto, so getSaldo returns that
     * value.
     */
    @SerializedName("monto")
    private final String saldo;

    public ListPayHistory(String idAbono, String idEntrada, String abonado, String fechaAbono, String saldo) {
        this.idAbono = idAbono;
        this.idEntrada = idEntrada;
        this.abonado = abonado;
        this.fechaAbono = fechaAbono;
        this.saldo = saldo;
    }

    public String getIdEntrada() {
        return idEntrada;
    }

    public String getIdAbono() {
        return idAbono;
    }

    public String getAbonado() {
        return abonado;
    }

    public String getFechaAbono() {
        return fechaAbono;
    }

    public String getSaldo() {
        return saldo;
    }
}
