package com.elnono.system;

/**
 * Constantes compartidas por las pantallas.
 */
public class Constant {
    /**
     * Nombres de los meses, indexados por el mes de Calendar (0 = enero).
     */
    public static final String[] MES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    /**
     * Tipos de documento: la etiqueta que se muestra (R.array.type_document) y el codigo que se
     * envia, en el mismo orden.
     */
    public static final String[] TYPE_DOCUMENT_LETTER = {"Cédula de ciudadanía", "Cédula de extranjería",
            "NIT", "Tarjeta de identidad", "Pasaporte"};
    public static final String[] TYPE_DOCUMENT = {"CC", "CE", "NIT", "TI", "PPN"};
}
