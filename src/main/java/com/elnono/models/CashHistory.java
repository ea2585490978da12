/*
 * Immutable cash entry of id, amount, date and concept, each stored as a string exactly as given,
 * so any formatting is left to callers.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class CashHistory {

    /**
     * Read from the JSON key id_efectivo; the other three fields use their own names.
     */
    @SerializedName(value = "id_efectivo")
    private final String idEfectivo;

    private final String monto;
    private final String fecha;
    private final String concept;

    public CashHistory(String idEfectivo, String monto, String fecha, String concept) {
        this.idEfectivo = idEfectivo;
        this.monto = monto;
        this.fecha = fecha;
        this.concept = concept;
    }

    public String getConcept() {
        return concept;
    }

    public String getIdEfectivo() {
        return idEfectivo;
    }

    public String getMonto() {
        return monto;
    }

    public String getFecha() {
        return fecha;
    }
}
