/*
 * Holds a client profile: identity and contact data, a registration value, a path, three groups of
 * credit figures and one String per weekday. Every value is a final String set by the constructor
 * and read through a getter, so callers must parse any counts or amounts. No field is annotated,
 * so any Gson mapping uses these exact field names as keys.
 */
package com.elnono.models;

public class Profile {
    private final String dni;
    private final String nombre;
    private final String apellido;
    private final String apodo;
    private final String direccion;
    private final String telefono;
    private final String registro;
    private final String path;
    /**
     * Finished-credit figures: creditoFin plus the lent, interest and net amounts. Unlike the
     * active and inactive groups, this group has no abonado or adeuda field.
     */
    private final String creditoFin;
    private final String creditoFinPrestado;
    private final String creditoFinInteres;
    private final String creditoFinNeto;
    /**
     * Active-credit figures: creditoActivo with the lent, interest, net, paid and owed amounts.
     */
    private final String creditoActivo;
    private final String creditoActivoPrestado;
    private final String creditoActivoInteres;
    private final String creditoActivoNeto;
    private final String creditoActivoAbonado;
    private final String creditoActivoAdeuda;
    /**
     * The inactive-credit figures follow the same six-field layout as the active group, so code
     * that handles one group can mirror the other.
     */
    private final String creditoInactivo;
    private final String creditoInactivoPrestado;
    private final String creditoInactivoInteres;
    private final String creditoInactivoNeto;
    private final String creditoInactivoAbonado;
    private final String creditoInactivoAdeuda;
    /**
     * lun through dom hold one value per weekday, Monday first, in the same order as the weekday
     * fields of NewClient.
     */
    private final String lun;
    private final String mar;
    private final String mie;
    private final String jue;
    private final String vie;
    private final String sab;
    private final String dom;

    /**
     * There are thirty-one String parameters in field order. Because they all share one type, a
     * swapped or shifted argument still compiles and stores values under the wrong getters, so
     * call sites must follow this order exactly.
     */
    public Profile(String dni, String nombre, String apellido, String apodo, String direccion, String telefono, String registro, String path, String creditoFin, String creditoFinPrestado, String creditoFinInteres, String creditoFinNeto, String creditoActivo, String creditoActivoPrestado, String creditoActivoInteres, String creditoActivoNeto, String creditoActivoAbonado, String creditoActivoAdeuda, String creditoInactivo, String creditoInactivoPrestado, String creditoInactivoInteres, String creditoInactivoNeto, String creditoInactivoAbonado, String creditoInactivoAdeuda, String lun, String mar, String mie, String jue, String vie, String sab, String dom) {
        this.dni = dni;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.direccion = direccion;
        this.telefono = telefono;
        // The assignments follow the parameter order one to one. Adding a field means adding a
        // parameter at the matching position and updating every call site.
        this.registro = registro;
        this.path = path;
        this.creditoFin = creditoFin;
        this.creditoFinPrestado = creditoFinPrestado;
        this.creditoFinInteres = creditoFinInteres;
        this.creditoFinNeto = creditoFinNeto;
        this.creditoActivo = creditoActivo;
        this.creditoActivoPrestado = creditoActivoPrestado;
        this.creditoActivoInteres = creditoActivoInteres;
        this.creditoActivoNeto = creditoActivoNeto;
        this.creditoActivoAbonado = creditoActivoAbonado;
        this.creditoActivoAdeuda = creditoActivoAdeuda;
        this.creditoInactivo = creditoInactivo;
        this.creditoInactivoPrestado = creditoInactivoPrestado;
        this.creditoInactivoInteres = creditoInactivoInteres;
        this.creditoInactivoNeto = creditoInactivoNeto;
        this.creditoInactivoAbonado = creditoInactivoAbonado;
        this.creditoInactivoAdeuda = creditoInactivoAdeuda;
        // Weekday values are stored as given. Nothing checks their format or that all seven are
        // present.
        this.lun = lun;
        this.mar = mar;
        this.mie = mie;
        this.jue = jue;
        this.vie = vie;
        this.sab = sab;
        this.dom = dom;
    }

    public String getDni() {
        return dni;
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

    public String getDireccion() {
        return direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getRegistro() {
        return registro;
    }

    public String getPath() {
        return path;
    }

    /**
     * Getters return the stored Strings unchanged, which may be null or empty, with no formatting.
     */
    public String getCreditoFin() {
        return creditoFin;
    }

    public String getCreditoFinPrestado() {
        return creditoFinPrestado;
    }

    public String getCreditoFinInteres() {
        return creditoFinInteres;
    }

    public String getCreditoFinNeto() {
        return creditoFinNeto;
    }

    public String getCreditoActivo() {
        return creditoActivo;
    }

    public String getCreditoActivoPrestado() {
        return creditoActivoPrestado;
    }

    public String getCreditoActivoInteres() {
        return creditoActivoInteres;
    }

    public String getCreditoActivoNeto() {
        return creditoActivoNeto;
    }

    public String getCreditoActivoAbonado() {
        return creditoActivoAbonado;
    }

    public String getCreditoActivoAdeuda() {
        return creditoActivoAdeuda;
    }

    public String getCreditoInactivo() {
        return creditoInactivo;
    }

    public String getCreditoInactivoPrestado() {
        return creditoInactivoPrestado;
    }

    public String getCreditoInactivoInteres() {
        return creditoInactivoInteres;
    }

    public String getCreditoInactivoNeto() {
        return creditoInactivoNeto;
    }

    public String getCreditoInactivoAbonado() {
        return creditoInactivoAbonado;
    }

    public String getCreditoInactivoAdeuda() {
        return creditoInactivoAdeuda;
    }

    public String getLun() {
        return lun;
    }

    public String getMar() {
        return mar;
    }

    public String getMie() {
        return mie;
    }

    public String getJue() {
        return jue;
    }

    public String getVie() {
        return vie;
    }

    public String getSab() {
        return sab;
    }

    public String getDom() {
        return dom;
    }
}
