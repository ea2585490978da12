/*
 * Immutable client record that holds seven string fields, all set through the constructor and read
 * through getters. No field is parsed or checked, so empty or null values pass through unchanged.
 */
package com.elnono.models;

import com.google.gson.annotations.SerializedName;

public class Client {
    /**
     * Gson reads and writes this field under the JSON key "id_cliente". The other fields have no
     * annotation, so Gson uses its naming policy for them, by default the field name.
     */
    @SerializedName("id_cliente")
    private final String idCliente;
    private final String nombre;
    private final String apellido;
    private final String apodo;
    private final String direccion;
    private final String telefono;
    private final String dni;

    /**
     * All arguments are Strings, so swapping two of them compiles but silently stores the wrong
     * data.
     */
    public Client(String idCliente, String nombre, String apellido, String apodo, String direccion, String telefono, String dni) {
        this.idCliente = idCliente;
        this.nombre = nombre;
        this.apellido = apellido;
        this.apodo = apodo;
        this.direccion = direccion;
        this.telefono = telefono;
        this.dni = dni;
    }

    public String getIdCliente() {
        return idCliente;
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

    public String getDni() {
        return dni;
    }
}
