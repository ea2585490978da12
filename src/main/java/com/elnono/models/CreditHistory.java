/*
 * Immutable credit history entry of nine strings and one int, set once by the constructor and
 * returned unchanged by one getter per field. No value is parsed or checked, so numeric-looking
 * text stays text.
 */
package com.elnono.models;

public class CreditHistory {

    private final String saldoPendiente;
    private final String abonado;
    private final String montoNeto;
    private final String porcentaje;
    private final String tiempo;
    private final String monto;
    private final String estado;
    private final String fechaCredito;
    private final String idCredito;
    /**
     * The only primitive field; it cannot be null and takes whatever int the constructor receives.
     */
    private final int modalidad;

    /**
     * Unlike the layout in CreditFinal, idCredito comes ninth here and modalidad last; the String
     * positions all accept each other, so argument order must match exactly.
     */
    public CreditHistory(String saldoPendiente, String abonado, String montoNeto, String porcentaje, String tiempo, String monto, String estado, String fechaCredito, String idCredito, int modalidad) {
        this.saldoPendiente = saldoPendiente;
        this.abonado = abonado;
        this.montoNeto = montoNeto;
        this.porcentaje = porcentaje;
        this.tiempo = tiempo;
        this.monto = monto;
        this.estado = estado;
        this.fechaCredito = fechaCredito;
        this.idCredito = idCredito;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getSaldoPendiente() {
        return saldoPendiente;
    }

    public String getAbonado() {
        return abonado;
    }

    public String getMontoNeto() {
        return montoNeto;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getMonto() {
        return monto;
    }

    public String getEstado() {
        return estado;
    }

    public String getFechaCredito() {
        return fechaCredito;
    }

    public String getIdCredito() {
        return idCredito;
    }
}
