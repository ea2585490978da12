/*
 * Immutable snapshot of fourteen text values, assigned once by the constructor and each returned
 * unchanged by its own getter. No value is parsed, summed or checked here, so totals and counts
 * that look numeric stay strings, and a null argument comes back as null.
 */
package com.elnono.models;

public class Collector {
    private final String totalHoy;
    private final String anteriorCaja;
    private final String creditosActivos;
    private final String totalDia;
    private final String montoEfectivo;
    private final String montoGastos;
    private final String cantidadGastos;
    private final String montoCreditos;
    private final String creditosRealizados;
    private final String creditosFinalizados;
    private final String montoAbonos;
    private final String cobroRuta;
    private final String nombreRuta;
    private final String abonosDia;


    /**
     * Takes all fourteen values by position and every one is a String, so swapping two arguments
     * still compiles and silently stores each value under the other field; keep the argument order
     * matched to the field order above.
     */
    public Collector(String totalHoy, String anteriorCaja, String creditosActivos, String totalDia, String montoEfectivo, String montoGastos, String cantidadGastos, String montoCreditos, String creditosRealizados, String creditosFinalizados, String montoAbonos, String cobroRuta, String nombreRuta, String abonosDia) {
        this.totalHoy = totalHoy;
        this.anteriorCaja = anteriorCaja;
        this.creditosActivos = creditosActivos;
        this.totalDia = totalDia;
        this.montoEfectivo = montoEfectivo;
        this.montoGastos = montoGastos;
        this.cantidadGastos = cantidadGastos;
        this.montoCreditos = montoCreditos;
        this.creditosRealizados = creditosRealizados;
        this.creditosFinalizados = creditosFinalizados;
        this.montoAbonos = montoAbonos;
        this.cobroRuta = cobroRuta;
        this.nombreRuta = nombreRuta;
        this.abonosDia = abonosDia;
    }

    /**
     * The getters are not in field order; each still returns only its own field, so reordering
     * them changes nothing.
     */
    public String getCantidadGastos() {
        return cantidadGastos;
    }

    public String getCreditosFinalizados() {
        return creditosFinalizados;
    }

    public String getAbonosDia() {
        return abonosDia;
    }

    public String getTotalHoy() {
        return totalHoy;
    }

    public String getAnteriorCaja() {
        return anteriorCaja;
    }

    public String getCreditosActivos() {
        return creditosActivos;
    }

    public String getTotalDia() {
        return totalDia;
    }

    public String getMontoEfectivo() {
        return montoEfectivo;
    }

    public String getMontoGastos() {
        return montoGastos;
    }

    public String getMontoCreditos() {
        return montoCreditos;
    }

    public String getCreditosRealizados() {
        return creditosRealizados;
    }

    public String getMontoAbonos() {
        return montoAbonos;
    }

    public String getCobroRuta() {
        return cobroRuta;
    }

    public String getNombreRuta() {
        return nombreRuta;
    }
}
