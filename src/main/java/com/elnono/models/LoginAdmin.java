/*
 * Holds the result of an administrator login: a success flag, message, numeric code, token, name
 * and surname, phone, registration, routes, state, email and theme number. All fields are final
 * and read through getters. No field is annotated, so JSON keys must match these field names.
 */
package com.elnono.models;

public class LoginAdmin {
    private final boolean status;
    private final String message;
    private final int code;
    private final String token;
    private final String nombre;
    private final String apellido;
    private final String telefono;
    private final String registro;
    /**
     * rutas is a single String, so the caller must split or parse any list of routes it carries.
     */
    private final String rutas;
    private final String state;
    private final  String email;
    private final int theme;

    /**
     * The parameter order differs from the getter order. code and theme are the only ints, so
     * misplacing String arguments still compiles.
     */
    public LoginAdmin(boolean status, String message, int code, String token, String nombre, String apellido, String telefono, String registro, String rutas, String state, String email, int theme) {
        this.status = status;
        this.message = message;
        this.code = code;
        this.token = token;
        this.nombre = nombre;
        this.apellido = apellido;
        this.telefono = telefono;
        this.registro = registro;
        this.rutas = rutas;
        this.state = state;
        this.email = email;
        this.theme = theme;
    }

    public int getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getRegistro() {
        return registro;
    }

    public int getTheme() {
        return theme;
    }

    public String getRutas() {
        return rutas;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getState() {
        return state;
    }
}
