/*
 * Carries a fixed snapshot of figures for one route as nineteen String values, set once through
 * the constructor and read back through plain getters. Nothing is computed, validated or parsed
 * here, and each getter returns exactly the reference passed in, including null. There are no
 * setters, so changing a figure means building a new instance.
 */
package com.elnono.models;

public class RouteInformation {
    /**
     * All figures, counts included, are stored as strings, so callers must parse them and handle
     * null or non-numeric text.
     */
    private final String capital_inicial;
    private final String total_clientes;
    private final String ruta_gastos;
    private final String ruta_gastos_semana;
    private final String ruta_gastos_mes;
    private final String creditos_activos;
    private final String creditos_inactivos;
    private final String creditos_finalizados;
    private final String prestado_activos;
    private final String prestado_inactivos;
    private final String ganancia_inactivos;
    private final String ganancia_activos;
    private final String ganancia_finalizados;
    private final String abono_inactivos;
    private final String abono_activos;
    private final String dinero_recaudar;
    private final String gastos_registrados;
    private final String base;
    private final String cartera;

    /**
     * Takes nineteen positional String arguments with no checks, so swapping two of them still
     * compiles and silently puts values in the wrong fields. Watch the order: creditos and
     * prestado list activos before inactivos, but ganancia and abono list inactivos before
     * activos, with ganancia_finalizados placed between those two pairs.
     */
    public RouteInformation(String capital_inicial, String total_clientes, String ruta_gastos, String ruta_gastos_semana, String ruta_gastos_mes, String creditos_activos, String creditos_inactivos, String creditos_finalizados, String prestado_activos, String prestado_inactivos, String ganancia_inactivos, String ganancia_activos, String ganancia_finalizados, String abono_inactivos, String abono_activos,String dinero_recaudar,String gastos_registrados, String base, String cartera) {
        this.capital_inicial = capital_inicial;
        this.total_clientes = total_clientes;
        this.ruta_gastos = ruta_gastos;
        this.ruta_gastos_semana = ruta_gastos_semana;
        this.ruta_gastos_mes = ruta_gastos_mes;
        this.creditos_activos = creditos_activos;
        this.creditos_inactivos = creditos_inactivos;
        this.creditos_finalizados = creditos_finalizados;
        this.prestado_activos = prestado_activos;
        this.prestado_inactivos = prestado_inactivos;
        this.ganancia_inactivos = ganancia_inactivos;
        this.ganancia_activos = ganancia_activos;
        this.ganancia_finalizados = ganancia_finalizados;
        this.abono_inactivos = abono_inactivos;
        this.abono_activos = abono_activos;
        this.dinero_recaudar = dinero_recaudar;
        this.gastos_registrados = gastos_registrados;
        this.base = base;
        this.cartera = cartera;
    }

    /**
     * Getters come in a different order from the fields and constructor parameters, and each one
     * returns the field with the same suffix; for example, getCartera returns cartera.
     */
    public String getGanancia_finalizados() {
        return ganancia_finalizados;
    }

    public String getGastos_registrados() {
        return gastos_registrados;
    }

    /**
     * Although it holds a count, total_clientes comes back as the String given to the constructor,
     * not as a number.
     */
    public String getTotal_clientes() {
        return total_clientes;
    }

    public String getRuta_gastos_mes() {
        return ruta_gastos_mes;
    }

    public String getRuta_gastos_semana() {
        return ruta_gastos_semana;
    }
    public String getCartera() {
        return cartera;
    }

    public String getBase() {
        return base;
    }

    public String getDinero_recaudar() {
        return dinero_recaudar;
    }

    public String getAbono_activos() {
        return abono_activos;
    }

    public String getAbono_inactivos() {
        return abono_inactivos;
    }

    public String getGanancia_activos() {
        return ganancia_activos;
    }

    public String getGanancia_inactivos() {
        return ganancia_inactivos;
    }

    public String getPrestado_inactivos() {
        return prestado_inactivos;
    }

    public String getPrestado_activos() {
        return prestado_activos;
    }

    public String getCreditos_finalizados() {
        return creditos_finalizados;
    }

    public String getCreditos_inactivos() {
        return creditos_inactivos;
    }

    public String getCreditos_activos() {
        return creditos_activos;
    }

    public String getRuta_gastos() {
        return ruta_gastos;
    }

    public String getCapital_inicial() {
        return capital_inicial;
    }
}
