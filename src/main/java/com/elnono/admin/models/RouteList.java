/*
 * Describes one route record, together with its administrator's contact data, as nineteen String
 * fields. These are filled once through the constructor and read through matching getters. The
 * Gson SerializedName import marks the one field whose JSON key differs from its Java name. With
 * Gson's default naming, every other field reads the key spelled exactly like the field,
 * underscores included.
 */
package com.elnono.admin.models;

import com.google.gson.annotations.SerializedName;

public class RouteList {

    /**
     * Renaming any unannotated field also changes the JSON key that Gson matches, so data for that
     * field would stop being filled.
     */
    private final String nombre_admin;
    private final String apellido;
    private final String email;
    private final String telefono;
    private final String adminRegistro;
    private final String clientes;
    private final String id_ruta;
    private final String nombre;
    private final String ciudad;
    private final String usuario;
    private final String clave;
    private final String admin;
    private final String status;
    private final String pay;

    /**
     * Maps the JSON key estado onto state. status is a separate field read from its own key, so
     * the two are not interchangeable.
     */
    @SerializedName("estado")
    private final String state;

    private final String rutaRegistro;
    private final String phone;
    private final String collector;
    private final String rutas;

    /**
     * Takes nineteen Strings by position. Because every parameter is a String, a misordered
     * argument compiles and lands in the wrong field.
     */
    public RouteList(String nombre_admin, String apellido, String email, String telefono, String adminRegistro,
                     String clientes, String id_ruta, String nombre, String ciudad, String usuario, String clave, String admin,
                     String status, String pay, String state, String rutaRegistro, String phone, String collector, String rutas) {
        this.nombre_admin = nombre_admin;
        this.apellido = apellido;
        this.email = email;
        this.telefono = telefono;
        this.adminRegistro = adminRegistro;
        this.clientes = clientes;
        this.id_ruta = id_ruta;
        this.nombre = nombre;
        this.ciudad = ciudad;
        this.usuario = usuario;
        this.clave = clave;
        this.admin = admin;
        this.status = status;
        this.pay = pay;
        this.state = state;
        this.rutaRegistro = rutaRegistro;
        this.phone = phone;
        this.collector = collector;
        this.rutas = rutas;
    }

    public String getRutas() {
        return rutas;
    }

    /**
     * Getter names keep the underscore of their fields, so they follow the field spelling rather
     * than camel case.
     */
    public String getNombre_admin() {
        return nombre_admin;
    }

    public String getApellido() {
        return apellido;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getAdminRegistro() {
        return adminRegistro;
    }

    public String getClientes() {
        return clientes;
    }

    public String getId_ruta() {
        return id_ruta;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCiudad() {
        return ciudad;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getClave() {
        return clave;
    }

    public String getAdmin() {
        return admin;
    }

    public String getStatus() {
        return status;
    }

    public String getPay() {
        return pay;
    }

    public String getState() {
        return state;
    }

    public String getRutaRegistro() {
        return rutaRegistro;
    }

    public String getPhone() {
        return phone;
    }

    public String getCollector() {
        return collector;
    }
}
