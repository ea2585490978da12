/*
 * Gathers a new client's details and one String per weekday in public mutable fields. The fields
 * are set directly, with no constructor and no checks.
 */
package com.elnono.models;

public class NewClient {
    public String nombre;
    public String apellido;
    public String dni;
    public String telefono;
    public String direccion;
    public String apodo;
    public String lunes;
    public String martes;
    public String miercoles;
    public String jueves;
    public String viernes;
    public String sabado;
    public String domingo;
}
