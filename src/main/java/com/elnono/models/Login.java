/*
 * Holds the result of a login: a success flag, token, user id, name, username, city, account-state
 * flag, message, theme number, pay value and curdate string. No field is annotated, so Gson keys
 * must equal the Java names exactly, including accountStatus and curdate.
 */
package com.elnono.models;

public class Login {
    private final String id;
    /**
     * status and accountStatus are primitive booleans, so a missing key reads as false rather than
     * null. Callers cannot tell an absent flag from a false one.
     */
    private final boolean status;
    private final String token;
    private final String nombre;
    private final String usuario;
    private final String ciudad;
    private final boolean accountStatus;
    private final String message;
    /**
     * theme likewise stays 0 when its key is absent.
     */
    private final int theme;
    private final String pay;
    private final String curdate;

    public Login(String id, boolean status, String token, String nombre, String usuario, String ciudad, boolean accountStatus, String message, int theme, String pay, String curdate) {
        this.id = id;
        this.status = status;
        this.token = token;
        this.nombre = nombre;
        this.usuario = usuario;
        this.ciudad = ciudad;
        this.accountStatus = accountStatus;
        this.message = message;
        this.theme = theme;
        this.pay = pay;
        this.curdate = curdate;
    }

    public String getId() {
        return id;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPay() {
        return pay;
    }

    public String getCurdate() {
        return curdate;
    }

    public boolean isStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCiudad() {
        return ciudad;
    }

    public boolean isAccountStatus() {
        return accountStatus;
    }

    public String getMessage() {
        return message;
    }

    public int getTheme() {
        return theme;
    }
}
