/*
 * Holds one expense as final Strings read through getters: its id from the id_gasto key, an amount
 * and a concept. The amount must be parsed before any arithmetic.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class Expense {
    @SerializedName("id_gasto")
    private final String idGasto;
    private final String monto;
    private final String concepto;

    public Expense(String idGasto, String monto, String concepto) {
        this.idGasto = idGasto;
        this.monto = monto;
        this.concepto = concepto;
    }

    public String getIdGasto() {
        return idGasto;
    }

    public String getMonto() {
        return monto;
    }

    public String getConcepto() {
        return concepto;
    }
}
