/*
 * Immutable record of an id, an amount and a concept, all kept as strings with no parsing or
 * validation.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class Cash {

    /**
     * Gson fills this from the id_efectivo key, while monto and concept use their own field names.
     */
    @SerializedName(value = "id_efectivo")
    private final String idEfectivo;

    private final String monto;
    private final String concept;

    public Cash(String idEfectivo, String monto, String concept) {
        this.idEfectivo = idEfectivo;
        this.monto = monto;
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
}
