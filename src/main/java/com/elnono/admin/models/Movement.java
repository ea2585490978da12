/*
 * Carries a set of movement totals as fourteen String values, each fixed in the constructor and
 * returned unchanged by its getter. Nothing is parsed or checked here, so numeric text keeps
 * whatever format its producer gave it, and any field may be null.
 */
package com.elnono.admin.models;

public class Movement {

    /**
     * Counts and totals are paired per kind, the cant value first and then the total, and both are
     * kept as text rather than as numbers.
     */
    private final String cantAbono;
    private final String totalAbono;
    private final String cantGasto;
    private final String totalGasto;
    private final String cantCredito;
    private final String totalCredito;

    private final String creditoNeto;
    private final String interesesGenerado;

    private final String totalCreditoFinal;
    private final String montoCreditoFinal;
    private final String interesCreditoFinal;

    private final String montoNetoFinal;

    private final String cantCliente;
    private final String totalCliente;

    /**
     * All fourteen parameters are Strings, so passing them out of order still compiles and
     * silently swaps values. The order is the count and total for abono, then gasto, then credito;
     * then creditoNeto and interesesGenerado; then the three final-credit values; then
     * montoNetoFinal; and last cantCliente and totalCliente.
     */
    public Movement(String cantAbono, String totalAbono, String cantGasto, String totalGasto, String cantCredito, String totalCredito,
                    String creditoNeto, String interesesGenerado,
                    String totalCreditoFinal, String montoCreditoFinal, String interesCreditoFinal,
                    String montoNetoFinal,
                    String cantCliente, String totalCliente) {

        this.cantAbono = cantAbono;
        this.totalAbono = totalAbono;
        this.cantGasto = cantGasto;
        this.totalGasto = totalGasto;
        this.cantCredito = cantCredito;
        this.totalCredito = totalCredito;

        this.creditoNeto = creditoNeto;
        this.interesesGenerado = interesesGenerado;

        this.totalCreditoFinal = totalCreditoFinal;
        this.montoCreditoFinal = montoCreditoFinal;
        this.interesCreditoFinal = interesCreditoFinal;

        this.montoNetoFinal = montoNetoFinal;

        this.cantCliente = cantCliente;
        this.totalCliente = totalCliente;
    }

    /**
     * Getters are listed in a different order from the fields, and each one simply returns its own
     * field.
     */
    public String getInteresCreditoFinal() {
        return interesCreditoFinal;
    }

    public String getTotalCreditoFinal() {
        return totalCreditoFinal;
    }

    public String getMontoCreditoFinal() {
        return montoCreditoFinal;
    }

    public String getMontoNetoFinal() {
        return montoNetoFinal;
    }

    public String getCreditoNeto() {
        return creditoNeto;
    }

    public String getInteresesGenerado() {
        return interesesGenerado;
    }

    public String getCantAbono() {
        return cantAbono;
    }

    public String getTotalAbono() {
        return totalAbono;
    }

    public String getCantGasto() {
        return cantGasto;
    }

    public String getTotalGasto() {
        return totalGasto;
    }

    public String getCantCredito() {
        return cantCredito;
    }

    public String getTotalCredito() {
        return totalCredito;
    }


    public String getCantCliente() {
        return cantCliente;
    }

    public String getTotalCliente() {
        return totalCliente;
    }
}
