/*
 * Immutable credit summary holding eight string values and two int values, set once by the
 * constructor and read back unchanged through one getter per field. The string values get no
 * parsing or checks, while tiempoUltimoCredito and modalidad are primitive ints.
 */
package com.elnono.models;

public class Credit {

    private final String saldoPendiente;
    private final String montoAbonado;
    private final String montoTotalPagar;
    private final String montoPrestado;
    private final String creditosActivos;
    private final String porcentajeUltimoCredito;
    /**
     * Primitive int, unlike most fields here, so it cannot be null; any int, including zero or a
     * negative value, is accepted.
     */
    private final int tiempoUltimoCredito;
    private final String montoUltimoCredito;
    private final String numeroOrden;
    /**
     * Also a plain int with no range check; whatever value the constructor gets is what
     * getModalidad returns.
     */
    private final int modalidad;

    /**
     * The parameters mix String and int positions; since eight are String, swapping two of those
     * compiles and stores them under the wrong fields.
     */
    public Credit(String saldoPendiente, String montoAbonado, String montoTotalPagar, String montoPrestado, String creditosActivos, String porcentajeUltimoCredito, int tiempoUltimoCredito, String montoUltimoCredito, String numeroOrden, int modalidad) {
        this.saldoPendiente = saldoPendiente;
        this.montoAbonado = montoAbonado;
        this.montoTotalPagar = montoTotalPagar;
        this.montoPrestado = montoPrestado;
        this.creditosActivos = creditosActivos;
        this.porcentajeUltimoCredito = porcentajeUltimoCredito;
        this.tiempoUltimoCredito = tiempoUltimoCredito;
        this.montoUltimoCredito = montoUltimoCredito;
        this.numeroOrden = numeroOrden;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getSaldoPendiente() {
        return saldoPendiente;
    }

    public String getMontoAbonado() {
        return montoAbonado;
    }

    public String getMontoTotalPagar() {
        return montoTotalPagar;
    }

    public String getMontoPrestado() {
        return montoPrestado;
    }

    public String getCreditosActivos() {
        return creditosActivos;
    }

    public String getPorcentajeUltimoCredito() {
        return porcentajeUltimoCredito;
    }

    public int getTiempoUltimoCredito() {
        return tiempoUltimoCredito;
    }

    public String getMontoUltimoCredito() {
        return montoUltimoCredito;
    }

    public String getNumeroOrden() {
        return numeroOrden;
    }
}
