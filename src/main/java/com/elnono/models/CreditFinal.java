/*
 * Immutable credit record of eleven strings and one int, whose fields are public as well as
 * exposed through getters, so callers get the same value either way. Only idCredito carries a Gson
 * key annotation.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class CreditFinal {

    /**
     * Gson maps the id_credito key here; monto_neto instead matches by its own snake_case field
     * name, and fechaCredito by its camelCase one.
     */
    @SerializedName(value = "id_credito")
    public final String idCredito;
    public final String monto;
    public final String tiempo;
    public final String porcentaje;
    public final String interes;
    public final String monto_neto;
    public final String cuota;
    public final String fechaCredito;
    public final String nombre;
    public final String apellido;
    public final String apodo;
    /**
     * Primitive int, so it cannot be null, unlike the string fields beside it.
     */
    public final int modalidad;

    /**
     * Arguments are positional and all but the last are String, so a swapped pair compiles and
     * silently lands in the wrong fields.
     */
    public CreditFinal(String idCredito, String monto, String tiempo, String porcentaje, String interes, String monto_neto, String cuota, String fechaCredito, String nombre, String apellido, String apodo, int modalidad) {
        this.idCredito = idCredito;
        this.monto = monto;
        this.tiempo = tiempo;
        this.porcentaje = porcentaje;
        this.interes = interes;
        this.monto_neto = monto_neto;
        this.cuota = cuota;
        this.fechaCredito = fechaCredito;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getIdCredito() {
        return idCredito;
    }

    public String getMonto() {
        return monto;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public String getInteres() {
        return interes;
    }

    public String getMonto_neto() {
        return monto_neto;
    }

    public String getCuota() {
        return cuota;
    }

    public String getFechaCredito() {
        return fechaCredito;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getApodo() {
        return apodo;
    }
}
