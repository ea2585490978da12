/*
 * Holds an expense concept, date and amount as Strings. With no constructor or setters, the fields
 * are filled reflectively.
 */
package com.elnono.models;

public class ExpensesGeneral {
    private String concepto;
    private String fecha;
    private String monto;

    public String getMonto() {
        return monto;
    }

    public String getConcepto() {
        return concepto;
    }

    public String getFecha() {
        return fecha;
    }
}
