/*
 * Holds a payment summary: the pending balance, paid amount, installment, total to pay, lent
 * amount, surname, name, payment id and modality code. The fields are final and exposed only
 * through getters.
 */
package com.elnono.models;

public class PaymentHistory {
    /**
     * No field is annotated, so any Gson mapping uses the camelCase names as keys exactly, such as
     * saldoPendiente and totalPagar.
     */
    private final String saldoPendiente;
    private final String abonado;
    private final String cuota;
    private final String totalPagar;
    private final String prestado;
    private final String apellido;
    private final String nombre;
    private final String idAbono;
    private final int modalidad;

    /**
     * The constructor takes the surname before the name, so callers must pass the two in that
     * order.
     */
    public PaymentHistory(String saldoPendiente, String abonado, String cuota, String totalPagar, String prestado, String apellido, String nombre, String idAbono, int modalidad) {
        this.saldoPendiente = saldoPendiente;
        this.abonado = abonado;
        this.cuota = cuota;
        this.totalPagar = totalPagar;
        this.prestado = prestado;
        this.apellido = apellido;
        this.nombre = nombre;
        this.idAbono = idAbono;
        this.modalidad = modalidad;
    }

    public int getModalidad() {
        return modalidad;
    }

    public String getIdAbono() {
        return idAbono;
    }

    public String getSaldoPendiente() {
        return saldoPendiente;
    }

    public String getAbonado() {
        return abonado;
    }

    public String getCuota() {
        return cuota;
    }

    public String getTotalPagar() {
        return totalPagar;
    }

    public String getPrestado() {
        return prestado;
    }

    public String getApellido() {
        return apellido;
    }

    public String getNombre() {
        return nombre;
    }
}
